package app.styles

/**
 * Work for PresenterHolder.runTaskAsync: doInBackground runs on a worker thread, onResult on the
 * main thread with its value.
 */
interface LoadCallback<T> {
    fun doInBackground(): T
    fun onResult(result: T)
}
