/*
 * Forwards every chunk query and update to the application database without caching. searchChunks
 * returns an empty list for empty text without querying. queryChunks yields a cursor whose current
 * row readChunk converts. Previous and next chunks share one range loader that is told the
 * direction by a flag.
 */
package app.chunk

import android.database.Cursor
import app.LawApplication

/**
 * Chunk lookups and updates backed by the application database.
 */
class ChunkDao(private val app: LawApplication) {
    companion object {
        private val TAG = ChunkDao::class.java.simpleName
    }

    fun getChunk(id: Long): Chunk? {
        return app.database.findChunk(id)
    }

    fun getPreviousChunks(chunk: Chunk): ArrayList<Chunk> {
        return app.database.loadChunksInRange(chunk, true)
    }

    fun getNextChunks(chunk: Chunk): ArrayList<Chunk> {
        return app.database.loadChunksInRange(chunk, false)
    }

    fun getChunksInRange(chunk: Chunk): ArrayList<Chunk> {
        return app.database.loadChunkPage(chunk)
    }

    fun getChunksByNumber(chunkPosition: Int, isTreeMode: Boolean): ArrayList<Chunk> {
        return app.database.listChunksByLevel(chunkPosition, isTreeMode)
    }

    fun searchChunks(text: String): ArrayList<Chunk> {
        if (text.isEmpty()) {
            return ArrayList()
        }
        return app.database.searchChunks(text)
    }

    fun queryChunks(chunkPosition: Int, isTreeMode: Boolean = true): Cursor? {
        return app.database.queryChunkCursor(chunkPosition, isTreeMode)
    }

    fun readChunk(cursor: Cursor): Chunk {
        return app.database.chunkFromCursor(cursor)
    }

    fun getParentChunk(chunk: Chunk): Chunk? {
        return app.database.findParentChunk(chunk)
    }

    fun saveChunk(chunk: Chunk) {
        app.database.updateChunkFavorite(chunk)
    }

}
