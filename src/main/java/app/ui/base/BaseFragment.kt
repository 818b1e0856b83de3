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
 * Forwards every PresenterHolder call to the hosting activity.
 */
abstract class BaseFragment<VB : ViewBinding, V : PresenterHolder> : Fragment(), PresenterHolder {

    private var context: Context? = null
    var presenterHost: PresenterHolder? = null
        private set

    var binding: ViewBinding? = null

    abstract fun setupViews(view: View?, savedInstanceState: Bundle?)
    abstract fun initViews(parentViewGroup: ViewGroup?, attachToRoot: Boolean)
    open fun onAdsRefresh() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initViews must set binding; if it stays null no view is created and onViewCreated never
        // runs.
        initViews(container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs first, so this branch only fills a host still missing; the cast to V is
        // unchecked.
        if (presenterHost == null) {
            context = activity
            presenterHost = activity as V
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (presenterHost == null) {
            this.context = context
            // The host must implement PresenterHolder or the cast throws; the first attach wins.
            presenterHost = context as PresenterHolder
        }
    }

    override fun showProgress() {
        // Calling before attach throws from the !!.
        presenterHost!!.showProgress()
    }

    override fun hideProgress() {
        presenterHost!!.hideProgress()
    }

    override fun runTaskAsync(task: LoadCallback) {
        presenterHost!!.runTaskAsync(task)
    }

    override fun showKeyboard(focusView: View) {
        presenterHost!!.showKeyboard(focusView)
    }

    override fun hideKeyboard() {
        presenterHost!!.hideKeyboard()
    }


    open fun isBackPressBlocked(): Boolean {
        return false
    }

}
