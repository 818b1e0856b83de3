/*
 * Robolectric tests for a suspending await() on a Task, each run inside runBlocking. They cover a
 * task that has already succeeded, failed or been cancelled. They also cover tasks that complete
 * or are cancelled only after the coroutine has suspended.
 */
package app.coroutines

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {

    @Test
    fun finishedTaskGivesItsResult() = runBlocking {
        assertEquals("done", Tasks.forResult("done").await())
    }

    @Test
    fun failedTaskThrowsItsException() = runBlocking {
        val error = IllegalStateException("boom")
        val thrown = runCatching { Tasks.forException<String>(error).await() }.exceptionOrNull()
        // assertSame checks that the very exception object is rethrown, not a wrapper or a copy.
        assertSame(error, thrown)
    }

    @Test(expected = CancellationException::class)
    fun cancelledTaskCancels(): Unit = runBlocking {
        val tokens = CancellationTokenSource()
        val source = TaskCompletionSource<String>(tokens.token)
        tokens.cancel()
        // Drains the main looper so callbacks the cancellation posted there have run before await
        // is reached.
        shadowOf(Looper.getMainLooper()).idle()
        source.task.await()
    }

    @Test
    fun suspendsUntilTheTaskCompletes() = runBlocking {
        val source = TaskCompletionSource<Int>()
        val waiting = async { source.task.await() }
        // Lets the async block start on runBlocking's single thread and suspend in await.
        yield()
        assertFalse(waiting.isCompleted)
        // Sets the result from another thread and joins it, so completion happens before the
        // coroutine is awaited.
        Thread { source.setResult(7) }.apply { start(); join() }
        assertEquals(7, waiting.await())
    }

    @Test(expected = CancellationException::class)
    fun taskCancelledWhileWaitingCancelsTheCoroutine(): Unit = runBlocking {
        val tokens = CancellationTokenSource()
        val source = TaskCompletionSource<Int>(tokens.token)
        val waiting = async { source.task.await() }
        yield()
        tokens.cancel()
        // Drains the main looper so the cancellation reaches the suspended await.
        shadowOf(Looper.getMainLooper()).idle()
        waiting.await()
    }
}
