/*
 * Runs a background-removal screen. The image path from the intent is segmented, then the masked
 * subject and the original are both scaled to the panel width, and a MaskImageView lets the user
 * erase, outline, feather or restore the mask. A separate crop frame applies downloaded shape
 * masks to the scaled original instead. Heavy work runs on one-shot single-thread executors and
 * comes back through runOnUiThread, where isFinishing is checked first. Either path writes the
 * cut-out through CutoutManager and opens EditorActivity for a result; an OK result is passed back
 * and this screen finishes.
 */
package judi.com.kottlinbase.ui.erase

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseActivity
import callback.BackPressCallback
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import app.styles.LoadCallback
import app.styles.ImageLoader
import app.media.CutoutConfig
import app.ui.binding.EditorScreenBinding
import dialog.DialogBuilder
import drawable.RepeatingDrawable
import eraseview.EraseBitmapUtils
import eraseview.MaskImageView
import eraseview.ShaderOverlayView
import java.io.File
import java.util.concurrent.Executors
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.Shape
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.guide.GuideActivity
import kotlin.math.max
import app.segment.CroppedGraphCutSegmenter
import app.segment.GraphCutSegmenter
import app.segment.SegmentCallback
import app.segment.Segmenter
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.util.FileUtils
import util.RangeMapper
import app.util.RecyclerItemClicks

/**
 * Acts as its own SegmentCallback and seek bar listener, so segmentation results and both sliders
 * are handled here. The listener classes in this package reach its private state through the
 * companion accessors.
 */
class BgEraseActivity : BaseActivity<EditorScreenBinding>(), SegmentCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Marks EditorActivity launches; onActivityResult handles only this code, and both
     * editor-opening paths use it.
     */
    private val editorRequestCode = 1000
    /**
     * Created together with the activity; it supplies shapeDir, the stored shape list and the
     * shape downloads.
     */
    val shapeRepository = EraseResourceLoader(this)
    private var imagePath: String? = null
    /**
     * Holds the per-session output settings; createSegmenter dereferences it, so it must be
     * assigned before createSegmenter runs.
     */
    private var outputConfig: CutoutConfig? = null
    
    /**
     * The getter is public and the setter private, so ExitConfirmClick can clear its cache while
     * only this class assigns it.
     */
    var cutoutManager: CutoutManager? = null
        private set
    private var segmenter: Segmenter? = null

    /**
     * The masked subject, scaled to targetWidth x targetHeight, which the mask view edits.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * The input image scaled to the same size as sourceBitmap; it backs the restore shader, the
     * restore preview and the crop frame.
     */
    private var restoreBitmap: Bitmap? = null
    
    /**
     * The size prepareBitmap scales the subject to, with the longer side equal to viewWidth.
     */
    private var targetWidth = 0
    private var targetHeight = 0
    private var subjectWidth = 0
    private var subjectHeight = 0
    /**
     * The size of panelLayout, recorded by cacheViewSize after layout; it is zero until then.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Index into the pattern array of onChangeBgClick; it starts at 0 even though the first
     * pattern shown is img_pattern_list.
     */
    private var backgroundIndex = 0
    /**
     * Set when an editor is opened and cleared when the editor returns without OK; while it is
     * set, onCloseClick reports RESULT_OK.
     */
    private var resultChanged = false
    private var maskView: MaskImageView? = null
    private var restorePreview: ImageView? = null
    private var shaderView: ShaderOverlayView? = null
    /**
     * Shared by reference with the adapter, so clearing or refilling this list changes what the
     * list shows after a notify.
     */
    private val shapes = mutableListOf<Shape>()

    override fun initBinding() {
        binding = EditorScreenBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        // A missing extra leaves imagePath null, which falls into the error branch below.
        if (intent != null && intent.hasExtra("arg_image_uri")) {
            imagePath = intent.getStringExtra("arg_image_uri")
        }
        // A null or empty path shows an error and finishes before anything else is created, so the
        // later code relies on imagePath, cutoutManager and segmenter being set.
        if (imagePath.isNullOrEmpty()) {
            Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // Each session writes to its own folder, filesDir/detector/<current time in milliseconds>.
        val projectDir = FileUtils.childFile(FileUtils.childFile(filesDir, "detector"), System.currentTimeMillis().toString())
        outputConfig = CutoutConfig(projectDir.path).setEnabled(true)
        cutoutManager = CutoutManager(this, outputConfig!!)
        // Must come after the outputConfig assignment, because createSegmenter reads outputConfig
        // with !!.
        segmenter = createSegmenter()

        // Deferred with post so panelLayout has been measured before prepareBitmap uses its width.
        binding.panelLayout.post { cacheViewSize(this@BgEraseActivity) }

        setupRecycler()
        binding.contrastSeekBar.setOnSeekBarChangeListener(this)
        binding.brightnessSeekBar.setOnSeekBarChangeListener(this)
        // The initial background is img_pattern_list, the last entry in the onChangeBgClick cycle.
        setBackgroundPattern(R.drawable.img_pattern_list)
        // Runs label14's click handler; getThresholdValue maps label14 to a threshold of 180.
        binding.label14.performClick()
        // Selecting the AI cut tool starts segmentation at once, so the mask view appears only
        // after onSegmentFinished has loaded the subject.
        onToolsItemClick(binding.tvAiCut)
    }

    override fun isBackPressBlocked(): Boolean {
        // Closes open panels one at a time: the brush panel first, then the tool panel, then the
        // shape list. With none open it asks whether to close the screen. Every branch returns
        // true.
        return when {
            binding.ratioLayout.visibility == View.VISIBLE -> {
                animateBrushPanel(false)
                true
            }
            binding.sizeLayout.visibility == View.VISIBLE -> {
                animateToolPanel(false)
                true
            }
            binding.filterList.visibility == View.VISIBLE -> {
                animateShapePanel(false)
                true
            }
            else -> {
                onCloseClick(binding.btnClose)
                true
            }
        }
    }

    /**
     * The result argument is not used. The subject is reloaded from cutoutManager on a new
     * single-thread executor, off the main thread.
     */
    override fun onSegmentFinished(result: Bitmap?) {
        // A fresh executor is created for each call. Calling shutdown right after execute still
        // lets the queued task run, and the thread then ends; the same pattern is used for every
        // background task below.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            prepareBitmap(this@BgEraseActivity)
        }
        executor.shutdown()
    }

    /**
     * Any failure leads to the same blocking dialog, whatever the exception or code, and the
     * dialog is shown on the main thread.
     */
    override fun onSegmentFailed(throwable: Exception?, code: Int) {
        runOnUiThread { showErrorDialog(this@BgEraseActivity) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the editor request is handled. An OK from the editor is passed on and this screen
        // closes; any other result clears resultChanged so that a later close does not report OK.
        if (requestCode == editorRequestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            } else {
                resultChanged = false
            }
        }
    }

    fun onChangeBgClick(view: View) {
        val patterns = arrayOf(
            R.drawable.img_pattern1,
            R.drawable.img_pattern_mesh,
            R.drawable.img_pattern_grid,
            R.drawable.img_pattern_list
        )
        // Cycles 0→1→2→3→0; from the initial index 0, the first tap shows img_pattern_mesh.
        backgroundIndex++
        if (backgroundIndex >= patterns.size) backgroundIndex = 0
        setBackgroundPattern(patterns[backgroundIndex])
        // leftButton shows the pattern now in use as its icon.
        binding.leftButton.setImageResource(patterns[backgroundIndex])
    }

    fun onCloseBrushSetting(view: View) {
        animateBrushPanel(false)
    }

    fun onCloseClick(view: View) {
        // RESULT_OK is recorded now and is delivered whenever the activity later finishes, even if
        // the user cancels the dialog.
        if (resultChanged) setResult(RESULT_OK)
        // adManager is asserted non-null. The confirmation dialog appears only after the ad flow
        // calls onComplete, and confirming clears the cache through ExitConfirmClick.
        adManager!!.showAd(this, object : BackPressCallback {
            override fun onComplete() {
                DialogBuilder.AlertDialogBuilder(this@BgEraseActivity)
                    .setMessage(R.string.message_confirm_cancel_design)
                    .setPositiveButton(android.R.string.ok, ExitConfirmClick(this@BgEraseActivity))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show()
            }
        })
    }

    fun onFeatherClick(view: View) {
        // Makes the tapped size the only selected child of sizeLayout; getSelectedBrushSize later
        // reads that selection on the worker thread.
        for (i in 0 until binding.sizeLayout.childCount) {
            binding.sizeLayout.getChildAt(i).isSelected = false
        }
        view.isSelected = true
        
        if (maskView == null || cutoutManager == null) {
            Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
            return
        }
        // The progress indicator stays up until showFeatherResult hides it on the main thread.
        showProgress()
        Executors.newSingleThreadExecutor().apply { execute { applyFeather(this@BgEraseActivity) }; shutdown() }
    }

    fun onFillRangClick(view: View) {
        binding.label13.isSelected = false
        binding.label14.isSelected = false
        binding.label15.isSelected = false
        view.isSelected = true
        // Takes effect at once. Before segmentation finishes maskView is null, so only the
        // selection changes, and setupMaskView reads it later.
        maskView?.setThreshold(getThresholdValue())
    }

    fun onGuideClick(view: View) {
        // mode stays -1 unless a selected effectLayout child maps to a mode. A selected label11 or
        // any other id keeps the previous value, and when several children are selected the last
        // one wins.
        var mode = -1
        for (i in 0 until binding.effectLayout.childCount) {
            if (binding.effectLayout.getChildAt(i).isSelected) {
                mode = when (binding.effectLayout.getChildAt(i).id) {
                    R.id.tv_ai_cut -> 0
                    R.id.label2 -> MaskImageView.MODE_OUTLINE
                    R.id.label3 -> 5
                    R.id.label9 -> MaskImageView.MODE_FEATHER
                    R.id.label10 -> MaskImageView.MODE_RESTORE
                    else -> mode
                }
            }
        }
        // No guide opens when no mapped tool is selected, as in crop mode.
        if (mode < 0) return
        Intent(this, GuideActivity::class.java).apply {
            putExtra("arg_mode", mode)
            startActivity(this)
        }
    }

    fun onNextClick(view: View) {
        // While the crop frame is shown, the crop result is saved; otherwise the mask view's final
        // bitmap is saved.
        if (isEraseViewVisible()) {
            submitCrop()
        } else {
            if (cutoutManager == null || maskView == null) {
                Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
                return
            }
            showProgress()
            Executors.newSingleThreadExecutor().apply { execute { saveResult(this@BgEraseActivity) }; shutdown() }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The brightness bar sets the brush radius and the contrast bar sets the feather offset,
        // on every change, including changes made in code.
        when (seekBar?.id) {
            R.id.brightness_seek_bar -> setBrushRadius(seekBar.progress)
            R.id.contrast_seek_bar -> setFeatherOffset(seekBar.progress)
        }
    }

    fun onRedoClick(view: View) {
        // Undo and redo act only on the mask view, so they do nothing while the crop frame is
        // shown.
        if (isEraseViewVisible()) return
        maskView?.redo()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Selects the tapped tool and sets each panel for it. A panel is animated only when its
     * visibility differs from what the tool needs, so an open panel does not replay its slide.
     */
    fun onToolsItemClick(view: View) {
        for (i in 0 until binding.effectLayout.childCount) {
            binding.effectLayout.getChildAt(i).isSelected = false
        }
        view.isSelected = true
        
        when (view.id) {
            R.id.tv_ai_cut -> {
                setEraseViewVisible(false)
                binding.toolsLayout.visibility = View.GONE
                if (binding.sizeLayout.visibility == View.VISIBLE) animateToolPanel(false)
                if (binding.ratioLayout.visibility == View.VISIBLE) animateBrushPanel(false)
                if (binding.filterList.visibility == View.VISIBLE) animateShapePanel(false)
                restorePreview?.visibility = View.INVISIBLE
                maskView?.setMODE(MaskImageView.MODE_ERASE)
                maskView?.invalidate()
                // Each tap runs segmentation again, and the mask view is rebuilt when
                // onSegmentFinished fires.
                startSegmentation()
            }
            // Outline mode opens the brush panel and closes the tool panel and the shape list.
            R.id.label2 -> {
                setEraseViewVisible(false)
                if (binding.sizeLayout.visibility == View.VISIBLE) animateToolPanel(false)
                binding.toolsLayout.visibility = View.GONE
                if (binding.ratioLayout.visibility != View.VISIBLE) animateBrushPanel(true)
                if (binding.filterList.visibility == View.VISIBLE) animateShapePanel(false)
                maskView?.setMODE(MaskImageView.MODE_OUTLINE)
                maskView?.invalidate()
                restorePreview?.visibility = View.INVISIBLE
            }
            // Erase with size choices opens the tool panel; this branch leaves toolsLayout as it
            // was.
            R.id.label3 -> {
                setEraseViewVisible(false)
                if (binding.sizeLayout.visibility != View.VISIBLE) animateToolPanel(true)
                if (binding.ratioLayout.visibility == View.VISIBLE) animateBrushPanel(false)
                if (binding.filterList.visibility == View.VISIBLE) animateShapePanel(false)
                maskView?.setMODE(MaskImageView.MODE_ERASE)
                maskView?.invalidate()
                restorePreview?.visibility = View.INVISIBLE
            }
            // Feather is the only branch that shows toolsLayout; it also keeps the brush panel
            // open.
            R.id.label9 -> {
                setEraseViewVisible(false)
                binding.toolsLayout.visibility = View.VISIBLE
                if (binding.sizeLayout.visibility == View.VISIBLE) animateToolPanel(false)
                if (binding.ratioLayout.visibility != View.VISIBLE) animateBrushPanel(true)
                if (binding.filterList.visibility == View.VISIBLE) animateShapePanel(false)
                maskView?.setMODE(MaskImageView.MODE_FEATHER)
                maskView?.invalidate()
                restorePreview?.visibility = View.INVISIBLE
            }
            R.id.label10 -> {
                setEraseViewVisible(false)
                binding.toolsLayout.visibility = View.GONE
                if (binding.sizeLayout.visibility == View.VISIBLE) animateToolPanel(false)
                if (binding.ratioLayout.visibility != View.VISIBLE) animateBrushPanel(true)
                if (binding.filterList.visibility == View.VISIBLE) animateShapePanel(false)
                maskView?.setMODE(MaskImageView.MODE_RESTORE)
                maskView?.invalidate()
                restorePreview?.visibility = View.INVISIBLE
            }
            // Crop mode hides the mask area and opens the shape list, whose listener reloads the
            // shapes.
            R.id.label11 -> {
                setEraseViewVisible(true)
                binding.toolsLayout.visibility = View.GONE
                if (binding.sizeLayout.visibility == View.VISIBLE) animateToolPanel(false)
                if (binding.ratioLayout.visibility == View.VISIBLE) animateBrushPanel(false)
                if (binding.filterList.visibility != View.VISIBLE) animateShapePanel(true)
                // Before the first segmentation result, restoreBitmap is null and the crop view
                // keeps its earlier content.
                restoreBitmap?.let {
                    binding.cropView.setAspectRatio(it.width.toFloat(), it.height.toFloat())
                    binding.cropView.setImage(it)
                    binding.cropView.setDefaultMask()
                }
            }
        }
    }

    fun onUndoClick(view: View) {
        if (isEraseViewVisible()) return
        maskView?.undo()
    }

    private fun isEraseViewVisible(): Boolean = binding.frameContainer.visibility == View.VISIBLE

    /**
     * frameContainer and panelLayout are never visible at the same time; INVISIBLE keeps each
     * view's space in the layout.
     */
    private fun setEraseViewVisible(visible: Boolean) {
        if (visible) {
            binding.frameContainer.visibility = View.VISIBLE
            binding.panelLayout.visibility = View.INVISIBLE
        } else {
            binding.frameContainer.visibility = View.INVISIBLE
            binding.panelLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The first selected child of sizeLayout decides the size passed to refineMask, for example
     * label4 gives 3 and label8 gives 21. No selection, or an unmapped id, gives 1.
     */
    private fun getSelectedBrushSize(): Float {
        for (i in 0 until binding.sizeLayout.childCount) {
            if (binding.sizeLayout.getChildAt(i).isSelected) {
                return when (binding.sizeLayout.getChildAt(i).id) {
                    R.id.label4 -> 3f
                    R.id.label5 -> 7f
                    R.id.label6 -> 9f
                    R.id.label7 -> 13f
                    R.id.label8 -> 21f
                    else -> 1f
                }
            }
        }
        return 1f
    }

    /**
     * The fill-range threshold for the mask view; 180 is used both for label14 and when nothing is
     * selected.
     */
    private fun getThresholdValue(): Int = when {
        binding.label13.isSelected -> 80
        binding.label14.isSelected -> 180
        binding.label15.isSelected -> 220
        else -> 180
    }

    /**
     * Called on the main thread from initMaskView after prepareBitmap has set both bitmaps;
     * restoreBitmap is asserted non-null here.
     */
    private fun setupMaskView() {
        val maskViewInstance = MaskImageView(this).apply {
            setAdjustViewBounds(true)
        }
        maskView = maskViewInstance
        restorePreview = ImageView(this).apply { setAdjustViewBounds(true) }

        // Threshold, radius and offset are taken from the current UI controls, so a rebuilt view
        // keeps the user's settings.
        maskViewInstance.setThreshold(getThresholdValue())
        maskViewInstance.setImageBitmap(sourceBitmap)
        restoreBitmap?.let(maskViewInstance::setRestoreBmpShader)
        restorePreview!!.setImageBitmap(restoreBitmap!!)
        // Starts hidden beneath the mask view.
        restorePreview!!.visibility = View.INVISIBLE

        setBrushRadius(binding.brightnessSeekBar.progress)
        setFeatherOffset(binding.contrastSeekBar.progress)
        
        maskViewInstance.setMODE(MaskImageView.MODE_ERASE)
        maskViewInstance.invalidate()
        
        // A repeated setup replaces the overlay of the previous one.
        shaderView?.let(binding.panelLayout::removeView)
        shaderView = ShaderOverlayView(this@BgEraseActivity).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            binding.panelLayout.addView(this)
        }
        maskViewInstance.setShaderView(shaderView!!)

        // The container's zoom and pan are reset and its children replaced. restorePreview is
        // added first, so it is drawn below the mask view.
        binding.imageContainer.apply {
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
            translationY = 0f
            removeAllViews()
            addView(restorePreview)
            addView(maskViewInstance)
        }
        maskViewInstance.invalidate()
        // Undo and redo counts go through runOnUiThread before they reach titleText and
        // subtitleText. Each view shows its layer number and is enabled only while its action is
        // possible.
        maskViewInstance.setUndoRedoListener(object : MaskImageView.UndoRedoListener {
            override fun onUndoStateChanged(canUndo: Boolean, layer: Int) {
                runOnUiThread {
                    binding.titleText.isEnabled = canUndo
                    binding.titleText.text = "$layer"
                }
            }

            override fun onRedoStateChanged(canRedo: Boolean, layer: Int) {
                runOnUiThread {
                    binding.subtitleText.isEnabled = canRedo
                    binding.subtitleText.text = "$layer"
                }
            }
        })
    }

    private fun setupRecycler() {
        // The adapter keeps the same list object as shapes.
        EraseShapeAdapter(this, shapes).also { adapter ->
            binding.filterList.adapter = adapter
        }
        binding.filterList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Taps outside the list range are ignored. A valid tap selects the shape, then applies its
        // local file or starts a download.
        RecyclerItemClicks
            .addTo(binding.filterList)
            .setOnItemClickListener { _, position, _ ->
                if (position < 0 || position >= shapes.size) return@setOnItemClickListener
                val shape = shapes[position]
                // Only one shape stays selected: every selected shape is cleared and redrawn
                // before the tapped one is marked, so tapping the selected shape selects it again.
                shapes.forEachIndexed { index, item ->
                    if (item.isSelected()) {
                        item.setSelected(false)
                        binding.filterList.adapter?.notifyItemChanged(index)
                    }
                }
                // A shape without a file name can be neither found locally nor downloaded.
                val shapeName = shape.shapeName()
                if (shapeName == null || shapeName.isEmpty()) {
                    Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
                    return@setOnItemClickListener
                }
                val file = File(shapeRepository.shapeDir, shapeName)
                shape.setSelected(true)
                // A file already in shapeDir is applied at once. Otherwise the item shows as
                // downloading, and its mask is applied when the download completes, provided the
                // item is still selected.
                if (file.exists()) {
                    shape.process = DownloadItem.STATE_LOCAL
                    loadShapeMask(shape)
                } else {
                    shape.process = DownloadItem.STATE_DOWNLOADING
                    Log.d("TAG", ":not found reDownload")
                    downloadShape(shape)
                }
                binding.filterList.adapter?.notifyItemChanged(position)
            }
    }

    private fun startSegmentation() {
        showProgressMessage(getString(R.string.message_detecting_subject))
        // The activity is passed as the callback, so the outcome arrives in onSegmentFinished or
        // onSegmentFailed.
        segmenter!!.startSegment(imagePath!!, this)
    }

    /**
     * Runs on a worker thread. The longer side is fitted to viewWidth, keeping the aspect. Example:
     * viewWidth 1080 and a 2000x1500 subject give scale 0.54 and a 1080x810 target; a 1500x2000
     * subject gives 810x1080.
     */
    private fun prepareBitmap(activity: BgEraseActivity) {
        // sourceBitmap first holds the full-size subject and is then replaced by its resized copy
        // below. viewWidth must already have been recorded by cacheViewSize.
        val processor = activity.cutoutManager!!
        val maskedSubject = processor.loadMaskedSubject()
        activity.sourceBitmap = maskedSubject
        // When no subject loads, no mask view is built, but the progress indicator is still
        // hidden.
        if (maskedSubject != null) {
            activity.subjectWidth = maskedSubject.width
            activity.subjectHeight = maskedSubject.height
            val scale = activity.viewWidth.toFloat() / max(activity.subjectWidth, activity.subjectHeight)
            activity.targetWidth = (activity.subjectWidth * scale).toInt()
            activity.targetHeight = (activity.subjectHeight * scale).toInt()
            activity.sourceBitmap = EraseBitmapUtils.resize(maskedSubject, activity.targetWidth, activity.targetHeight)
            // The input is scaled to the same target size so that the restore shader lines up with
            // the subject pixel for pixel.
            activity.restoreBitmap = processor.loadScaledInput(activity.targetWidth, activity.targetHeight)
            activity.runOnUiThread { initMaskView(activity) }
        }
        activity.runOnUiThread { activity.hideProgress() }
    }

    private fun initMaskView(activity: BgEraseActivity) {
        // Skips setup when the activity is already closing by the time the main thread runs this.
        if (!activity.isFinishing) activity.setupMaskView()
    }

    private fun setBackgroundPattern(resId: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(this, resId)
        drawable?.let {
            // The pattern is tiled across the preview, and the crop view gets the resource id for
            // its empty area.
            binding.previewImage.setImageDrawable(RepeatingDrawable(it, Shader.TileMode.REPEAT))
        }
        binding.cropView.setEmptyPattern(resId)
    }

    private fun loadShapes() {
        // There are two paths. When the shape JSON is stored locally, it is parsed off the main
        // thread; otherwise it is fetched first, and loadShapes runs again from onComplete through
        // reloadShapes.
        if (shapeRepository.hasShapesJson()) {
            runTaskAsync(object : LoadCallback<Any> {
                override fun doInBackground(): List<Shape> = shapeRepository.loadShapes()

                override fun onResult(result: Any) {
                    if (isFinishing) {
                        return
                    }
                    
                    hideProgress()
                    // The list is replaced in place, so the adapter's reference to it stays valid.
                    getShapeList(this@BgEraseActivity).clear()
                    // doInBackground returns List<Shape>, so the cast holds for this callback.
                    getShapeList(this@BgEraseActivity).addAll(result as Collection<Shape>)
                    binding.filterList.adapter?.notifyDataSetChanged()
                    binding.filterList.startLayoutAnimation()
                }
            })
        } else {
            shapeRepository.fetchShapes(object : EraseResourceLoader.LoadCallback {
                override fun onProgress(id: String, progress: Int) {
                }

                override fun onComplete(url: String?) {
                    if (isFinishing) {
                        return
                    }
                    
                    reloadShapes(this@BgEraseActivity)
                }

                override fun onError(url: String?, exception: Exception) {
                    if (isFinishing) {
                        return
                    }
                    
                    // On a fetch failure only the progress indicator is hidden, and the list stays
                    // as it was.
                    hideProgress()
                }
            })
        }
    }

    private fun loadShapeMask(shape: Shape) {
        // Masks are applied only while the crop frame is shown.
        if (!isEraseViewVisible()) {
            return
        }
        
        val shapeName = shape.shapeName()
        if (shapeName == null || shapeName.isEmpty()) {
            return
        }
        
        val file = File(shapeRepository.shapeDir, shapeName)
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        // The file is decoded on a one-shot worker thread, and the bitmap goes back to the main
        // thread.
        executor.execute {
            decodeShapeMask(activity, file)
        }
        executor.shutdown()
    }

    private fun decodeShapeMask(activity: BgEraseActivity, file: File) {
        val shapeBmp = CutoutManager.loadFile(activity, file)
        activity.runOnUiThread { applyShapeMask(activity, shapeBmp) }
    }

    private fun applyShapeMask(activity: BgEraseActivity, shapeBmp: Bitmap) {
        if (activity.isFinishing) {
            return
        }
        
        // Visibility is checked again because the user can switch tools while the file decodes;
        // without this, the mask would reach a hidden crop view.
        if (!activity.isEraseViewVisible()) {
            return
        }
        
        activity.binding.cropView.setMask(shapeBmp)
    }

    private fun submitCrop() {
        val cropViewInstance = binding.cropView
        // A null crop shows an error, and nothing is saved.
        val croppedBitmap = cropViewInstance.croppedBitmap ?: run {
            Toast.makeText(this, R.string.message_output_error, Toast.LENGTH_SHORT).show()
            return
        }
        // The crop source is read on the main thread; masking and saving follow on a worker
        // thread.
        showProgress()
        val activity = this
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            cropAndSave(activity, croppedBitmap)
        }
        executor.shutdown()
    }

    private fun cropAndSave(activity: BgEraseActivity, croppedSource: Bitmap) {
        val cropView = activity.binding.cropView
        val croppedBitmap: Bitmap? = cropView.cropWithMask(croppedSource)
        val processor: CutoutManager = activity.cutoutManager!!
        // The cropWithMask result is asserted non-null. cropToSubject writes into the session
        // output that the editor opens next.
        processor.cropToSubject(croppedBitmap!!)
        activity.runOnUiThread { openEditorAfterCrop(activity) }
    }

    private fun openEditorAfterCrop(activity: BgEraseActivity) {
        if (activity.isFinishing) {
            return
        }
        
        activity.hideProgress()
        // Setting resultChanged makes a later close report RESULT_OK, unless the editor comes back
        // without OK and clears it.
        activity.resultChanged = true
        val intent = Intent(activity, EditorActivity::class.java)
        intent.putExtra("arg_project", activity.cutoutManager!!.outputDir)
        activity.startActivityForResult(intent, activity.editorRequestCode)
    }

    private fun cacheViewSize(activity: BgEraseActivity) {
        // Runs from the post in setupData, once panelLayout has a measured size.
        activity.viewWidth = activity.binding.panelLayout.width
        activity.viewHeight = activity.binding.panelLayout.height
    }

    /**
     * Runs on a worker thread. With no caching id, the mask is committed, its final bitmap is
     * saved under the id that getCachingId then returns, and that bitmap is refined. Later taps
     * refine the bitmap loaded for the id, and fall back to finalBitmap when loading returns null.
     */
    private fun applyFeather(activity: BgEraseActivity) {
        val mask = activity.maskView!!
        val cachingId = mask.getCachingId()
        
        val filteredBitmap = if (cachingId.isNullOrBlank()) {
            mask.commit()
            
            val processor = activity.cutoutManager!!
            val savePath = mask.getCachingId()
            processor.saveBitmap(savePath, mask.finalBitmap)
            
            processor.refineMask(activity.getSelectedBrushSize(), mask.finalBitmap)
        } else {
            val processor = activity.cutoutManager!!
            val loadedBitmap = processor.loadBitmap(mask.getCachingId())
            
            if (loadedBitmap != null) {
                processor.refineMask(activity.getSelectedBrushSize(), loadedBitmap)
            } else {
                processor.refineMask(activity.getSelectedBrushSize(), mask.finalBitmap)
            }
        }
        
        // The refined bitmap may be null; showFeatherResult reports that case as an error.
        activity.runOnUiThread { showFeatherResult(activity, filteredBitmap) }
    }

    private fun showFeatherResult(activity: BgEraseActivity, filteredBitmap: Bitmap?) {
        if (activity.isFinishing) {
            return
        }
        
        activity.hideProgress()
        if (filteredBitmap == null) {
            Toast.makeText(activity, R.string.message_output_error, Toast.LENGTH_SHORT).show()
        } else {
            activity.maskView?.setResultBitmap(filteredBitmap)
        }
    }

    private fun saveResult(activity: BgEraseActivity) {
        // Runs on a worker thread; the mask's final bitmap becomes the saved subject before the
        // editor opens.
        val processor = activity.cutoutManager!!
        val mask = activity.maskView!!
        processor.cropToSubject(mask.finalBitmap)
        activity.runOnUiThread { openEditor(activity) }
    }

    private fun openEditor(activity: BgEraseActivity) {
        if (activity.isFinishing) {
            return
        }
        
        activity.hideProgress()
        activity.resultChanged = true
        val intent = Intent(activity, EditorActivity::class.java)
        intent.putExtra("arg_project", activity.cutoutManager!!.outputDir)
        activity.startActivityForResult(intent, activity.editorRequestCode)
    }

    private fun showErrorDialog(activity: BgEraseActivity) {
        if (activity.isFinishing) {
            return
        }
        
        activity.hideProgress()
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity
        // through ErrorDialogClick.
        DialogBuilder.AlertDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(R.string.err)
            .setMessage(R.string.message_detect_failed)
            .setPositiveButton(android.R.string.ok, ErrorDialogClick(activity))
            .create()
            .show()
    }

    private fun setBrushRadius(value: Int) {
        // The arguments give the slider range 0..100 and the radius bounds 5..80. toInt truncates
        // the mapped value toward zero.
        val radius = RangeMapper.mapRange(value.toFloat(), 0f, 100f, 5f, 80f).toInt()
        maskView?.setRadius(radius)
        maskView?.invalidate()
    }

    private fun setFeatherOffset(value: Int) {
        // Offsets lie between -100 and 100. toInt truncates toward zero, so a mapped -42.5 becomes
        // -42.
        val offset = RangeMapper.mapRange(value.toFloat(), 0f, 100f, -100f, 100f).toInt()
        maskView?.setOffset(offset)
        maskView?.invalidate()
    }

    private fun downloadShape(shape: Shape) {
        val shapeName = shape.shapeName()
        if (shapeName == null || shapeName.isEmpty()) {
            return
        }
        
        // Download results are matched to list items by URL, so every item sharing that URL is
        // updated.
        shapeRepository.downloadShapeFile(
            shape.url,
            shapeName,
            object : EraseResourceLoader.LoadCallback {
                override fun onProgress(id: String, progress: Int) {
                }

                override fun onComplete(url: String?) {
                    // Results are dropped when the activity is closing or the crop frame is
                    // hidden; the item then keeps its downloading state.
                    if (isFinishing || !isPanelActive(this@BgEraseActivity)) {
                        return
                    }
                    
                    getShapeList(this@BgEraseActivity).forEachIndexed { index, item ->
                        if (item.url == url) {
                            item.process = DownloadItem.STATE_LOCAL
                            binding.filterList.adapter?.notifyItemChanged(index)
                            // Only an item that is still selected is applied as the crop mask.
                            if (item.isSelected()) {
                                applyShape(this@BgEraseActivity, item)
                            }
                        }
                    }
                }

                override fun onError(url: String?, exception: Exception) {
                    if (isFinishing || !isPanelActive(this@BgEraseActivity)) {
                        return
                    }
                    
                    getShapeList(this@BgEraseActivity).forEachIndexed { index, item ->
                        if (item.url == url) {
                            // A failure returns the item to idle, so its download icon shows
                            // without the spinner.
                            item.process = DownloadItem.STATE_IDLE
                            binding.filterList.adapter?.notifyItemChanged(index)
                        }
                    }
                }
            })
    }

    private fun animateBrushPanel(show: Boolean) {
        // All three panel animations work the same way: slide in to show, slide out to hide. A
        // listener sets the panel visible when a show starts and gone when a hide ends.
        val animation: Animation = if (show) {
            AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_login)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        }
        animation.setAnimationListener(BrushPanelAnimListener(show, this))
        binding.ratioLayout.startAnimation(animation)
    }

    private fun animateToolPanel(show: Boolean) {
        val animation: Animation = if (show) {
            AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_login)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        }
        animation.setAnimationListener(ToolPanelAnimListener(show, this))
        binding.sizeLayout.startAnimation(animation)
    }

    private fun animateShapePanel(show: Boolean) {
        val animation: Animation = if (show) {
            AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_login)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        }
        animation.setAnimationListener(ShapePanelAnimListener(show, this))
        binding.filterList.startAnimation(animation)
    }

    fun createSegmenter(): Segmenter {
        // A missing remote config key reads as 0.0, which selects GraphCutSegmenter; any positive
        // value selects CroppedGraphCutSegmenter. Both write into the session output directory.
        return if (FirebaseRemoteConfig.getInstance().getDouble("bgerase_segment_type") <= 0.0) {
            Log.d(tag, ": MlSegment")
            GraphCutSegmenter(this, outputConfig!!.outPutDir)
        } else {
            Log.d(tag, ": SmartSegment")
            CroppedGraphCutSegmenter(this, outputConfig!!.outPutDir)
        }
    }

    /**
     * These accessors let the listener classes in this package reach the activity's private
     * shapes, visibility check and loaders.
     */
    companion object {
        internal fun getShapeList(activity: BgEraseActivity): MutableList<Shape> = activity.shapes

        internal fun isPanelActive(activity: BgEraseActivity): Boolean = activity.isEraseViewVisible()

        internal fun reloadShapes(activity: BgEraseActivity) {
            activity.loadShapes()
        }

        internal fun applyShape(activity: BgEraseActivity, shape: Shape) {
            activity.loadShapeMask(shape)
        }
    }

    /**
     * Binds each Shape to a thumbnail, with overlays for its download and selection state.
     */
    private class EraseShapeAdapter(context: Context, private val list: List<Shape>) :
        BaseRecyclerAdapter<EraseShapeAdapter.ShapeViewHolder>(context) {

        override fun onBindViewHolder(holder: ShapeViewHolder, position: Int) {
            holder.bind(context, list[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeViewHolder {
            val view = inflater.inflate(R.layout.item_bg_color, parent, false)
            return ShapeViewHolder(view)
        }

        override fun getItemCount(): Int = list.size

        class ShapeViewHolder(view: View) : BaseViewHolder(view) {
            private var thumbImage: ImageView = view.findViewById(R.id.imageView4)
            private var selectedIcon: ImageView = view.findViewById(R.id.imageView3)
            private var progressView: View = view.findViewById(R.id.progressBar)
            private var downloadIcon: View = view.findViewById(R.id.imageView2)

            fun bind(context: Context, item: Shape) {
                // The thumbnail is loaded from the Firebase Storage reference for the shape URL,
                // with a placeholder shown until it loads.
                ImageLoader.with(context)
                    .load(FirebaseStorage.getInstance().getReferenceFromUrl(item.url))
                    .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_placeholder))
                    .into(thumbImage)
                // Reset on every bind because holders are reused; only a local, selected shape
                // shows the selected icon.
                selectedIcon.visibility = View.GONE
                // Thumbnail overlays reflect the shape's download state
                when (item.state()) {
                    DownloadItem.STATE_LOCAL -> {
                        if (item.isSelected()) {
                            selectedIcon.visibility = View.VISIBLE
                        }
                        downloadIcon.visibility = View.GONE
                        progressView.visibility = View.GONE
                    }
                    DownloadItem.STATE_IDLE -> {
                        downloadIcon.visibility = View.VISIBLE
                        // INVISIBLE rather than GONE keeps the spinner's space in the item layout.
                        progressView.visibility = View.INVISIBLE
                    }
                    DownloadItem.STATE_DOWNLOADING -> {
                        downloadIcon.visibility = View.VISIBLE
                        progressView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
