/*
 * Lists the column sets for chunk and annex queries; the chunk sets differ only in which body
 * columns they carry, so a query reads the plain body, the compressed one, both or none.
 */
package app.database

/** Chunk columns that ChunkDatabase reads; _id comes first, as readBody expects. */
object ChunkProjections {
    fun fullProjection() = arrayOf("_id", "level", "title", "delta", "is_favorite", "body", "body_compress")

    fun compressedProjection() = arrayOf("_id", "level", "title", "delta", "is_favorite", "body_compress")

    fun plainProjection() = arrayOf("_id", "level", "title", "delta", "is_favorite", "body")

    fun parentProjection() = arrayOf("_id", "level", "title")

    fun idProjection() = arrayOf("_id")
}

object AnnexProjections {
    fun listProjection() = arrayOf("_id", "title", "create_date")

    fun fullProjection() = arrayOf("_id", "title", "create_date", "body")
}
