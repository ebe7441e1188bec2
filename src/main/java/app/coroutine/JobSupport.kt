package app.coroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/** A handler that [invokeOnJob] registers on the completion of a job. */
abstract class CancelHandler {
    abstract fun invoke(cause: Throwable?)

    /** Whether the handler runs at once on a job that has already completed. */
    open fun invokeImmediately(): Boolean = true
}

/** Disposes [handle] when invoked. */
class DisposeHandler(private val handle: DisposableHandle) : CancelHandler() {
    override fun invoke(cause: Throwable?) = handle.dispose()
}

/** A completable job over a kotlinx job that takes a [CancelHandler] directly. */
@OptIn(InternalCoroutinesApi::class)
abstract class JobSupport(private val job: CompletableJob) : CompletableJob by job {
    fun invokeOnCompletionInternal(onCancelling: Boolean, handler: CancelHandler): DisposableHandle =
        job.invokeOnCompletion(onCancelling, handler.invokeImmediately()) { handler.invoke(it) }
}

/** The job that [Job] makes: a child of [parent] when there is one. */
class JobImpl(parent: Job?) : JobSupport(kotlinx.coroutines.Job(parent))
