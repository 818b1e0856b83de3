/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result, rethrows its
 * exception or cancels the coroutine. A task that is already complete is answered at once;
 * otherwise a completion listener resumes the continuation.
 */
package app.coroutines

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

suspend fun <T> Task<T>.await(): T? {
    // No token source is passed, so cancelling the awaiting coroutine leaves the task itself
    // running.
    return awaitImpl(null)
}

private suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T? {
    // A task that has already finished is answered without suspending
    if (isComplete) {
        // The exception is checked before isCanceled, so a failed task surfaces its own error.
        val e = exception
        if (e != null) throw e
        if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        }
        return result
    }
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor) { task: Task<T> ->
            val e = task.exception
            if (e == null) {
                if (task.isCanceled) {
                    // Cancelling the continuation makes the suspended caller receive a
                    // CancellationException.
                    cont.cancel()
                } else {
                    cont.resume(task.result)
                }
            } else {
                cont.resumeWithException(e)
            }
        }
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation { cancellationTokenSource.cancel() }
        }
    }
}
