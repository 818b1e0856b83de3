/*
 * Home screen with two image lists: a horizontal strip of background-erase results from
 * getImagePaths("BgErase"), and a three-column grid of files in the app's "myCut" folder, sorted
 * newest first. Each list is scanned on a one-off worker thread. Its backing list is then replaced
 * and its RecyclerView notified on the UI thread. A picked image, or one shared in through
 * ACTION_SEND, goes to BgEraseActivity, and an OK result reloads both lists. Tapping a grid cell
 * copies the file into a project folder under "detector" and opens EditorActivity, while the
 * cell's check view shares the file instead.
 */
package judi.com.kottlinbase.ui.home

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.ui.base.BaseActivity
import app.ui.binding.NativeBannerBinding
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import dialog.DialogBuilder
import callback.BackPressCallback
import drawable.RepeatingDrawable
import app.util.FileUtils
import app.util.GridSpacingItemDecoration
import app.util.RecyclerItemClicks
import app.util.ScreenUtils
import permission.HomeActivityPermissionsDispatcher
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.util.concurrent.Executors

import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.erase.BgEraseActivity
import judi.com.kottlinbase.ui.picker.ImagePickerActivity
import judi.com.kottlinbase.ui.rate.RateActivity
import judi.com.kottlinbase.ui.result.ResultDetailActivity

class HomeActivity : BaseActivity<NativeBannerBinding>() {

    /**
     * Each helper takes the activity explicitly and reaches its private lists and binding. The
     * scan helpers run on worker threads and pass their results to the UI thread.
     */
    companion object {
        /**
         * Runs on the executor thread started by loadEraseResults. The new path list replaces
         * eraseResults entirely, so results deleted on disk drop out of the strip.
         */
        private fun fillEraseResults(activity: HomeActivity) {
            val paths = activity.getImagePaths("BgErase")
            // The scan runs on the worker thread; the list the adapter reads is refilled on the UI
            // thread, right before its notification.
            activity.runOnUiThread {
                activity.eraseResults.clear()
                activity.eraseResults.addAll(paths)
                refreshEraseList(activity)
            }
        }

        /**
         * Skipped once the activity is finishing, because a scan can complete after the user has
         * left. notifyDataSetChanged rebinds every cell, including the lone placeholder cell when
         * the list is empty.
         */
        private fun refreshEraseList(activity: HomeActivity) {
            if (!activity.isFinishing) {
                val list = activity.binding.listTop
                list.adapter?.notifyDataSetChanged()
                list.startLayoutAnimation()
            }
        }

        /**
         * Collects only regular files from filesDir/myCut for the grid; subfolders are skipped.
         */
        private fun scanCutFiles(activity: HomeActivity) {
            val root = File(activity.filesDir, "myCut")
            // listFiles() returns null when the folder is missing or unreadable; cutPaths then
            // keeps its old contents, but the refresh below still runs. The files are gathered here
            // and cutPaths, which the grid reads, is only changed on the UI thread.
            val files = root.listFiles()
            val paths = mutableListOf<String>()
            if (root.exists() && files != null) {
                // For example, files modified at times 5, 9 and 7 come out ordered 9, 7, 5.
                if (files.size > 1) {
                    files.sortWith(NewestFirstComparator())
                }
                for (file in files) {
                    if (file.isFile) {
                        // 把最新csImg加入到第一个
                        paths.add(file.path)
                    }
                }
            }
            activity.runOnUiThread {
                if (files != null) activity.cutPaths.clear()
                activity.cutPaths.addAll(paths)
                refreshCutList(activity)
            }
        }

        /**
         * Same finishing guard as refreshEraseList, applied to the grid.
         */
        private fun refreshCutList(activity: HomeActivity) {
            if (!activity.isFinishing) {
                val list = activity.binding.listBottom
                list.adapter?.notifyDataSetChanged()
                list.startLayoutAnimation()
            }
        }

        /**
         * Empties filesDir/detector, which holds the project folders that openEditor creates, but
         * keeps the folder itself. setupData runs it on a plain thread, so projects left from an
         * earlier session are removed. A missing folder makes listFiles return null, and the
         * method returns at once.
         */
        private fun clearDetectorDir(activity: HomeActivity) {
            val root = File(activity.filesDir, "detector")
            val files = root.listFiles()
                ?: return
            if (files.size == 0) {
                return
            }
            for (file in files) {
                if (file.isDirectory) {
                    file.deleteRecursively()
                } else {
                    file.delete()
                }
            }
        }

        /**
         * With no results, the only cell is the placeholder, so any tap starts the same permission
         * request as the add button. Absolute paths (starting with "/") are turned into content
         * URIs through FileProvider, using the package name as authority. Other entries go to
         * ResultDetailActivity unchanged.
         */
        private fun onEraseItemClick(activity: HomeActivity, v: RecyclerView, pos: Int, check: View?) {
            val uri: String

            if (activity.eraseResults.isEmpty()) {
                activity.onCutClick(activity.binding.addButton)
                return
            }
            // Drops a position that no longer exists, for example a tap delivered after the list
            // was refilled with fewer items.
            if (pos < 0 || pos >= activity.eraseResults.size) {
                return
            }
            uri = if (activity.eraseResults[pos].startsWith("/", false)) {
                FileProvider.getUriForFile(
                        activity,
                        activity.packageName,
                        File(activity.eraseResults[pos])).toString()
            } else {
                activity.eraseResults[pos]
            }
            val intent = Intent(activity, ResultDetailActivity::class.java)
            intent.putExtra("arg_uri", uri)
            activity.startActivity(intent)
        }

        /**
         * A tap on the child with id R.id.check shares the file, and a tap elsewhere on the cell
         * opens it in the editor. An empty grid behaves like the add button.
         */
        private fun onCutItemClick(activity: HomeActivity, v: RecyclerView, pos: Int, check: View?) {
            if (activity.cutPaths.isEmpty()) {
                activity.onCutClick(activity.binding.addButton)
                return
            }
            if (pos < 0 || pos >= activity.cutPaths.size) {
                return
            }
            if (check != null && check.id == R.id.check) {
                val path = activity.cutPaths[pos]
                try {
                    // Uses the same rule as the erase strip: absolute paths go through
                    // FileProvider, and anything else is parsed as a URI.
                    val shareUri = if (path.startsWith("/", false)) {
                        FileProvider.getUriForFile(
                                activity,
                                activity.packageName,
                                File(path))
                    } else {
                        Uri.parse(path)
                    }
                    val share = Intent(Intent.ACTION_SEND)
                    // The MIME type is asked of the content resolver for that URI, and a chooser
                    // lets the user pick the target app. Any exception, such as FileProvider
                    // rejecting a path outside its configured roots, is shown as a toast.
                    share.type = activity.contentResolver.getType(shareUri)
                    share.putExtra(Intent.EXTRA_STREAM, shareUri)
                    activity.startActivity(
                            Intent.createChooser(
                                    share, activity.getString(R.string.str_guide_menu_share)))
                } catch (e: Exception) {
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show()
                }
            } else {
                activity.openEditor(activity.cutPaths[pos])
            }
        }
    }

    /**
     * These request codes tell apart the three results handled in onActivityResult.
     */
    private val requestPickImage: Int = 1000
    private val requestEraseImage: Int = 1001
    private val requestEditor: Int = 1002
    private val modeIdle = 0
    private val modeShared = 1
    /**
     * Set to modeShared only when setupData sees an image share. pickImage consumes it once and
     * resets it, so later calls open the picker.
     */
    private var pendingMode: Int = modeIdle

    /**
     * These lists are handed to the adapters, which read them live. They are only changed on the
     * UI thread, just before a notify.
     */
    private val eraseResults = mutableListOf<String>()
    private val cutPaths = mutableListOf<String>()

    /**
     * On Android 13 (TIRAMISU) and above the request is for media images; earlier versions ask for
     * storage permission.
     */
    private fun requestImagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            HomeActivityPermissionsDispatcher.requestMediaImagesPermission(this)
        } else {
            HomeActivityPermissionsDispatcher.requestStoragePermission(this)
        }
    }

    /**
     * Passes the path or URI string as "arg_image_uri". Its OK result reloads both lists.
     */
    private fun startErase(path: String) {
        val intent = Intent(this, BgEraseActivity::class.java)
        intent.putExtra("arg_image_uri", path)
        startActivityForResult(intent, requestEraseImage)
    }

    /**
     * Does nothing if the file is gone. A file named "cat_subject.png" gives the name "cat"
     * (case-sensitive replace), so it is copied to detector/cat/subject.png. The copy overwrites
     * any earlier subject.png, and mkdirs has no effect when the folder already exists.
     */
    private fun openEditor(subjectPath: String) {
        val input = File(subjectPath)
        if (input.exists()) {
            val name = input.nameWithoutExtension.replace(
                    "_subject",
                    "",
                    false)
            val projectDir = FileUtils.childFile(
                    FileUtils.childFile(filesDir, "detector"),
                    name)
            projectDir.mkdirs()
            val subjectCopy = File(projectDir, "subject.png")
            input.copyTo(subjectCopy, true)

            val intent = Intent(this, EditorActivity::class.java)
            intent.putExtra("arg_project", projectDir.path)
            startActivityForResult(intent, requestEditor)
        }
    }

    /**
     * The first call after a share launch sends the shared stream straight to the eraser. Every
     * other call first shows an ad through adManager. The picker opens only once the ad's callback
     * completes, and its result arrives under requestPickImage.
     */
    fun pickImage() {
        if (pendingMode == modeShared) {
            pendingMode = modeIdle
            try {
                val shared = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                startErase(shared.toString())
            } catch (e: Exception) {
                Toast.makeText(this, e.message ?: getString(R.string.str_error_invalid_media), Toast.LENGTH_SHORT).show()
            }
        } else {
            adManager!!
                .showAd(this, object : BackPressCallback {
                    override fun onComplete() {
                        ImagePickerActivity.launcher.launchPicker(
                                this@HomeActivity, requestPickImage)
                    }
                })
        }
    }

    fun onPickImageClick() {
        pickImage()
    }

    /**
     * Returns true in every case, reporting the back press as handled. The activity closes only
     * through the dialog's OK button; cancel just dismisses the dialog.
     */
    public override fun isBackPressBlocked(): Boolean {
        DialogBuilder.AlertDialogBuilder(this)
                .setMessage(R.string.str_pop_exit)
                .setPositiveButton(android.R.string.ok, object : DialogBuilder.DialogClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show()
        return true
    }

    override fun initBinding() {
        binding = NativeBannerBinding.inflate(layoutInflater)
    }

    /**
     * Adapters are attached before the loads start, because the refresh helpers only notify an
     * adapter that is already set.
     */
    override fun setupData() {
        Thread(Runnable { clearDetectorDir(this) }).start()

        binding.listTop.adapter = BgEraseAdapter(this, eraseResults)
        binding.listTop.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        RecyclerItemClicks.addTo(binding.listTop)
                .setOnItemClickListener(RecyclerItemClicks.OnItemClickListener { v, pos, check ->
                    onEraseItemClick(this, v, pos, check)
                })

        binding.listBottom.adapter = CutGridAdapter(this, cutPaths)
        binding.listBottom.layoutManager = GridLayoutManager(this, 3)
        binding.listBottom.addItemDecoration(
                GridSpacingItemDecoration((resources.getDimension(R.dimen.grid_column_space)).toInt(), 3))
        // R.id.check is registered as a clickable child. onCutItemClick tells a share tap from a
        // cell tap by the view it receives.
        RecyclerItemClicks.addTo(binding.listBottom)
                .setOnChildClickListener(intArrayOf(R.id.check), RecyclerItemClicks.OnItemClickListener { v, pos, check ->
                    onCutItemClick(this, v, pos, check)
                })

        loadEraseResults()
        loadCutResults()

        if (Intent.ACTION_SEND == intent.action && intent.type != null && intent.type!!.startsWith("image/", false)) {
            pendingMode = modeShared
            requestImagePermission()
        } else {
            pendingMode = modeIdle
        }
    }

    /**
     * A picker result feeds the eraser. An OK from the eraser can add to both lists, while an OK
     * from the editor reloads only the erase strip. Cancels change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPickImage) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                startErase(ImagePickerActivity.launcher.getUriFromIntent(data))
            }
        } else if (requestCode == requestEraseImage) {
            if (resultCode == Activity.RESULT_OK) {
                loadEraseResults()
                loadCutResults()
            }
        } else if (requestCode == requestEditor) {
            if (resultCode == Activity.RESULT_OK) {
                loadEraseResults()
            }
        }
    }

    /**
     * Without media permission the strip is left as it is, which is the single placeholder on
     * first launch.
     */
    private fun loadEraseResults() {
        if (!hasMediaPermission()) {
            return
        }
        // Each call creates a new single-thread executor. shutdown still lets the submitted scan
        // run, and the thread then ends.
        Executors.newSingleThreadExecutor().apply { execute { HomeActivity.fillEraseResults(this@HomeActivity) }; shutdown() }
    }

    /**
     * Below Android 13, both read and write storage permissions must be granted.
     */
    private fun hasMediaPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            PermissionUtils.hasSelfPermissions(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Needs no permission check, since it only reads the app's own files directory.
     */
    private fun loadCutResults() {
        Executors.newSingleThreadExecutor().apply { execute { HomeActivity.scanCutFiles(this@HomeActivity) }; shutdown() }
    }

    /**
     * Only requests permission; what follows depends on the dispatcher calling back into this
     * activity.
     */
    fun onCutClick(v: View) {
        requestImagePermission()
    }

    /**
     * Opens the policy page in a viewing app, with a snackbar if starting the activity throws, for
     * example when no app can handle it.
     */
    fun onPolicyClick(v: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy")))
        } catch (ignored: Exception) {
            showSnackbar("Ops!")
        }
    }

    fun onRateClick(v: View) {
        startActivity(Intent(this, RateActivity::class.java))
    }

    /**
     * Forwards the grant results to HomeActivityPermissionsDispatcher so it can route them back to
     * this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Shows a toast, then opens the app's settings page so the user can grant access there.
     */
    fun showPermissionDenied() {
        Toast.makeText(this, R.string.str_failed_access_allowed, Toast.LENGTH_SHORT).show()
        openAppSettings()
    }

    fun onPermissionDenied() {
        showPermissionDenied()
    }

    /**
     * Continues the pending request immediately, so no rationale is shown before the system
     * prompt.
     */
    fun proceedPermissionRequest(request: PermissionRequest) {
        request.proceed()
    }

    fun onPermissionRequest(request: PermissionRequest) {
        proceedPermissionRequest(request)
    }

    /**
     * Reads the activity's list directly. When the list is empty the adapter still reports one
     * cell, the placeholder: 0 items give 1 cell, while 4 items give 4.
     */
    private class BgEraseAdapter(context: Context, private val items: List<String>) : BaseRecyclerAdapter<BgEraseAdapter.BgEraseHolder>(context) {

        public override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgEraseHolder {
            val v = inflater.inflate(R.layout.h_bg_erase_result_item, parent, false)
            return BgEraseHolder(v)
        }

        override fun onBindViewHolder(holder: BgEraseHolder, position: Int) {
            if (items.isEmpty()) {
                holder.loadImage(context, null, true)
            } else {
                holder.loadImage(context, items[position], false)
            }
        }

        internal class BgEraseHolder(itemView: View) : BaseViewHolder(itemView) {

            private val thumb: ImageView = itemView.findViewById(R.id.image)

            /**
             * The placeholder shows a blank outline. Otherwise Glide loads the path or URI string,
             * with loading_img shown while loading and on error.
             */
            fun loadImage(context: Context, uri: String?, blankOutline: Boolean) {
                if (blankOutline) {
                    thumb.setImageResource(R.drawable.bg_blank_outline)
                } else {
                    Glide
                            .with(context)
                            .load(uri)
                            .apply(RequestOptions().placeholder(R.drawable.loading_img).error(R.drawable.loading_img))
                            .into(thumb)
                }
            }
        }
    }

    private class CutGridAdapter(
            context: Context, private val items: List<String>) : BaseRecyclerAdapter<CutGridAdapter.CutGridHolder>(context) {

        /**
         * Used as the cell height. For example, if the screen is 1080 px wide and dpToPx returns
         * 156 for 52, each cell gets (1080 - 156) / 3 = 308 px.
         */
        private val columnWidth: Int = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 52)) / 3
        /**
         * One drawable instance is created per adapter and passed to every cell.
         */
        private val placeholderBackground: Drawable =
                ContextCompat.getDrawable(context, R.drawable.bg_blank)!!

        public override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CutGridHolder {
            val v = inflater.inflate(R.layout.h_csimg_result_item, parent, false)
            return CutGridHolder(v, columnWidth)
        }

        override fun onBindViewHolder(holder: CutGridHolder, position: Int) {
            if (items.isEmpty()) {
                holder.bindCell(context, placeholderBackground, null, true)
            } else {
                holder.bindCell(context, placeholderBackground, items[position], false)
            }
        }

        internal class CutGridHolder(itemView: View, height: Int) : BaseViewHolder(itemView) {

            private val thumb: ImageView
            private val shareButton: View

            /**
             * The height is set on the item's layout params before it is first laid out, so every
             * cell in the grid gets the same fixed height.
             */
            init {
                itemView.layoutParams.height = height
                thumb = itemView.findViewById(R.id.image)
                shareButton = itemView.findViewById(R.id.check)
            }

            /**
             * Holders are recycled, so both branches set the share button's visibility. The
             * placeholder branch clears any previous image with resource 0 and uses INVISIBLE,
             * which keeps the button's space in the layout. Real items get the placeholder
             * drawable tiled behind the thumbnail.
             */
            fun bindCell(
                    context: Context, placeholderBackground: Drawable, uri: String?, blankOutline: Boolean) {
                if (blankOutline) {
                    thumb.setBackgroundResource(R.drawable.bg_blank_outline)
                    thumb.setImageResource(0)
                    shareButton.visibility = View.INVISIBLE
                } else {
                    shareButton.visibility = View.VISIBLE
                    thumb.background = RepeatingDrawable(
                            placeholderBackground, Shader.TileMode.REPEAT)
                    Glide
                            .with(context)
                            .load(uri)
                            .apply(RequestOptions().placeholder(R.drawable.loading_img).error(R.drawable.loading_img))
                            .into(thumb)
                }
            }
        }
    }

    private class NewestFirstComparator : Comparator<File> {

        /**
         * Swapping the arguments sorts larger lastModified values first; a file modified at 9
         * comes before one modified at 5.
         */
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o2.lastModified(), o1.lastModified())
        }
    }
}
