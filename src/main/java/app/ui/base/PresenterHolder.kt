package app.ui.base

import android.view.View
import app.styles.LoadCallback

/**
 * What a screen offers to the parts it hosts: keyboard, progress and background work.
 */
interface PresenterHolder {
    fun showKeyboard(focusView: View)
    fun hideKeyboard()
    fun showProgress()
    fun hideProgress()
    fun <T> runTaskAsync(task: LoadCallback<T>)
}
