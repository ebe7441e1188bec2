/*
 * Carries a mutable active flag as a coroutine context element, looked up by its companion Key.
 */
package app.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineFlag : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<CoroutineFlag>

    @JvmField
    var active: Boolean = false
}
