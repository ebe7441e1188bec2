package app.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Name of a coroutine, held as an element of the coroutine context.
 */
data class CoroutineName(private val name: String) : AbstractCoroutineContextElement(Key) {
    /**
     * Key for [CoroutineName] instance in the coroutine context.
     */
    companion object Key : CoroutineContext.Key<CoroutineName>

    /**
     * Drops the "name=" that the data class form would add, e.g. name "io" prints as
     * CoroutineName(io).
     */
    override fun toString(): String = "CoroutineName($name)"
}
