/*
 * Declares a coroutine dispatcher that exposes its backing Executor and can be closed.
 */
package app.coroutine

import java.io.Closeable
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlinx.coroutines.CoroutineDispatcher

abstract class ExecutorCoroutineDispatcher : CoroutineDispatcher(), Closeable {
    /** Underlying executor of this dispatcher. */
    abstract val executor: Executor

    /**
     * Polymorphic key: a lookup returns the context's dispatcher only when the safe cast to
     * ExecutorCoroutineDispatcher succeeds, else null.
     */
    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, ExecutorCoroutineDispatcher>(
        CoroutineDispatcher, { it as? ExecutorCoroutineDispatcher })
}
