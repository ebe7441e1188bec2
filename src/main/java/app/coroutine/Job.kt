@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.InternalCoroutinesApi

/** Creates a new completable job with the optional [parent] job. */
fun Job(parent: Job? = null): CompletableJob = JobImpl(parent)

/** Cancels the job of this context, if there is one, with the given [cause]. */
fun CoroutineContext.cancelJob(cause: CancellationException) { this[Job]?.cancel(cause) }

/** Cancels all the _children_ of the job of this context, if there is one. */
fun CoroutineContext.cancelChildren(cause: CancellationException? = null) {
    // Only the children are cancelled; the job itself stays active. A null cause is passed on
    // unchanged to each child.
    this[Job]?.children?.forEach { it.cancel(cause) }
}

/** Disposes [handle] once this job completes. */
fun Job.disposeOnCancellation(handle: DisposableHandle): DisposableHandle {
    // invokeOnJob defaults onCancelling to true, so the handle is disposed as soon as the job
    // starts cancelling, not only when it completes.
    return invokeOnJob(handler = DisposeHandler(handle))
}

/** Checks the job of this context, if there is one, with [Job.ensureActive]. */
fun CoroutineContext.ensureActive() {
    this[Job]?.ensureActive()
}

/** Throws this job's cancellation exception when the job is no longer active. */
fun Job.ensureActive() {
    // isActive is also false after normal completion, so this throws for completed jobs too.
    if (!isActive) throw getCancellationException()
}

/**
 * Registers [handler] on completion of this job.
 * A [JobSupport] takes the handler directly; any other job gets a function calling it.
 **/
fun Job.invokeOnJob(onCancelling: Boolean = true, handler: CancelHandler): DisposableHandle {
    // A JobSupport takes the handler object directly, with no extra lambda wrapped around it.
    return if (this is JobSupport) {
        invokeOnCompletionInternal(onCancelling, handler)
    } else {
        // Other Job implementations accept only a function, so the handler is wrapped in one.
        invokeOnCompletion(onCancelling, handler.invokeImmediately()) { handler.invoke(it) }
    }
}
