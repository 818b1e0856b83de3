/*
 * Provides a base screen that inflates a view binding, wires up consent and ads, and serves as the
 * PresenterHolder that child fragments forward to. onCreate runs a fixed order: initBinding,
 * setContentView, loading dialog, the consent and ad singletons, the consent request, the back
 * handler, and setupData last. The consent outcome sets whether ads are enabled and pushes that
 * flag to every banner view found by ID. The class also supplies helpers for the progress dialog,
 * the keyboard, background work on RxJava schedulers, image listing from DCIM or MediaStore, and
 * intents for settings, the store and feedback email.
 */
package app.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import ads.AdBanner
import ads.AdHost
import ads.AdManager
import consent.ConsentManager
import dialogs.LoadingDialog
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.home.HomeActivity
import app.styles.LoadCallback
import com.google.android.ump.FormError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Arrays
import java.util.Comparator

/**
 * Subclasses supply initBinding and setupData; BaseFragment children cast their host to
 * PresenterHolder, so they rely on this activity.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), AdHost, PresenterHolder {

    private var loadingDialog: LoadingDialog? = null
    lateinit var binding: VB
    /**
     * The tag is taken from the runtime class, so each subclass logs under its own name.
     */
    val tag: String = javaClass.simpleName
    var consentManager: ConsentManager? = null
        private set
    var adManager: AdManager? = null
        private set

    abstract fun initBinding()
    abstract fun setupData()
    override val isAdEnabled: Boolean
        get() = true
    /**
     * notifyAdBanners looks up these IDs. An ID absent from the layout is skipped, but any view
     * that is found must be an AdBanner, or the cast throws.
     */
    open val bannerIds: IntArray
        get() = intArrayOf(R.id.ad_banner, R.id.ad_rectangle_banner, R.id.banner_ad, R.id.native_banner_ad)

    /**
     * The flag is set on the first onPostResume, and this class never sets it back to false.
     */
    var resumed = false
        private set

    /**
     * Returning true makes the back callback do nothing, so the screen stays open.
     */
    open fun isBackPressBlocked(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initBinding must assign binding, because setContentView reads binding.root next and an unset
        // lateinit throws.
        initBinding()
        setContentView(binding.root)
        loadingDialog = LoadingDialog(this@BaseActivity)

        consentManager = ConsentManager.getInstance(this)
        adManager = AdManager.getInstance()
        // onPause and onResume dereference adManager with !!, so they depend on this assignment in
        // onCreate.
        adManager!!.onCreate(this)
        requestAdConsent()
        // app_close_handler
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // An unblocked back press finishes this activity directly.
                if (!isBackPressBlocked()) finish()
            }
        })
        // setupData runs last, so subclasses can use binding, the dialog and the ad manager.
        setupData()
    }

    override fun onPause() {
        super.onPause()
        adManager!!.onPause()

    }

    override fun onPostResume() {
        super.onPostResume()
        resumed = true
    }

    override fun onResume() {
        super.onResume()
        adManager!!.onResume(this)
    }

    open fun requestAdConsent() {
        Log.d("BaseActivity", "adConsentBehavior canRequestAds?= ${consentManager?.canRequestAds()}")
        // When canRequestAds() is false, consent is requested through gatherConsent and even its error path ends in
        // applyConsent; otherwise applyConsentGranted runs.
        if (!consentManager!!.canRequestAds()) {
            consentManager!!.gatherConsent(this) {
                onConsentError(it)
            }
        } else adManager!!.initialize {
            applyConsentGranted(it)
        }
    }

    /**
     * The FormError from gatherConsent, which may be null, is only logged, and ads are initialized
     * either way.
     */
    private fun onConsentError(error: FormError?) {
        Log.d("BaseActivity", "adConsentBehavior err->> $error")
        adManager!!.initialize {
            applyConsent(it)
        }
    }

    private var firstStart = true

    private fun applyConsent(given: Boolean) {
        // Passes the current canRequestAds() result, then refreshes banners and every BaseFragment child.
        adManager!!.setAdsEnabled(consentManager!!.canRequestAds())
        notifyAdBanners()
        supportFragmentManager.fragments.forEach { fr ->
            if (fr is BaseFragment<*>) fr.onAdsRefresh()
        }
    }

    /**
     * This path enables ads unconditionally and refreshes banners, but unlike applyConsent it does
     * not call onAdsRefresh on fragments.
     */
    private fun applyConsentGranted(given: Boolean) {
        adManager!!.setAdsEnabled(true)
        notifyAdBanners()
    }

    private fun notifyAdBanners() {
        Log.d("BaseActivity", "notifyAdBanner")
        for (id in bannerIds) {
            val view = findViewById<View>(id)
            // IDs that are not in the current layout return null and are skipped.
            if (view != null) {
                (view as AdBanner).setActive(adManager!!.isAdsEnabled())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        firstStart = false
    }

    override fun showKeyboard(focusView: View) {
        focusView.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun hideKeyboard() {
        val view = currentFocus
        // Without a focused view there is no window token, and nothing is hidden.
        if (view != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun getRootView(): View {
        // The content frame is the anchor view for snackbars.
        return findViewById(android.R.id.content)
    }

    open fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing after the start removes this screen from the back stack behind Home.
        finish()
    }

    //SETTINGS ---------------------------------------------------------------------------------

    open fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI points the details screen at this app.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    open fun rateApp() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToAppReviewActivity = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store page as a separate document and keep it out of history.
        goToAppReviewActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(goToAppReviewActivity)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the market scheme, the same listing opens through the web URL.
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    open fun sendFeedback() {
        // The body and subject are Uri-encoded so that spaces and symbols stay valid inside the
        // mailto URI.
        var url = "mailto:${getString(R.string.support_email)}?body=${Uri.encode(getString(R.string.mail_header))}"
        val subject = "[$packageName] - Feedback"
        // The subject is built from the package name, so it is always appended.
        if (!TextUtils.isEmpty(subject)) {
            url += "&subject=" + Uri.encode(subject)
        }
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse(url)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_title)))
    }

    // PROGRESS  -------------------------------------------------------------------------------

    override fun showProgress() {
        // This guard avoids a second show and any show on a finishing screen. Exceptions from show
        // are logged rather than thrown.
        if (!loadingDialog!!.isShowing && !isFinishing) {
            try {
                loadingDialog!!.show()
                loadingDialog?.setMessage(getString(R.string.wr_loading))
            } catch (e: Exception) {
                Log.d("TAG", ": $e")
            }
        }
    }

    /**
     * Unlike showProgress, this replaces the message even when the dialog is already up.
     */
    open fun showProgressMessage(msg: String) {
        if (!isFinishing) {
            try {
                if (!loadingDialog!!.isShowing) loadingDialog!!.show()
                loadingDialog?.setMessage(msg)
            } catch (e: Exception) {
            }
        }
    }

    override fun hideProgress() {
        if (loadingDialog!!.isShowing && !isFinishing) {
            try {
                loadingDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    //FILES
    fun getImagePaths(dir: String): MutableList<String> {

        // On Q and later, images come from a MediaStore query; older versions list the DCIM
        // subfolder directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            queryImagePaths(dir)
        } else {
            val imagePaths: MutableList<String> = ArrayList()
            val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir)
            val files = directory.listFiles()
            // A missing directory or a failed listing yields an empty list.
            if (directory.exists() && files != null) {
                // The files are sorted newest first; a single file needs no sort.
                if (files.size > 1) Arrays.sort(files, FileModifiedComparator())
                files.filter { it.isFile }
                        .forEach {
                            // The package name serves as the FileProvider authority. getUriForFile
                            // throws if the path is outside the provider's configured roots.
                            imagePaths.add(FileProvider.getUriForFile(this,
                                    "$packageName", File(it.path)).toString())
                        }
            }
            imagePaths
        }
    }

    // Newest files first
    class FileModifiedComparator : Comparator<File> {
        override fun compare(first: File, second: File): Int {
            // The arguments are swapped to reverse the order. For example, first modified at 100
            // and second at 200 gives a positive result, so second sorts before first.
            return compareValues(second.lastModified(), first.lastModified())
        }
    }

    //To get images path for android Q
    private fun queryImagePaths(path: String): MutableList<String> {
        // LIKE with %path% matches any relative path that contains the text, in any folder. Only
        // _ID is fetched, and results are ordered newest added first.
        val imgCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.RELATIVE_PATH + " like ?",
                arrayOf("%${path}%"),
                "${MediaStore.Images.Media.DATE_ADDED} DESC")
        val imagePaths: MutableList<String> = ArrayList()
        // A null cursor or an empty result returns an empty list.
        if (imgCursor != null && imgCursor.moveToFirst()) {
            val columnIndex: Int = imgCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            do {
                val id = imgCursor.getLong(columnIndex)
                // Each row becomes a content URI string built from its ID.
                val contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString()).toString()
                imagePaths.add(contentUri)
            } while (imgCursor.moveToNext())
        }
        imgCursor?.close()
        return imagePaths
    }

    // ASYNC TASK  ------------------------------------------------------------------------------

    override fun <T> runTaskAsync(task: LoadCallback<T>) {
        // doInBackground runs on the io scheduler, and onResult is delivered on the main thread.
        Single.fromCallable {
            task.doInBackground()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result -> task.onResult(result) }
    }

    // SNACKBAR HELPER  -------------------------------------------------------------------------

    open fun showSnackbar(message: String) {
        // A short snackbar is anchored on the content root of this activity.
        Snackbar.make(getRootView(), message, Snackbar.LENGTH_SHORT).show()
    }
}
