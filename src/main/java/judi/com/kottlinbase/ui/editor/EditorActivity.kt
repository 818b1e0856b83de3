/*
 * Composes a cut-out subject, a background, an overlay, and text and image stickers on a sticker
 * view over a tiled pattern, then renders the result and saves it. setupData builds a
 * CutoutManager from the "arg_project" extra and closes the activity if there is none, then loads
 * the subject file as a sticker. Images are decoded with Glide on one-thread executors that block
 * on get(), and each result is added back on the UI thread only while the activity is not
 * finishing. Edit panels are fragments swapped into panel_container by onItemClick, which also
 * starts a new session id. Border and shadow changes cache the subject bitmap under that id and
 * re-render it through CutoutManager.
 */
package judi.com.kottlinbase.ui.editor

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.ui.base.BaseActivity
import callback.BackPressCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.xiaopo.flying.sticker.FlipHorizontallyEvent
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import app.ui.binding.EditorActivityBinding
import dialog.DialogBuilder
import app.editor.EditorPresenter
import drawable.RepeatingDrawable
import java.io.File
import java.util.concurrent.Executors
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.model.SubjectFx
import judi.com.kottlinbase.model.TextFormat
import judi.com.kottlinbase.ui.crop.CropActivity
import judi.com.kottlinbase.ui.erase.CutoutManager
import judi.com.kottlinbase.ui.erase.EraseResourceLoader
import judi.com.kottlinbase.ui.result.ResultDetailActivity
import uikit.SimpleAnimationListener
import app.media.BitmapSaver
import app.media.CutoutConfig
import app.sticker.ui.AspectRatioFragment
import app.ui.base.BaseFragment
import app.sticker.ui.BgEditorFragment
import app.sticker.ui.BorderShadowFragment
import app.sticker.ui.ImageStickerFragment
import app.sticker.ui.OverlayFragment
import app.sticker.ui.StickerFragment
import app.sticker.ui.TextEditorFragment
import sticker.BitmapSticker
import sticker.CopyIconEvent
import sticker.DeleteIconEvent
import sticker.DrawableSticker
import sticker.StickerIcon
import sticker.ZoomIconEvent
import app.styles.LoadCallback

/**
 * Implements EditorPresenter, so the overridden methods below are the editing operations it
 * exposes: stickers, background, border, shadow, aspect ratio and text formats.
 */
class EditorActivity : BaseActivity<EditorActivityBinding>(), EditorPresenter {

    /**
     * Null until setupData finds a non-blank project name. Most later code uses !! on it, so it
     * relies on setupData not having taken its early finish.
     */
    private var eraser: CutoutManager? = null
    /**
     * Created in setupData, or on demand by getResourceLoader.
     */
    private var eraseToolbox: EraseResourceLoader? = null

    /**
     * Set true after a save in onSaveClick and reset by onItemClick. If it is true when back is
     * handled, RESULT_OK is set for the caller.
     */
    private var hasChanges = false

    // The editor opens on img_pattern1, the last of the four patterns in onChangeBgClick.
    private var backgroundIndex = 3

    /**
     * onActivityResult tells the picker result from the crop result by these codes.
     */
    private val requestPickImage = 1000
    private val requestCropImage = 1001

    /**
     * Holds one TextFormat per text sticker, matched by format id equal to sticker name.
     * addTextSticker and the sticker listener keep it in step with the view.
     */
    private val textFormats = mutableListOf<TextFormat>()

    /**
     * Holds the border and shadow settings. type is a bit set in which BORDER is switched on with
     * or and off with xor.
     */
    private var subjectFx = SubjectFx("", SubjectFx.NONE, 0)

    /**
     * Names the per-session subject cache file. It is blank until the first onItemClick, and
     * close() blanks it again.
     */
    private var sessionId: String = ""

    /**
     * Each call makes its own one-thread executor. shutdown() does not cancel the queued load; it
     * only lets the thread end once that load finishes.
     */
    override fun addOverlayFromPath(path: String) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            loadOverlayImage(this, path)
        }
        executor.shutdown()
    }

    override fun initBinding() {
        binding = EditorActivityBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        // The editor needs a project name from the launching intent to build its CutoutManager.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            val projectName = bundle.getString("arg_project")
            if (!projectName.isNullOrBlank()) {
                this.eraser = CutoutManager(this, CutoutConfig(projectName))
            }
        }
        // With no CutoutManager nothing can be edited, so an error toast is shown and the activity
        // closes before any view is set up.
        if (eraser == null) {
            Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        eraseToolbox = EraseResourceLoader(this)
        // img_pattern1 matches the starting backgroundIndex of 3.
        setBackgroundPattern(R.drawable.img_pattern1)
        setupStickers()
        val subjectFile = eraser!!.subjectFile
        // If the subject file is missing, the canvas starts without a subject sticker.
        if (subjectFile.exists()) {
            addSubjectStickerFromPath(subjectFile.path)
        }
    }

    private fun loadOverlayImage(activity: EditorActivity, filePath: String) {
        // submit().get() blocks until the image loads, so this must run off the main thread. With
        // caching turned off, a file rewritten at the same path is read again. A file that cannot
        // be decoded makes get() throw; it is dropped here, as in the other loads below.
        val overlay = runCatching { Glide.with(activity)
            .asDrawable()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(filePath.trim())
            .submit()
            .get() }.getOrNull() ?: return
        // The sticker view is changed only on the UI thread, so the decoded drawable is handed
        // back there.
        activity.runOnUiThread { addOverlaySticker(activity, overlay) }
    }

    /**
     * Adds the overlay as draggable, scalable and flippable but not selectable, on layer 1, with
     * the overlay layer made active first.
     */
    private fun addOverlaySticker(activity: EditorActivity, drawable: Drawable?) {
        // The load ends asynchronously and may finish after the user has left, so nothing is added
        // to a closing activity.
        if (!activity.isFinishing) {
            val sticker = BitmapSticker(drawable as BitmapDrawable, EditorActivity.STICKER_OVERLAY)
            sticker.setDraggable(true)
            sticker.setScalable(true)
            sticker.setFlippable(true)
            sticker.setLayer(1)
            sticker.isSelectable = false
            activity.binding.stickerView.setActiveLayer(EditorActivity.STICKER_OVERLAY)
            activity.binding.stickerView.addStickerAt(sticker, 1, false)
        }
    }

    /**
     * Subject stickers sit on layer 4, the highest layer number this class sets (overlay 1,
     * background 1, text 0, images 0). Both the initial load and every border or shadow re-render
     * add a new sticker through here.
     */
    private fun addSubjectSticker(drawable: Drawable) {
        val sticker = DrawableSticker(drawable, EditorActivity.STICKER_SUBJECT)
        sticker.setDraggable(true)
        sticker.setScalable(true)
        sticker.setFlippable(true)
        sticker.setLayer(4)
        binding.stickerView.addSticker(sticker, false)
    }

    private fun addSubjectStickerFromPath(filePath: String) {
        Log.d(tag, ": addSubjectStickerSync")
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        // Uses the same one-executor-per-load pattern as addOverlayFromPath.
        executor.execute { loadSubjectImage(activity, filePath) }
        executor.shutdown()
    }

    private fun loadSubjectImage(activity: EditorActivity, filePath: String) {
        // As in loadOverlayImage, a decode failure is dropped, so no subject sticker appears.
        val subject = runCatching { Glide.with(activity)
            .asDrawable()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(filePath.trim())
            .submit()
            .get() }.getOrNull() ?: return

        activity.runOnUiThread { addSubjectOnUi(activity, subject) }
    }

    private fun addSubjectOnUi(activity: EditorActivity, drawable: Drawable?) {
        if (!activity.isFinishing) {
            // drawable cannot be null here, because loadSubjectImage returns early on a failed
            // load.
            activity.addSubjectSticker(drawable!!)
        }
    }

    /**
     * Moves the top bar, background and sticker view together by panel_height over 300 ms. With
     * show false they go from 0 to -height, which lifts the content; with show true they return
     * from -height to 0. For example, a 200 px panel_height hides to translationY -200.
     */
    private fun animatePanelOffset(show: Boolean, delay: Int) {
        val height = resources.getDimensionPixelSize(R.dimen.panel_height)
        val animOffset = if (show)
            ValueAnimator.ofFloat(-height.toFloat(), 0f)
        else
            ValueAnimator.ofFloat(0f, -height.toFloat())
        animOffset.duration = 300
        animOffset.interpolator = AccelerateDecelerateInterpolator()
        animOffset.startDelay = delay.toLong()
        val activity = this
        // Each frame passes through updateTranslation, so all three views get the same value.
        animOffset.addUpdateListener { valueAnimator -> activity.updateTranslation(valueAnimator) }

        animOffset.start()
    }

    private fun updateTranslation(animation: ValueAnimator) {
        val offset = animation.animatedValue as Float
        binding.topBar.translationY = offset
        binding.backgroundView.translationY = offset
        binding.stickerView.translationY = offset
    }

    private fun slideToolbar(show: Boolean) {
        animateToolbar(show, 0)
    }

    /**
     * Slides the toolbar in or out after delayAfter ms. The toolbar is made visible when a show
     * animation starts and hidden only when a hide animation ends, so it stays on screen while it
     * moves.
     */
    private fun animateToolbar(show: Boolean, delayAfter: Int) {
        val anim = if (show)
            AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_login)
        else
            AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)

        anim.startOffset = delayAfter.toLong()
        anim.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                if (!show) {
                    binding.toolbarView.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animation) {
                if (show) {
                    binding.toolbarView.visibility = View.VISIBLE
                }
            }
        })
        binding.toolbarView.startAnimation(anim)
    }

    /**
     * If this session has no cached subject yet (file missing or empty), takes the subject bitmap
     * from the sticker view, writes it to the cache, and renders from that in-memory bitmap. If
     * the cache exists, bitmap stays null and the render reads the file. Later changes in the same
     * session therefore start from the first capture, not from the sticker the previous render
     * added.
     */
    private fun cacheSubjectAndRender(needRenderBorder: Boolean) {
        val cachingFile = eraser!!.getFile(sessionId)
        Log.d(tag, ":cachingFile exist " + cachingFile.exists() + " --- " + cachingFile.path)
        var bitmap: Bitmap? = null
        // No cached subject for this session yet: take it from the sticker view and cache it
        if (!cachingFile.exists() || cachingFile.length() <= 0) {
            bitmap = binding.stickerView.getStickerBitmap(STICKER_SUBJECT)
            // No subject on the canvas means there is nothing to border or shadow, so the method
            // stops with an error toast.
            if (bitmap == null) {
                Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
                return
            }
            val finalBitmap = bitmap
            val activity = this
            // The cache write runs on its own thread at the same time as the render. The render
            // does not wait for the file because it is given the same bitmap.
            Thread{ cacheSubjectBitmap(activity, finalBitmap) }.start()
        }
        val file = cachingFile
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { renderEraseResult(bitmap, activity, file, needRenderBorder) }
        executor.shutdown()
    }

    private fun cacheSubjectBitmap(activity: EditorActivity, finalBitmap: Bitmap) {
        activity.eraser!!.writeBitmap(activity.sessionId, finalBitmap)
    }

    /**
     * Runs on the executor. Loads the cached subject when no bitmap was passed, and stops silently
     * if that load fails or returns null. The border path uses applyBorder and the other path uses
     * applyShadow, both with the current subjectFx. A null result leaves the canvas unchanged.
     */
    private fun renderEraseResult(
        bitmap: Bitmap?,
        activity: EditorActivity,
        cachingFile: File,
        needRenderBorder: Boolean
    ) {

        var subjectBitmap = bitmap
        if (subjectBitmap == null) {
            subjectBitmap = runCatching { CutoutManager.loadFile(activity, cachingFile) }.getOrNull()
        }
        if (subjectBitmap == null) {
            return
        }

        val erasedBitmap: Bitmap
        if (needRenderBorder) {
            erasedBitmap = activity.eraser!!.applyBorder(subjectBitmap, activity.subjectFx) ?: return
        } else {
            erasedBitmap = activity.eraser!!.applyShadow(subjectBitmap, activity.subjectFx) ?: return
        }
        activity.runOnUiThread { showEraseResult(activity, erasedBitmap) }
    }

    private fun showEraseResult(activity: EditorActivity, resultBitmap: Bitmap) {
        if (!activity.isFinishing) {
            // The result is added as a new subject sticker wrapping the processed bitmap.
            activity.addSubjectSticker(BitmapDrawable(activity.resources, resultBitmap))
        }
    }

    /**
     * A fragment transaction committed after the activity has saved its state throws
     * IllegalStateException, so panels are only shown while resumed. Any other failure in the
     * transaction is swallowed and no panel appears.
     */
    private fun showPanel(panel: BaseFragment<*>) {
        if (!isResumed) {
            return
        }

        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fragment_default_enter, R.anim.fragment_default_leave)
            transaction.replace(R.id.panel_container, panel)
            transaction.commit()
        } catch (ignored: Exception) {
        }

    }

    /**
     * RepeatingDrawable tiles the pattern with REPEAT. A resource that resolves to null leaves the
     * current background as it is.
     */
    private fun setBackgroundPattern(resId: Int) {
        val drawable = ContextCompat.getDrawable(this, resId)
        if (drawable != null) {
            binding.backgroundView.setImageDrawable(RepeatingDrawable(drawable, Shader.TileMode.REPEAT))
        }
    }

    /**
     * Only BaseFragment panels count. Any other fragment in the container is treated as no panel.
     */
    private fun findEditFragment(): BaseFragment<*>? {
        val fragment = supportFragmentManager.findFragmentById(R.id.panel_container)
        return if (fragment != null && fragment is BaseFragment<*>) {
            fragment
        } else null

    }

    /**
     * Returns true only when a panel was actually removed. isBackPressBlocked uses this to decide whether
     * back has been consumed.
     */
    private fun dismissPanel(): Boolean {
        // If the transaction throws, false is returned, and back handling goes on to the next
        // step.
        try {
            val panel = supportFragmentManager.findFragmentById(R.id.panel_container)
            if (panel != null && panel.isAdded) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.fragment_default_enter, R.anim.fragment_default_leave)
                transaction.remove(panel)
                transaction.commit()
                return true
            }
        } catch (ignored: Exception) {
        }

        return false
    }

    private fun setupStickers() {
        // Starts the canvas at 1 by 1, the same call that setAspectRatio later makes with the
        // cropped image's ratio.
        binding.stickerView.setCanvasSize(1f, 1f)
        val icons = arrayOfNulls<StickerIcon>(4)
        icons[0] = StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_remove), 0)
            .apply { setIconEvent(DeleteIconEvent()) }
        icons[1] = StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_resize), 1)
            .apply { setIconEvent(ZoomIconEvent()) }
        icons[2] = StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_flip), 3)
            .apply { setIconEvent(FlipHorizontallyEvent()) }
        icons[3] =
            StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_duplicate), 2)
                .apply { setIconEvent(CopyIconEvent()) }
        // All four slots are filled above, so filterNotNull passes all four icons to the view.
        binding.stickerView.icons = icons.filterNotNull()

        binding.stickerView.setOnStickerOperationListener(
            object : com.xiaopo.flying.sticker.StickerView.OnStickerOperationListener {
                // Tapping a text sticker opens the text editor on the first format whose id equals
                // the sticker name. Other stickers, or a text sticker with no format, do nothing
                // here.
                override fun onStickerClicked(sticker: Sticker) {
                    val name = sticker.name
                    if (name.startsWith(EditorActivity.STICKER_TEXT)) {
                        for (format in textFormats) {
                            if (format.id.equals(sticker.name)) {
                                showPanel(TextEditorFragment.newInstance(format.id))
                                return
                            }
                        }
                    }
                }

                // Drops the first format for a deleted text sticker, so textFormats keeps no
                // entries for stickers that are gone.
                override fun onStickerDeleted(sticker: Sticker) {
                    val name = sticker.name
                    if (name.startsWith(EditorActivity.STICKER_TEXT)) {
                        for ((index, textFormat) in textFormats.withIndex()) {
                            if (textFormat.id == sticker.name) {
                                textFormats.removeAt(index)
                                return
                            }
                        }
                    }
                }

                // A copied text sticker gets a copy of its parent's format, re-keyed to the copy's
                // own name, so the copy has its own entry in textFormats.
                override fun onStickerCopied(sticker: Sticker, parentName: String) {
                    val name = sticker.name
                    if (name.startsWith(EditorActivity.STICKER_TEXT)) {
                        // copy the text format of the source sticker
                        for (format in textFormats) {
                            if (format.id.equals(parentName)) {
                                val newFormat = format.copy()
                                newFormat.id = sticker.name
                                textFormats.add(newFormat)
                                return
                            }
                        }
                    }

                }
            })
    }

    /**
     * onItemClick calls this on a background thread with the id of the session being left.
     */
    private fun clearSessionCache(sessionId: String) {
        if (eraser != null) {
            eraser!!.deleteCache(sessionId)
        }
    }

    /**
     * Both image and color backgrounds come through here. The background is fixed in place (no
     * drag, scale or flip) and goes on layer 1 with the background layer made active.
     */
    private fun setBackgroundSticker(drawable: Drawable) {
        val bgSticker = DrawableSticker(drawable, EditorActivity.STICKER_BACKGROUND)
        bgSticker.setDraggable(false)
        bgSticker.setScalable(false)
        bgSticker.setFlippable(false)
        bgSticker.setLayer(1)
        binding.stickerView.setActiveLayer(EditorActivity.STICKER_BACKGROUND)
        binding.stickerView.addSticker(bgSticker, true)
    }

    /**
     * The cropped image from onActivityResult and changeBackgroundImage both load through here.
     */
    private fun addBackgroundImage(filePath: String) {
        Log.d(tag, ": addBackgroundStickerImage")
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { loadBackgroundImage(activity, filePath) }
        executor.shutdown()
    }

    private fun loadBackgroundImage(activity: EditorActivity, filePath: String) {
        val drawable = runCatching { Glide.with(activity)
            .asDrawable()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(filePath.trim())
            .submit()
            .get() }.getOrNull() ?: return
        activity.runOnUiThread { applyBackgroundImage(activity, drawable) }
    }

    private fun applyBackgroundImage(activity: EditorActivity, drawable: Drawable?) {
        if (!activity.isFinishing) {
            activity.setBackgroundSticker(drawable!!)
        }
    }

    private fun loadImageStickerAsync(activity: EditorActivity, filePath: String) {
        val resource = runCatching { Glide.with(activity)
            .asDrawable()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(filePath.trim())
            .submit()
            .get() }.getOrNull() ?: return
        activity.runOnUiThread { addImageStickerOnUi(activity, resource) }
    }

    /**
     * The name is "IMG_" plus the current milliseconds, so two stickers added in the same
     * millisecond share a name. Image stickers go on layer 0.
     */
    private fun addImageStickerOnUi(activity: EditorActivity, drawable: Drawable?) {
        if (!activity.isFinishing) {
            val sticker = DrawableSticker(drawable, "IMG_" + System.currentTimeMillis())
            sticker.setDraggable(true)
            sticker.setScalable(true)
            sticker.setFlippable(true)
            sticker.setLayer(0)
            activity.binding.stickerView.addStickerAt(sticker, 32, false)
        }
    }

    /**
     * Throws if setupData ended early, so callers rely on the editor having started normally.
     */
    override fun getEraser(): CutoutManager {
        return eraser!!
    }

    /**
     * A "none" color turns the border off: the BORDER bit is cleared, the session cache is
     * deleted, and the original subject file is loaded again as a sticker. Any other color sets
     * the bit and re-renders with a border.
     */
    override fun onBorderColorChanged(color: GraColor) {
        Log.d(tag, ": " + color.isNone())
        if (color.isNone()) {
            subjectFx.borderColor = color
            // xor flips the bit, so it is applied only when BORDER is set. On a type without
            // BORDER, xor would switch the border on.
            if ((subjectFx.type and SubjectFx.BORDER) > 0) {
                subjectFx.type = subjectFx.type xor SubjectFx.BORDER
            }

            if (eraser != null) eraser!!.deleteCache(sessionId)

            val subjectFile = eraser!!.subjectFile

            if (subjectFile.exists() && subjectFile.length() > 0) {
                addSubjectStickerFromPath(subjectFile.path)
            }
        } else {
            subjectFx.borderColor = color
            subjectFx.type = subjectFx.type or SubjectFx.BORDER
            if (eraser == null) {
                Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
                return
            }

            cacheSubjectAndRender(true)
        }
    }

    override fun setStickerLocked(name: String, lock: Boolean) {
        binding.stickerView.setLocked(name, lock)
    }

    override fun removeSticker(sticker: Sticker): Boolean {
        if (!binding.stickerView.removeSticker(sticker)) {
            Toast.makeText(this, R.string.message_delete_error, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Back is handled in this order: the open panel may consume it; otherwise an open panel is
     * dismissed and the toolbar and content return after 100 ms; otherwise RESULT_OK is set if the
     * work was saved, and adManager.showAd runs, whose callback shows a confirm dialog. Every path
     * returns true, so here the activity only finishes from that dialog's OK handler.
     */
    override fun isBackPressBlocked(): Boolean {
        val panel = findEditFragment()
        if (panel != null && panel.isBackPressBlocked()) return true

        if (dismissPanel()) {
            animateToolbar(true, 100)
            animatePanelOffset(true, 100)
            return true
        }

        if (hasChanges) {
            setResult(Activity.RESULT_OK)
        }

        val adManager = adManager
        adManager!!.showAd(this, BackPressCallback {
            DialogBuilder.AlertDialogBuilder(this@EditorActivity)
                .setMessage(R.string.message_confirm_cancel_design)
                .setPositiveButton(android.R.string.ok, object : DialogBuilder.DialogClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show()
        })
        return true
    }

    /**
     * The chosen image comes back to onActivityResult under requestPickImage and goes on to
     * startCrop.
     */
    override fun openImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        val chooser = Intent.createChooser(intent, getString(R.string.message_pick_image))
        startActivityForResult(chooser, requestPickImage)
    }

    /**
     * The weight is always stored, but a re-render happens only when BORDER is on. A weight picked
     * before any color takes effect once a color turns the border on.
     */
    override fun setBorderWeight(weight: Int) {
        subjectFx.borderWeight = weight
        if (eraser == null) {
            Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
            return
        }
        if ((subjectFx.type and SubjectFx.BORDER) > 0)
            cacheSubjectAndRender(true)
    }

    /**
     * Sizes that are zero or negative are ignored, such as the -1 defaults from a crop result that
     * has no ratio extras.
     */
    override fun setAspectRatio(w: Float, h: Float) {
        if (w > 0 && h > 0) {
            binding.stickerView.setCanvasSize(w, h)
            binding.stickerView.requestLayout()
        }
    }

    override fun moveStickerToTop(sticker: Sticker): Boolean {
        if (!binding.stickerView.bringToFront(sticker)) {
            Toast.makeText(this, R.string.message_moveToTop_error, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Moves the sticker one step up the stacking order. The view's result is returned without a
     * toast, unlike moveStickerToTop.
     */
    override fun moveForward(sticker: Sticker): Boolean {
        return binding.stickerView.moveSticker(sticker, 1)
    }

    /**
     * Moves the sticker one step down the stacking order.
     */
    override fun moveBackward(sticker: Sticker): Boolean {
        return binding.stickerView.moveSticker(sticker, -1)
    }

    /**
     * Stores the blur and offset, then re-renders with needRenderBorder false, so applyShadow
     * processes the cached subject.
     */
    override fun setShadow(blur: Int, offsetX: Int, offsetY: Int) {
        subjectFx.shadowBlur(blur)
        subjectFx.shadowTranslate(offsetX, offsetY)
        cacheSubjectAndRender(false)
    }

    /**
     * Sends the sticker view's current pixel width and height as the crop ratio so the crop
     * matches the canvas. The output goes to the eraser's output directory, and the result returns
     * under requestCropImage.
     */
    public override fun startCrop(path: String) {
        Log.d(tag, "cropBgImage: $path")
        val intent = Intent(this, CropActivity::class.java)
        intent.putExtra("arg_uri", path)
        intent.putExtra("arg_out_dir", eraser!!.outputDir)
        intent.putExtra("arg_ratio_x", binding.stickerView.width)
        intent.putExtra("arg_ratio_y", binding.stickerView.height)
        startActivityForResult(intent, requestCropImage)
    }

    override fun addImageSticker(path: String) {
        Log.d(tag, ": addImageSticker$path")
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { loadImageStickerAsync(activity, path) }
        executor.shutdown()
    }

    override fun changeBackgroundImage(path: String) {
        Log.d(tag, ": changeBgImage >> $path")
        addBackgroundImage(path)
    }

    /**
     * A solid color becomes a plain rectangle. Any other type becomes a gradient from the color's
     * orientation and color list. Either is sized to the sticker view's current size; a 1080 by
     * 1080 view gives a 1080 by 1080 drawable.
     */
    override fun changeBackgroundColor(colorBg: GraColor) {
        Log.d(tag, ": changeBgColor >> $colorBg")
        val gradient: GradientDrawable
        if (colorBg.type() == GraColor.TYPE_SOLID) {
            gradient = GradientDrawable()
            gradient.shape = GradientDrawable.RECTANGLE
            gradient.setColor(colorBg.solidColor())
            gradient.setSize(binding.stickerView.width, binding.stickerView.height)
        } else {

            gradient = GradientDrawable(colorBg.orientation, colorBg.colors.toIntArray())
            gradient.shape = GradientDrawable.RECTANGLE
            gradient.setSize(binding.stickerView.width, binding.stickerView.height)
        }

        setBackgroundSticker(gradient)
    }

    /**
     * Returns the view's sticker list.
     */
    override fun getStickers(): List<Sticker> {
        return binding.stickerView.stickers
    }

    /**
     * Results are chained: the picked image goes to the cropper, and the cropped file becomes the
     * background sticker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPickImage) {
            // The URI is passed on to the crop screen as a string.
            if (eraser != null && resultCode == Activity.RESULT_OK) {
                if (data != null && data.data != null) {
                    Log.d(tag, ": " + data.data!!)
                    startCrop(data.data!!.toString())
                }
            }
        } else if (requestCode == requestCropImage) {
            // A crop result that arrives while the activity is closing is ignored.
            if (isFinishing) {
                return
            }

            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                val cutImagePath = data.extras!!.getString("arg_crop_path")
                // -1 marks a missing extra. setAspectRatio ignores values that are not positive,
                // so a result without ratios leaves the canvas size unchanged.
                val x = data.extras!!.getInt("arg_ratio_x", -1)
                val y = data.extras!!.getInt("arg_ratio_y", -1)
                setAspectRatio(x.toFloat(), y.toFloat())
                Log.d(tag, ":ratio>> $x/$y/$cutImagePath")
                if (!cutImagePath.isNullOrBlank()) {
                    val file = File(cutImagePath)
                    // A missing or empty crop file shows an error instead of loading nothing.
                    if (file.exists() && file.length() > 0) {
                        addBackgroundImage(cutImagePath)
                    } else {
                        Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Cycles the tiled pattern through four resources and shows the current one on the toggle
     * button. Starting at index 3, the first click makes it 4, which is at least the size 4, so it
     * wraps to 0 and img_pattern_list is shown.
     */
    fun onChangeBgClick(view: View) {
        val bgRes = arrayListOf(
            R.drawable.img_pattern_list,
            R.drawable.img_pattern_mesh,
            R.drawable.img_pattern_grid,
            R.drawable.img_pattern1
        )
        ++backgroundIndex
        if (backgroundIndex >= bgRes.size) {
            backgroundIndex = 0
        }
        setBackgroundPattern(bgRes[backgroundIndex])
        binding.bgToggleButton.setImageResource(bgRes[backgroundIndex])
    }

    fun onCloseClick(view: View) {
        onBackPressed()
    }

    /**
     * Starts a new editing step. It resets hasChanges, hides the toolbar and lifts the content if
     * a panel is showing, clears the previous session's cache, starts a fresh session id, and
     * opens the panel for the tapped item with any sticker selection cleared.
     */
    fun onItemClick(view: View) {

        hasChanges = false

        if (binding.panelContainer.visibility == View.VISIBLE) {
            slideToolbar(false)
            animatePanelOffset(false, 0)
        }

        // The old id is captured before sessionId is reassigned. The thread may run after the
        // reassignment and must not delete the new session's cache.
        val oldSessionId = sessionId
        Thread{
            clearSessionCache(oldSessionId)
        }.start()

        // A new id means the next border or shadow change captures the subject again instead of
        // using an older cache file.
        sessionId = System.currentTimeMillis().toString()

        when (view.id) {
            R.id.itemSubject -> {
                binding.stickerView.clearSelection()
                showPanel(StickerFragment())
            }

            R.id.itemText -> {
                binding.stickerView.clearSelection()
                showPanel(TextEditorFragment.newInstance(""))
            }

            R.id.itemBorder -> {
                binding.stickerView.clearSelection()
                showPanel(BorderShadowFragment())
            }

            R.id.itemBackground -> {
                binding.stickerView.clearSelection()
                showPanel(BgEditorFragment())
            }

            R.id.itemOverlay -> {
                binding.stickerView.clearSelection()
                // The overlay is unlocked before its panel opens so it can be edited there.
                binding.stickerView.setLocked(STICKER_OVERLAY, false)
                showPanel(OverlayFragment())
            }

            R.id.itemResize -> {
                binding.stickerView.clearSelection()
                showPanel(AspectRatioFragment())
            }

            R.id.itemSticker -> {
                binding.stickerView.clearSelection()
                showPanel(ImageStickerFragment())
            }

            else -> {
            }
        }
    }

    /**
     * renderBitmap runs here in the click handler, on the UI thread, before the task starts. The
     * callback's doInBackground returns the saved image's URI string, and onResult opens
     * ResultDetailActivity with it unless the activity is finishing.
     */
    fun onSaveClick(view: View) {
        showProgress()
        val rendered = binding.stickerView.renderBitmap()

        this.runTaskAsync(object : LoadCallback<String> {
            override fun onResult(result: String) {
                if (isFinishing)
                    return
                hasChanges = true
                hideProgress()
                val intent = Intent(this@EditorActivity, ResultDetailActivity::class.java)
                intent.putExtra("arg_uri", result)
                startActivity(intent)
            }

            override fun doInBackground(): String {
                val eraser = this@EditorActivity.eraser
                // exportCutout runs before the saved image is written.
                if (eraser != null) eraser.exportCutout()
                val fileName = "BgErase_" + System.currentTimeMillis() + ".png"
                // From Android Q the image is written with saveImageToMediaStore. Earlier versions write into
                // DCIM/BgErase, run a media scan so the image shows up in galleries, and return a
                // content URI.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    BitmapSaver.saveImageToMediaStore(
                        this@EditorActivity, rendered,
                        fileName, "BgErase",
                        Bitmap.CompressFormat.PNG
                    )
                } else {
                    val picDir = BitmapSaver.getOrCreateDir(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "BgErase"
                    )
                    // Creates the directory if getOrCreateDir left it missing.
                    if (!picDir.exists()) picDir.mkdirs()
                    val savedPath = BitmapSaver.saveBitmapToFile(
                        this@EditorActivity, Bitmap.CompressFormat.PNG, picDir,
                        rendered, fileName
                    )
                    // The scan is started with no completion callback and is not waited for.
                    MediaScannerConnection.scanFile(
                        this@EditorActivity, arrayOf(savedPath),
                        arrayOf("image/*"), null
                    )
                    // Returns a FileProvider content URI for the file rather than its path.
                    FileProvider.getUriForFile(
                        this@EditorActivity, "com.rendanex.cutout.bgerase",
                        File(savedPath)
                    ).toString()
                }
            }
        })
    }

    /**
     * Creates the loader if setupData never did.
     */
    override fun getResourceLoader(): EraseResourceLoader {
        if (eraseToolbox == null) {
            eraseToolbox = EraseResourceLoader(this)
        }
        return eraseToolbox!!
    }

    /**
     * Every format with the same id is replaced, because the loop does not break; with no match,
     * the format is appended. Each call adds a new text sticker on layer 0 named by the format id.
     */
    override fun addTextSticker(bmp: Bitmap, format: TextFormat) {
        val textSticker = DrawableSticker(BitmapDrawable(resources, bmp), format.id)
        textSticker.setDraggable(true)
        textSticker.setScalable(true)
        textSticker.setFlippable(true)
        textSticker.setLayer(0)
        var added = false
        for ((index, textFormat) in textFormats.withIndex()) {
            if (textFormat.id == format.id) {
                textFormats[index] = format
                added = true
            }
        }
        if (!added) {
            textFormats.add(format)
        }

        binding.stickerView.addSticker(textSticker, false)
    }

    /**
     * Ends the editing step: blanks the session id, then runs the same dismiss and 100 ms restore
     * as the back path.
     */
    override fun close() {
        sessionId = ""
        dismissPanel()
        animateToolbar(true, 100)
        animatePanelOffset(true, 100)
    }

    /**
     * Returns the first format with a matching id, or null.
     */
    override fun findTextFormat(id: String): TextFormat? {
        for (format in textFormats) {
            if (format.id == id)
                return format
        }
        return null
    }

    /**
     * Returns the same instance the activity uses, not a copy, so changes to it are used by the
     * next render.
     */
    override fun getSubjectFx(): SubjectFx {
        return subjectFx
    }

    /**
     * Sticker names used to find stickers in the view. Text stickers are recognised by the TEXT_
     * prefix through startsWith, and take their full names from the format ids.
     */
    companion object {
        private const val STICKER_SUBJECT = "subject"
        private const val STICKER_TEXT = "TEXT_"
        private const val STICKER_OVERLAY = "OVERLAY"
        private const val STICKER_BACKGROUND = "background"
    }
}
