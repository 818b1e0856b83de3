/*
 * Edits one text sticker. A TextFormat model holds every setting, the controls write into it, and
 * the preview view tvText is redrawn from it. Every change follows the same path: a listener calls
 * an apply method, which stores the value in textFormat and then calls an update method that
 * pushes that part of the format onto tvText; refreshAll runs all the update methods at once. The
 * selected tab decides what the shared color list and value seek bar change, and each tab click
 * first loads the controls from the format. Fonts come from the presenter's resourceLoader and are
 * downloaded on demand into its font directory. The result reaches the host EditorPresenter only
 * through addTextSticker when the sticker tab is tapped.
 */
package app.sticker.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import android.animation.AnimatorListenerAdapter
import app.ui.base.BaseFragment
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import app.styles.ImageLoader
import app.styles.LoadCallback
import app.ui.binding.SearchToolbarBinding
import dialog.DialogBuilder.AlertDialogBuilder
import dialog.DialogBuilder.DialogClickListener
import app.editor.EditorPresenter
import app.util.RecyclerItemClicks
import app.util.ScreenUtils
import judi.com.kottlinbase.R

import java.io.File

import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.model.TextFont
import judi.com.kottlinbase.model.TextFormat
import judi.com.kottlinbase.ui.erase.EraseResourceLoader
import judi.com.kottlinbase.ui.view.ColorListView

/**
 * The fragment is its own listener for the top buttons, the text field, the text size seek bar,
 * font grid clicks and color picks, and setupViews registers it for each of them.
 */
class TextEditorFragment : BaseFragment<SearchToolbarBinding>(), View.OnClickListener, TextWatcher, SeekBar.OnSeekBarChangeListener, RecyclerItemClicks.OnItemClickListener, ColorListView.OnColorSelectedListener {

    /**
     * Null only until setupViews runs, which either copies an existing format or creates a new
     * one; every later method assumes it is set and uses !!.
     */
    private var textFormat: TextFormat? = null
    private val tag = "TextEditor"

    /**
     * Tab codes shared by getSelectedTab, onColorSelected and showTabPanel; getSelectedTab returns
     * 0 when no tab is selected.
     */
    private val textTab = 1
    private val borderTab = 2
    private val backgroundTab = 3
    private val shadowTab = 4
    private val spacingTab = 5

    /**
     * Backing list of FontAdapter, shared by reference. loadFonts refills it in place, and the
     * click and download callbacks change its items' isSelected and process before notifying the
     * adapter.
     */
    private val fontList: MutableList<TextFont> = mutableListOf()

    override fun initViews(parent: ViewGroup?, attachToRoot: Boolean) {
        binding = SearchToolbarBinding.inflate(layoutInflater, parent, false)
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // A textId that is absent, null or empty falls through to creating a new format.
        // newInstance(null) stores a null string, so it also ends up here.
        if (arguments?.containsKey(ARG_TEXT_ID) == true) {
            val textId = arguments?.getString(ARG_TEXT_ID)
            if (!textId.isNullOrEmpty()) {
                // The editor works on a copy, so closing without saving leaves the sticker's format as it was.
                textFormat = (host as EditorPresenter?)?.findTextFormat(textId)?.copy()
            }
        }
        val create = textFormat == null
        if (create) { //create new
            // The new id is TEXT_ followed by the current time in milliseconds.
            val id = "TEXT_${System.currentTimeMillis()}"
            val defaultText = getString(R.string.default_text)
            textFormat = TextFormat(id, defaultText)
        }
        with(binding!!) {
            button2.setOnClickListener(this@TextEditorFragment)
            button1.setOnClickListener(this@TextEditorFragment)
            button5.setOnClickListener(this@TextEditorFragment)
            button3.setOnClickListener(this@TextEditorFragment)
            button4.setOnClickListener(this@TextEditorFragment)
            edt.isLongClickable = false
            val format = textFormat!!
            // The text is set before addTextChangedListener below, so filling the field here does
            // not run afterTextChanged and write back into the format.
            edt.setText(format.text.toCharArray(), 0, format.text.length)
            tvText.text = format.fixClipText()

            edt.addTextChangedListener(this@TextEditorFragment)
            verticalSeekBar.setOnSeekBarChangeListener(this@TextEditorFragment)

            val recyclerView = recyclerviewFont
            recyclerView.adapter = FontAdapter(requireContext(), fontList)
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
            RecyclerItemClicks.addTo(recyclerView).setOnItemClickListener(this@TextEditorFragment)
            edt.setOnFocusChangeListener { v, hasFocus -> this@TextEditorFragment.onFocusChanged(v, hasFocus) }
            includedBinding.colorList.listener = this@TextEditorFragment

            bindListeners()
            updateTextSize()
            // Font, style, border, shadow, spacing, background, color and gravity are applied only
            // through ScreenUtils.afterLayout on tvText, while the text size above is set right
            // away.
            ScreenUtils.afterLayout(tvText) {
                refreshAll()
            }
            // Existing text opens on button4's panel and new text on button5's. performClick goes
            // through onClick, which picks the panel by the view's id.
            if (!create) {
                binding!!.button4.performClick()
            } else {
                binding!!.button5.performClick()
            }
        }
    }

    private fun bindListeners() {
        val tabClickListener = View.OnClickListener { v ->
            onTabClick(v)
        }
        (0 until with(binding!!.includedBinding) { tabLayout.childCount }).forEach { index ->
            binding!!.includedBinding.tabLayout.getChildAt(index).setOnClickListener(tabClickListener)
        }

        // One listener serves all panel seek bars and branches on the seek bar's id. It acts only
        // when fromUser is true, so the sync methods that set progress from the format do not
        // write those values back into it.
        val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar != null && fromUser) {
                    when (seekBar.id) {
                        R.id.valueSeekBar -> {
                            with(binding!!.includedBinding) {
                                textView.text = valueSeekBar.progress.toString()
                                // valueSeekBar is shared: its progress means background opacity,
                                // border weight or text opacity depending on the selected tab, and
                                // it is ignored on the shadow and spacing tabs.
                                val tab = getSelectedTab()
                                if (tab == this@TextEditorFragment.backgroundTab) {
                                    setBackgroundOpacity(seekBar.progress)
                                } else if (tab == this@TextEditorFragment.borderTab) {
                                    applyBorderWeight(seekBar.progress)
                                } else if (tab == this@TextEditorFragment.textTab) {
                                    applyTextOpacity(seekBar.progress)
                                }
                            }
                        }
                        R.id.letterSpacingSeekBar -> {
                            applySpacing(progress = seekBar.progress)
                        }
                        R.id.lineSpacingSeekBar -> {
                            applyLineSpacing(progress = seekBar.progress)
                        }
                        R.id.shadowBlurSeekBar -> {
                            applyShadowBlur(progress = seekBar.progress)
                        }
                        R.id.shadowOpacitySeekBar -> {
                            applyShadowOpacity(seekBar.progress)
                        }
                        // Both offsets are always passed together, read from the two bars, so
                        // moving one bar keeps the other's current value.
                        R.id.shadowDxSeekBar, R.id.shadowDySeekBar -> {
                            with(binding!!.includedBinding) {
                                applyShadowTranslate(progressX = shadowDxSeekBar.progress, progressY = shadowDySeekBar.progress)
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        }
        binding!!.includedBinding.valueSeekBar.setOnSeekBarChangeListener(seekBarListener)
        binding!!.includedBinding.letterSpacingSeekBar.setOnSeekBarChangeListener(seekBarListener)
        binding!!.includedBinding.lineSpacingSeekBar.setOnSeekBarChangeListener(seekBarListener)
        with(binding!!.includedBinding) {
            shadowOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener)
            shadowDxSeekBar.setOnSeekBarChangeListener(seekBarListener)
            shadowDySeekBar.setOnSeekBarChangeListener(seekBarListener)
            shadowBlurSeekBar.setOnSeekBarChangeListener(seekBarListener)
        }


        val styleClickListener = View.OnClickListener { v ->
            onStyleClick(v)
        }
        with(binding!!.includedBinding) {
            boldButton.setOnClickListener(styleClickListener)
            underlineButton.setOnClickListener(styleClickListener)
            italicButton.setOnClickListener(styleClickListener)
        }

        val alignClickListener = View.OnClickListener { v ->
            onAlignClick(v)
        }
        with(binding!!.includedBinding) {
            alignCenterButton.setOnClickListener(alignClickListener)
            alignLeftButton.setOnClickListener(alignClickListener)
            alignRightButton.setOnClickListener(alignClickListener)
        }
    }


    /**
     * Clears the selection on every tab child, so only the clicked view stays selected. It then
     * shows that tab's panel and loads the panel's controls from the format. The ids map as
     * follows: shapeTab to background, bucketTab to border, addTab to text, eraseTab to shadow and
     * spacingTab to spacing.
     */
    private fun onTabClick(view: View) {
        (0 until with(binding!!.includedBinding) { tabLayout.childCount }).forEach { index ->
            binding!!.includedBinding.tabLayout.getChildAt(index).isSelected = false
        }
        view.isSelected = true
        val included = binding!!.includedBinding
        when (view.id) {
            R.id.shapeTab -> {
                showTabPanel(backgroundTab)
                // The background, border and shadow tabs offer a transparent color; the text tab
                // removes that item again.
                included.colorList.addTransparentItem()
                syncBackgroundControls()
            }
            R.id.bucketTab -> {
                showTabPanel(borderTab)
                included.colorList.addTransparentItem()
                syncBorderControls()
            }
            R.id.addTab -> {
                showTabPanel(textTab)
                included.colorList.removeTransparentItem()
                syncTextControls()
            }
            R.id.eraseTab -> {
                showTabPanel(shadowTab)
                included.colorList.addTransparentItem()
                syncShadowControls()
            }
            R.id.spacingTab -> {
                showTabPanel(spacingTab)
                // syncToolbarState sets the style and alignment buttons as well as the two spacing
                // bars.
                syncToolbarState()
            }
        }
    }

    private fun onStyleClick(view: View) {
        // The clicked button toggles, then the style is rebuilt from all three buttons rather than
        // from the one clicked. For example, with bold and italic selected the style is NORMAL or
        // BOLD or ITALIC.
        view.isSelected = !view.isSelected
        // Style flags are combined bitwise
        val normal = TextFormat.NORMAL
        with(binding!!.includedBinding) {
            val withBold = if (boldButton.isSelected) normal or TextFormat.BOLD else normal
            val withUnderline = if (underlineButton.isSelected) withBold or TextFormat.UNDERLINE else withBold
            val style = if (italicButton.isSelected) withUnderline or TextFormat.ITALIC else withUnderline
            applyTextStyle(style)
        }
    }

    private fun onAlignClick(view: View) {
        with(binding!!.includedBinding) {
            alignRightButton.isSelected = false
            alignCenterButton.isSelected = false
            alignLeftButton.isSelected = false
        }
        // After all three are cleared, only the clicked button is selected. Right is checked last
        // and wins, left comes next, and anything else gives CENTER; tapping alignLeftButton
        // yields LEFT.
        view.isSelected = true
        val center = TextFormat.CENTER
        with(binding!!.includedBinding) {
            val leftOrCenter = if (alignLeftButton.isSelected) TextFormat.LEFT else center
            val align = if (alignRightButton.isSelected) TextFormat.RIGHT else leftOrCenter
            applyTextAlign(align)
        }
    }

    /**
     * The color list is read off the UI thread each time the format tab opens. onResult drops it,
     * before touching binding, if the fragment is no longer added.
     */
    private fun loadColors() {
        runTaskAsync(object : LoadCallback<List<GraColor>> {
            override fun doInBackground(): List<GraColor> {
                val eraseLoader = (host as EditorPresenter).resourceLoader
                return eraseLoader.defaultColors
            }

            override fun onResult(result: List<GraColor>) {
                if (isAdded.not()) return
                binding!!.includedBinding.colorList.setColorList(result)
            }
        })
    }

    /**
     * Shows progress, then takes one of two paths. If a fonts JSON is present, the list is parsed
     * in the background and replaces fontList in place. If not, fetchFonts runs first, and its
     * completion calls loadFonts again on the UI thread, which then takes the first path. Progress
     * is hidden in onResult or onError, each only while the fragment is added.
     */
    private fun loadFonts() {
        if (host == null) return
        this.showProgress()
        val presenter = (host as EditorPresenter)
        val eraseLoader = presenter.resourceLoader
        if (eraseLoader.hasFontsJson()) {
            runTaskAsync(object : LoadCallback<List<TextFont>> {
                override fun doInBackground(): List<TextFont> {
                    val eraseLoader = (host as EditorPresenter).resourceLoader
                    return eraseLoader.loadFonts()
                }

                override fun onResult(result: List<TextFont>) {
                    if (isAdded.not()) return
                    hideProgress()
                    // The list is cleared and refilled rather than reassigned because FontAdapter
                    // holds this same list object.
                    fontList.clear()
                    fontList.addAll(result)
                    val adapter = binding!!.recyclerviewFont.adapter
                    adapter?.notifyDataSetChanged()
                    this@TextEditorFragment.binding!!.recyclerviewFont.startLayoutAnimation()
                }
            })
        } else {
            eraseLoader.fetchFonts(object : EraseResourceLoader.LoadCallback {
                override fun onComplete(id: String?) {
                    activity?.runOnUiThread {
                        if (isAdded.not()) return@runOnUiThread
                        loadFonts()
                    }
                }

                override fun onProgress(id: String, percent: Int) {

                }

                override fun onError(id: String?, e: Exception) {
                    if (isAdded.not()) return
                    hideProgress()
                }
            })
        }
    }

    override fun getLoadingView(): View {
        return binding!!.progressBar
    }

    private class FontAdapter(context: Context, private val items: List<TextFont>) : BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {

        /**
         * Row height for the five-column grid: screen width minus 56 dp, split five ways. If
         * dpToPx(56) gives 168 on a 1080 px wide screen, each row is (1080 - 168) / 5 = 182 px.
         */
        private var itemSize: Int = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 56)) / 5

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as FontViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
            val view = inflater.inflate(R.layout.item_font, parent, false)
            return FontViewHolder(view, itemSize)
        }

        fun bindItem(holder: FontViewHolder, position: Int) {
            holder.bind(context, items[position])
        }

        class FontViewHolder(itemView: View, height: Int) : BaseViewHolder(itemView) {
            private val thumbImage: ImageView = itemView.findViewById(R.id.thumbImage)
            private val checkImage: ImageView = itemView.findViewById(R.id.checkImage)
            private val progressView: View = itemView.findViewById(R.id.progressView)
            private val downloadIcon: View = itemView.findViewById(R.id.downloadIcon)

            init {
                // Only the height is fixed here; the width comes from the grid's column size.
                itemView.layoutParams.height = height
            }

            fun bind(context: Context, item: TextFont) {
                // item.thumb is read as a Firebase Storage URL, and the placeholder shows until
                // the thumbnail loads.
                ImageLoader.with(context).load(FirebaseStorage.getInstance().getReferenceFromUrl(item.thumb)).apply(RequestOptions().placeholder(R.drawable.download_background)).into(thumbImage)
                // Hidden first because holders are recycled; it reappears only for a local font
                // that is selected. An idle font shows the download icon with progress invisible,
                // and a downloading font shows both.
                checkImage.visibility = View.GONE
                if (item.state() == DownloadItem.STATE_LOCAL) {
                    if (item.isSelected) {
                        checkImage.visibility = View.VISIBLE
                    }
                    downloadIcon.visibility = View.GONE
                    progressView.visibility = View.GONE
                } else if (item.state() == DownloadItem.STATE_IDLE) {
                    downloadIcon.visibility = View.VISIBLE
                    progressView.visibility = View.INVISIBLE
                } else if (item.state() == DownloadItem.STATE_DOWNLOADING) {
                    downloadIcon.visibility = View.VISIBLE
                    progressView.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Applies textFormat.font only when that path is an existing file; otherwise tvText keeps its
     * current typeface. refreshAll calls this before updateTextStyle, which builds on the typeface
     * set here.
     */
    fun updateFont() {
        val fontPath = textFormat!!.font
        val fontFile = File(fontPath)
        if (fontFile.exists()) {
            textFormat?.font = fontFile.path
            val typeface = Typeface.createFromFile(fontFile)
            binding!!.tvText.setTypeface(typeface)
        }
    }


    /**
     * Downloads the font file named by fontName from font.thumb, and does nothing without a
     * presenter, a resourceLoader or a file name. The callbacks find the matching entry by
     * comparing its thumb to the returned id.
     */
    private fun downloadFont(font: TextFont) {
        val presenter = host as EditorPresenter?
        if (presenter != null && presenter.resourceLoader != null) {
            val fileName = font.fontName()
            if (!fileName.isNullOrEmpty()) {
                presenter.resourceLoader.downloadFontFile(font.thumb, fileName, object : EraseResourceLoader.LoadCallback {
                    override fun onComplete(id: String?) {
                        if (isAdded.not()) return
                        fontList.forEachIndexed { index, i ->
                            if (i.thumb == id) {
                                i.process = DownloadItem.STATE_LOCAL
                                val adapter = binding!!.recyclerviewFont.adapter
                                adapter?.notifyItemChanged(index)
                                // The font is applied only if it is still the selected one, so a
                                // font the user has moved away from finishes downloading without
                                // changing the text.
                                if (i.isSelected) {
                                    applyFont(i)
                                }
                            }
                        }
                    }

                    override fun onProgress(id: String, percent: Int) {

                    }

                    override fun onError(id: String?, e: Exception) {
                        if (isAdded.not()) return
                        Toast.makeText(context, R.string.failed_to_download_font, Toast.LENGTH_SHORT).show()
                        // A failed download sets the entry back to idle, so its download icon
                        // shows without progress and it can be tapped again.
                        fontList.forEachIndexed { index, i ->
                            if (i.thumb == id) {
                                i.process = DownloadItem.STATE_IDLE
                                val adapter = binding!!.recyclerviewFont.adapter
                                adapter?.notifyItemChanged(index)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onItemClick(parent: RecyclerView?, position: Int, view: View?) {
        // Out-of-range positions are ignored. Any previously selected font is deselected and
        // redrawn. The tapped font is then marked selected before its file is checked, so a font
        // that is still downloading is applied when the download completes.
        if (position in 0 until fontList.size) {
            val font = fontList[position]
            fontList.forEachIndexed { index, i ->
                if (i.isSelected) {
                    i.isSelected = false
                    binding!!.recyclerviewFont.adapter?.notifyItemChanged(index)
                }
            }

            val name = font.fontName()
            // An entry with no file name leaves every font deselected and only shows the failure
            // toast.
            if (!name.isNullOrEmpty()) {
                val fontDir = (host as EditorPresenter).resourceLoader.fontDir
                val fontFile = File(fontDir, name)
                font.isSelected = true
                // A font already in the font directory is applied at once. Otherwise it is marked
                // downloading, and the redraw below shows its progress view.
                if (fontFile.exists()) {
                    font.process = DownloadItem.STATE_LOCAL
                    applyFont(font)
                } else {
                    font.process = DownloadItem.STATE_DOWNLOADING
                    Log.d("TAG", ":not found reDownload")
                    downloadFont(font)
                }
                binding!!.recyclerviewFont.adapter?.notifyItemChanged(position)
            } else {
                Toast.makeText(requireContext(), R.string.failed_to_download_font, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // The active top button is tinted with this color and the other two are tinted white.
        val primaryColor = Color.parseColor("#0984FF")
        with(binding!!) {
            when (v.id) {
                // Closes without adding anything, so the edited copy is dropped.
                R.id.dismisView -> {
                    hideKeyboard()
                    (host as EditorPresenter?)?.close()
                }
                R.id.stickerTab -> {
                    hideKeyboard()
                    ((host as EditorPresenter?)?.addTextSticker(tvText.toBitmap(), textFormat!!))
                    (host as EditorPresenter?)?.close()
                }
                R.id.fontTab -> {
                    button4.setColorFilter(Color.WHITE)
                    button3.setColorFilter(primaryColor)
                    button5.setColorFilter(Color.WHITE)
                    hideKeyboard()
                    // The format panel fades out at once and the font grid fades in after 100 ms;
                    // fonts are reloaded on every visit to this tab.
                    animateFade(includedBinding.containerTextFormat, false, 0)
                    animateFade(recyclerviewFont, true, 100)
                    loadFonts()
                }
                R.id.formatTab -> {
                    button4.setColorFilter(primaryColor)
                    button3.setColorFilter(Color.WHITE)
                    button5.setColorFilter(Color.WHITE)
                    hideKeyboard()
                    animateFade(binding!!.recyclerviewFont, false, 0)
                    animateFade(includedBinding.containerTextFormat, true, 100)
                    loadColors()
                    // When no tab view reports selected, the text tab is clicked so the panel
                    // starts with a selection.
                    if (getSelectedTab() == 0) {
                        includedBinding.textTab.performClick()
                    }
                }
                R.id.writeTab -> {
                    button4.setColorFilter(Color.WHITE)
                    button3.setColorFilter(Color.WHITE)
                    button5.setColorFilter(primaryColor)
                    showKeyboard(binding!!.edt)
                }
            }
        }
    }

    /**
     * Only verticalSeekBar registers this fragment directly. Its progress sets the text size and
     * is echoed in textView.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            with(binding!!) {
                textView.text = verticalSeekBar.progress.toString()
                applyTextSize(verticalSeekBar.progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs on every edit: the whole field becomes the format's text, the preview shows fixClipText
     * of it, and the fill color is set again on tvText.
     */
    override fun afterTextChanged(s: Editable?) {
        textFormat!!.text = binding!!.edt.text.toString()
        binding!!.tvText.text = textFormat!!.fixClipText()
        updateTextColor()
    }

    /**
     * Always reports the back press as handled and asks the user first. OK closes without saving,
     * and Cancel keeps the editor open.
     */
    override fun isBackPressBlocked(): Boolean {
        AlertDialogBuilder(requireContext()).setMessage(R.string.drop_my_text).setPositiveButton(android.R.string.ok, object : DialogClickListener {
            override fun onClick(v: View) {
                (host as EditorPresenter?)?.close()
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show()
        return true
    }

    private fun onFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Moves the cursor to the end whenever the field gains focus.
            val length = binding!!.edt.text.length
            binding!!.edt.setSelection(length)
        }
    }


    /**
     * Checks the tab views in a fixed order and returns the code of the first one selected, or 0
     * when none is.
     */
    private fun getSelectedTab(): Int {
        with(binding!!.includedBinding) {
            if (spacingTab.isSelected) {
                return this@TextEditorFragment.spacingTab
            }
            if (textTab.isSelected) {
                return this@TextEditorFragment.textTab
            }
            if (backgroundTab.isSelected) {
                return this@TextEditorFragment.backgroundTab
            }
            if (borderTab.isSelected) {
                return this@TextEditorFragment.borderTab
            }
            if (this.shadowTab.isSelected) {
                return this@TextEditorFragment.shadowTab
            }
        }
        return 0
    }

    /**
     * The order matters: updateFont must run before updateTextStyle, because the style is derived
     * from tvText's current typeface.
     */
    private fun refreshAll() {
        updateFont()
        updateTextStyle()
        updateBorder()
        updateShadow()
        updateSpacing()
        updateBackground()
        updateTextColor()
        updateGravity()
    }

    private fun updateShadow() {
        with(binding!!.tvText) {
            setShadow(textFormat!!.shadowColor, textFormat!!.shadowX, textFormat!!.shadowY, textFormat!!.shadowBlur)
        }
    }

    private fun updateBorder() {
        with(binding!!.tvText) {
            setStrokeColor(textFormat!!.borderColor)
            setStrokeWidth(textFormat!!.borderWeight)
            invalidate()
        }
    }

    private fun updateTextStyle() {
        with(binding!!.tvText) {
            val format = textFormat!!
            val style = if (format.isBold && format.isItalic) {
                Typeface.BOLD_ITALIC
            } else if (format.isItalic) {
                Typeface.ITALIC
            } else if (format.isBold) {
                Typeface.BOLD
            } else {
                Typeface.NORMAL
            }
            // Typeface.create keeps the current family and changes only the style, so the font
            // chosen earlier survives. For example, bold plus italic gives BOLD_ITALIC on that
            // same family.
            typeface = Typeface.create(typeface, style)
            // The underline bit is set with or, and cleared with xor only when it is present,
            // because xor on a clear bit would set it instead.
            if (textFormat!!.isUnderLine) {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else if ((paintFlags and Paint.UNDERLINE_TEXT_FLAG) > 0) {
                paintFlags = paintFlags xor Paint.UNDERLINE_TEXT_FLAG
            }
            invalidate()
        }
    }

    private fun updateBackground() {
        with(binding!!.tvText) {
            applyColorBackground(textFormat!!.background)
        }
    }

    private fun updateSpacing() {
        with(binding!!.tvText) {
            letterSpacing = textFormat!!.spacing
            // No extra pixels are added; lineSpacing acts purely as the multiplier on line height.
            setLineSpacing(0.0f, textFormat!!.lineSpacing)
            invalidate()
        }
    }

    private fun updateTextColor() {
        with(binding!!.tvText) {
            setFillColor(textFormat!!.textColor)
        }
    }

    private fun updateTextSize() {
        with(binding!!.tvText) {
            val format = textFormat
            setTextSize(format!!.textSize)
        }
    }

    /**
     * Text, border and background show panelFirst, shadow shows panelSecond, and spacing hides the
     * color list and shows panelThird and extraPanel. A tab code outside these five leaves
     * visibility unchanged.
     */
    private fun showTabPanel(tab: Int) {
        with(binding!!.includedBinding) {
            if (tab == this@TextEditorFragment.textTab) {
                colorList.visibility = View.VISIBLE
                panelFirst.visibility = View.VISIBLE
                panelSecond.visibility = View.GONE
                extraPanel.visibility = View.GONE
                panelThird.visibility = View.GONE
                extraPanel.visibility = View.GONE
                iconView.setImageResource(R.drawable.text_color)
            } else if (tab == this@TextEditorFragment.borderTab) {
                colorList.visibility = View.VISIBLE
                panelFirst.visibility = View.VISIBLE
                panelSecond.visibility = View.GONE
                panelThird.visibility = View.GONE
                extraPanel.visibility = View.GONE
                iconView.setImageResource(R.drawable.ic_border)
            } else if (tab == this@TextEditorFragment.backgroundTab) {
                colorList.visibility = View.VISIBLE
                panelFirst.visibility = View.VISIBLE
                panelSecond.visibility = View.GONE
                extraPanel.visibility = View.GONE
                panelThird.visibility = View.GONE
                extraPanel.visibility = View.GONE
                iconView.setImageResource(R.drawable.text_color)
            } else if (tab == this@TextEditorFragment.shadowTab) {
                colorList.visibility = View.VISIBLE
                panelFirst.visibility = View.GONE
                panelSecond.visibility = View.VISIBLE
                extraPanel.visibility = View.GONE
                panelThird.visibility = View.GONE
                extraPanel.visibility = View.GONE
                iconView.setImageResource(0)
            } else if (tab == this@TextEditorFragment.spacingTab) {
                colorList.visibility = View.GONE
                panelFirst.visibility = View.GONE
                panelSecond.visibility = View.GONE
                extraPanel.visibility = View.GONE
                panelThird.visibility = View.VISIBLE
                extraPanel.visibility = View.VISIBLE
                iconView.setImageResource(0)
            }
        }
    }

    /**
     * Routes a picked color by the selected tab. On the spacing tab, or with no tab selected, the
     * pick is ignored.
     */
    override fun onColorSelected(color: GraColor) {
        when (getSelectedTab()) {
            textTab -> applyTextColor(color)
            borderTab -> applyBorderColor(color)
            backgroundTab -> applyBackgroundColor(color)
            shadowTab -> applyShadowColor(color)
        }
    }

    /**
     * Exactly one alignment button ends up selected when textAlign is CENTER, LEFT or RIGHT, and
     * none for any other value.
     */
    private fun syncToolbarState() {
        with(binding!!.includedBinding) {
            val format = textFormat!!
            boldButton.isSelected = format.isBold
            underlineButton.isSelected = format.isUnderLine
            italicButton.isSelected = format.isItalic
            alignCenterButton.isSelected = false
            alignLeftButton.isSelected = false
            alignRightButton.isSelected = false
            if (format.textAlign == TextFormat.CENTER) {
                alignCenterButton.isSelected = true
            } else if (format.textAlign == TextFormat.LEFT) {
                alignLeftButton.isSelected = true
            } else if (format.textAlign == TextFormat.RIGHT) {
                alignRightButton.isSelected = true
            }
            // Setting progress in code does not reach the shared seek bar listener's apply calls,
            // because that listener requires fromUser.
            letterSpacingSeekBar.progress = format.normalSpacing()
            lineSpacingSeekBar.progress = format.normalLineSpacing()
        }
    }

    private fun syncBackgroundControls() {
        with(binding!!.includedBinding) {
            // The color list is matched by the color's name, and valueSeekBar is reused here for
            // background opacity.
            colorList.selectByName(textFormat!!.background.name)
            valueSeekBar.progress = textFormat!!.normalBgOpacity()
        }
    }

    private fun syncBorderControls() {
        with(binding!!.includedBinding) {
            colorList.selectByName(textFormat!!.borderColor.name)
            valueSeekBar.progress = textFormat!!.normalBorderWeight()
        }
    }

    private fun syncShadowControls() {
        with(binding!!.includedBinding) {
            val format = textFormat!!
            colorList.selectByName(format.shadowColor.name)
            shadowOpacitySeekBar.progress = format.normalShadowOpacity()
            shadowBlurSeekBar.progress = format.normalShadowBlur()
            val xy = format.normalShadowTranslate()
            shadowDxSeekBar.progress = xy[0]
            shadowDySeekBar.progress = xy[1]
        }
    }

    private fun syncTextControls() {
        with(binding!!.includedBinding) {
            colorList.selectByName(textFormat!!.textColor.name)
            valueSeekBar.progress = textFormat!!.normalTextOpacity()
        }
    }

    private fun applyTextStyle(style: Int) {
        textFormat?.textStyle = style
        updateTextStyle()
    }

    private fun setBackgroundOpacity(opacity: Int) {
        textFormat?.bgOpacity(opacity)
        updateBackground()
    }

    private fun applyBackgroundColor(color: GraColor) {
        // With no background color yet, opacity is raised to 100 on both the bar and the format.
        // The bar is set in code, so the listener would not update the format on its own.
        if (textFormat!!.background.isNone()) {
            binding!!.includedBinding.valueSeekBar.progress = 100
            textFormat!!.bgOpacity(100)
        }
        textFormat?.bgColor(color)
        updateBackground()
    }

    private fun applyShadowOpacity(opacity: Int) {
        textFormat?.shadowOpacity(opacity)
        updateShadow()
    }

    private fun applyShadowTranslate(progressX: Int, progressY: Int) {
        textFormat?.shadowTranslate(progressX, progressY)
        updateShadow()
    }

    private fun applyShadowBlur(progress: Int) {
        textFormat?.shadowBlur(progress)
        updateShadow()
    }

    private fun applySpacing(progress: Int) {
        textFormat?.spacing(progress)
        updateSpacing()
    }


    private fun applyShadowColor(color: GraColor) {
        // A first shadow color starts from opacity 100, blur 100 and offsets 50 and 70, written to
        // the bars and to the format alike.
        if (textFormat!!.shadowColor.isNone()) {
            with(binding!!.includedBinding) {
                shadowOpacitySeekBar.progress = 100
                shadowBlurSeekBar.progress = 100
                shadowDxSeekBar.progress = 50
                shadowDySeekBar.progress = 70
                textFormat!!.shadowOpacity(100)
                textFormat!!.shadowBlur(100)
                textFormat!!.shadowTranslate(50, 70)
            }
        }
        textFormat?.shadowColor(color)
        updateShadow()
    }

    private fun applyLineSpacing(progress: Int) {
        textFormat?.lineSpacing(progress)
        updateSpacing()
    }

    private fun applyTextSize(progress: Int) {
        textFormat?.textSize(progress)
        updateTextSize()
    }

    private fun applyBorderWeight(progress: Int) {
        Log.d(tag, ": onBorderWeightChange")
        textFormat?.borderWeight(progress)
        updateBorder()
    }

    private fun applyBorderColor(color: GraColor) {
        Log.d(tag, ": onBorderColorChange")
        // A first border color starts with weight 20, written to valueSeekBar and to the format.
        if (textFormat!!.borderColor.isNone()) {
            binding!!.includedBinding.valueSeekBar.progress = 20
            textFormat!!.borderWeight(20)
        }
        textFormat?.borderColor(color)
        updateBorder()
    }

    private fun applyTextOpacity(progress: Int) {
        textFormat?.textOpacity(progress)
        updateTextColor()
    }

    private fun applyTextColor(color: GraColor) {
        // A first text color starts at full opacity 100, written to valueSeekBar and to the
        // format.
        if (textFormat!!.textColor.isNone()) {
            binding!!.includedBinding.valueSeekBar.progress = 100
            textFormat!!.textOpacity(100)
        }
        textFormat?.textColor(color)
        updateTextColor()
    }

    /**
     * Looks the font up in the presenter's font directory by fontName; a missing file leaves the
     * typeface alone. updateTextStyle runs either way, so bold and italic are reapplied on top of
     * the new typeface.
     */
    private fun applyFont(textFont: TextFont) {
        if (host == null) return
        val name = textFont.fontName()
        if (!name.isNullOrEmpty()) {
            val fontDir = (host as EditorPresenter).resourceLoader.fontDir
            val fontFile = File(fontDir, name)
            if (fontFile.exists()) {
                textFormat?.font = fontFile.path
                val typeface = Typeface.createFromFile(fontFile)
                binding!!.tvText.setTypeface(typeface)
            }
            updateTextStyle()
        }
    }

    private fun applyTextAlign(align: Int) {
        textFormat?.textAlign = align
        updateGravity()
    }

    /**
     * CENTER, LEFT and RIGHT map to Gravity CENTER, START and END; any other value keeps the
     * current gravity.
     */
    private fun updateGravity() {
        val align = textFormat!!.textAlign
        if (align == TextFormat.CENTER) {
            binding!!.tvText.gravity = Gravity.CENTER
        } else if (align == TextFormat.LEFT) {
            binding!!.tvText.gravity = Gravity.START
        } else if (align == TextFormat.RIGHT) {
            binding!!.tvText.gravity = Gravity.END
        }
        binding!!.tvText.invalidate()
    }

    /**
     * A fade-in makes the view visible when it starts, and a fade-out sets it GONE when it ends,
     * so a hidden panel leaves the layout and stops taking touches. Both last 230 ms and start
     * after the given delay in milliseconds.
     */
    private fun animateFade(target: View, isFadeIn: Boolean, delay: Int) {
        val alpha = if (isFadeIn) {
            ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)
        } else {
            ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f)
        }
        alpha.duration = 230L
        alpha.startDelay = delay.toLong()
        alpha.interpolator = AccelerateInterpolator()
        alpha.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isFadeIn.not()) {
                    target.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator) {
                if (isFadeIn) {
                    target.visibility = View.VISIBLE
                }
            }
        })
        alpha.start()
    }


    companion object {
        private const val ARG_TEXT_ID = "arg_text_id"

        /**
         * A null textId is stored as it is, which makes setupViews create a new text.
         */
        fun newInstance(textId: String?): TextEditorFragment {
            val fragment = TextEditorFragment()
            val bundle = Bundle()
            bundle.putString(ARG_TEXT_ID, textId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
