package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.styles.LoadCallback

/**
 * Forwards every PresenterHolder call to the hosting activity, except that progress shows in the
 * fragment's own loading view when it has one.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment(), PresenterHolder {

    private var context: Context? = null
    var presenter: PresenterHolder? = null
        private set

    lateinit var binding: VB

    inline fun <reified T> presenter(): T? = presenter as? T
    open fun setupViews(view: View, savedInstanceState: Bundle?) {}
    abstract fun initViews(parentViewGroup: ViewGroup?, attachToRoot: Boolean)
    open fun getLoadingView(): View? = null
    open fun onAdsRefresh() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initViews must set binding; reading an unset binding throws.
        initViews(container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs first, so this branch only fills a host still missing.
        if (presenter == null) {
            context = activity
            presenter = activity as PresenterHolder
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (presenter == null) {
            this.context = context
            // The host must implement PresenterHolder or the cast throws; the first attach wins.
            presenter = context as PresenterHolder
        }
    }

    override fun showProgress() {
        // A fragment with its own loading view shows that instead of the screen's dialog.
        getLoadingView()?.let { it.visibility = View.VISIBLE; return }
        // Calling before attach throws from the !!.
        presenter!!.showProgress()
    }

    override fun hideProgress() {
        getLoadingView()?.let { it.visibility = View.GONE; return }
        presenter!!.hideProgress()
    }

    override fun <T> runTaskAsync(task: LoadCallback<T>) {
        presenter!!.runTaskAsync(task)
    }

    override fun showKeyboard(focusView: View) {
        presenter!!.showKeyboard(focusView)
    }

    override fun hideKeyboard() {
        presenter!!.hideKeyboard()
    }


    open fun isBackPressBlocked(): Boolean {
        return false
    }

}
