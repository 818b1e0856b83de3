package app.coroutines

import java.util.concurrent.Executor

/** Runs each command on the calling thread, so a task's listener fires where the task completes. */
internal object DirectExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
