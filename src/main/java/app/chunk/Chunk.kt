/*
 * Holds chunk data; no-argument constructors give id and number zero, and the buffer exists only
 * when addBuffer is true.
 */
package app.chunk

class Chunk(
    val id: Long,
    var number: Int,
    var title: String = "",
    var body: String = "",
    var delta: String = "",
    private var titleNumber: String = "",
    private var size: Int = 0,
    addBuffer: Boolean = false,
) {
    var favorite = 0
    private var buffer: StringBuffer? = null

    constructor() : this(0, 0)

    constructor(id: Long) : this(id, 0)

    init {
        if (addBuffer) {
            buffer = StringBuffer()
        }
    }
}
