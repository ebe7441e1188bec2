/*
 * Immutable page record with an id, title, creation date and optional body.
 */
package app.chunk

class Page(
    val id: Long,
    val title: String,
    val createDate: Int,
    val body: String = "",
)
