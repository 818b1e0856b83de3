/*
 * Shows a background editing panel with three parts: swatches built from colors taken from the
 * subject image, a horizontal row of background categories, and a five-column grid of backgrounds
 * in the chosen category. onViewCreated sets up the adapters and click handlers before it starts
 * any load, so every result has an adapter to notify. Picking a category fills bgList from a cache
 * or from a fetch. Tapping a background downloads it, applies it, or crops it, depending on its
 * download state and whether it was already selected. The fragment and its adapters share bgList
 * and catList directly, and the isSelected flags on their items carry all selection state.
 */
package app.sticker.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import app.styles.ImageLoader
import app.styles.LoadCallback
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.ui.binding.ColorListPanelBinding
import app.util.RecyclerItemClicks
import app.util.ScreenUtils
import com.bumptech.glide.request.RequestOptions
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.Bg
import judi.com.kottlinbase.model.BgCat
import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.ui.erase.EraseResourceLoader
import judi.com.kottlinbase.ui.view.ColorListView
import java.io.File

class BgEditorFragment : BaseFragment<ColorListPanelBinding>() {

    private val TAG = "BgEditor"

    /**
     * Casts presenter again on every read, so the null checks below see its current value.
     */
    private val editor: EditorPresenter?
        get() = presenter as EditorPresenter?

    private var bgAdapter: BgAdapter? = null
    /**
     * Passed by reference to BgAdapter, so each clear or addAll must be followed by a notify call
     * before the grid shows it.
     */
    private val bgList = mutableListOf<Bg>()

    private var catAdapter: CatAdapter? = null
    /**
     * Passed by reference to CatAdapter in the same way. At most one item is marked selected, and
     * loadBgsForCat callbacks read that mark.
     */
    private val catList = mutableListOf<BgCat>()

    override fun initViews(container: ViewGroup?, attachToRoot: Boolean) {
        // The binding must exist before onViewCreated, which reads its views straight away.
        binding = ColorListPanelBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The close image hands control back to the editor through close.
        binding.imageView.setOnClickListener(View.OnClickListener { view -> onCloseClick(view) })
        setupColorListener()
        setupCatList()
        setupBgList()
        // Both loads start after setupCatList and setupBgList, because their results call
        // notifyDataSetChanged on those adapters.
        loadColorsForBitmap()
        loadCategories()
    }

    private fun setupColorListener() {
        // A swatch tap sets a color background and clears any selected background image through
        // onColorChanged.
        binding.colorListView.listener = (object : ColorListView.OnColorSelectedListener {
            override fun onColorSelected(color: GraColor) {
                onColorChanged(color)
            }
        })
    }

    private fun setupCatList() {
        catAdapter = CatAdapter(requireContext(), catList)
        binding.recyclerView2.adapter = catAdapter
        binding.recyclerView2.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // RecyclerItemClicks reports the adapter position, which onCatRecyclerClick checks against
        // catList.
        RecyclerItemClicks.addTo(binding.recyclerView2).setOnItemClickListener { recyclerView, i, view ->
            onCatRecyclerClick(recyclerView, i, view)
        }
    }

    private fun setupBgList() {
        bgAdapter = BgAdapter(requireContext(), bgList)
        binding.recyclerView.adapter = bgAdapter
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        RecyclerItemClicks.addTo(binding.recyclerView).setOnItemClickListener { recyclerView, i, view ->
            onBgRecyclerClick(recyclerView, i, view)
        }
    }

    private fun loadCategories() {
        // All three loaders stop quietly when there is no editor, eraser or resource loader.
        if (editor == null) return
        if (editor!!.eraser == null) return
        if (editor!!.resourceLoader == null) return

        runTaskAsync(object : LoadCallback<Any> {
            override fun doInBackground(): List<*> {
                // The list returned here reaches onResult as Any and is cast back there.
                return editor!!.resourceLoader.loadBgCats()
            }

            override fun onResult(result: Any) {
                // A result can arrive after the fragment has left its activity. Returning early
                // skips binding access and the first-category load.
                if (!isAdded) return
                catList.clear()
                catList.addAll(result as MutableList<BgCat>)
                if (!catList.isEmpty()) {
                    // The first category is marked before it is loaded, so a fetch that completes
                    // later passes the cat.isSelected check in loadBgsForCat.
                    catList.first().isSelected = true
                    selectCategory(catList.first())
                }
                catAdapter?.notifyDataSetChanged()
                binding.recyclerView2?.startLayoutAnimation()
            }
        })

    }

    private fun loadColorsForBitmap() {
        if (editor == null) return
        if (editor!!.eraser == null) return
        if (editor!!.resourceLoader == null) return

        showProgress()
        runTaskAsync(object : LoadCallback<Any> {
            override fun doInBackground(): List<*> {
                // If no subject bitmap is available, an empty list is returned, so the swatch list
                // is set empty instead of failing.
                val bitmap = editor!!.eraser.loadSubject() ?: return ArrayList<Any>()
                return editor!!.resourceLoader.extractColors(bitmap)
            }

            override fun onResult(result: Any) {
                if (!isAdded) return
                // Hides the spinner shown at the start, so each showProgress in this method is
                // paired with hideProgress on the added path.
                hideProgress()
                binding.colorListView.setColorList(result as MutableList<GraColor>)
            }
        })
    }

    private fun loadBgsForCat(cat: BgCat) {
        if (editor == null) return
        if (editor!!.eraser == null) return
        if (editor!!.resourceLoader == null) return

        showProgress()
        // With a cache present the items load directly. Otherwise they are fetched first and this
        // method runs again once the fetch completes.
        if (editor!!.resourceLoader.hasBgCache(cat.name)) {
            runTaskAsync(object : LoadCallback<Any> {
                override fun doInBackground(): List<*> {
                    return editor!!.resourceLoader.loadBgs(cat)
                }

                override fun onResult(result: Any) {
                    if (!isAdded) return
                    hideProgress()
                    bgList.clear()
                    bgList.addAll(result as MutableList<Bg>)
                    bgAdapter?.notifyDataSetChanged()
                    binding.recyclerView?.startLayoutAnimation()
                }
            })

        } else {
            editor!!.resourceLoader.fetchBgItems(
                cat,
                object : EraseResourceLoader.LoadCallback {
                    override fun onProgress(id: String, percent: Int) {}
                    // On a failed fetch only the spinner goes away. bgList keeps the previous
                    // category's items, so the grid does not go blank.
                    override fun onError(path: String?, e: Exception) {
                        if (!isAdded) return
                        hideProgress()
                    }

                    override fun onComplete(path: String?) {
                        // This runs again through selectCategory on the UI thread, so the isAdded
                        // check is repeated before loadBgsForCat reads the cache. A category that
                        // is no longer selected is not reloaded.
                        activity?.runOnUiThread { if (cat.isSelected) selectCategory(cat) }
                    }
                })
        }
    }

    override fun getLoadingView(): View {
        return binding.loadingView
    }

    private fun selectCategory(cat: BgCat) {
        // Guards calls from the UI-thread post in onComplete, which can run after the fragment is
        // gone.
        if (!isAdded) return
        loadBgsForCat(cat)
    }


    private fun onBgRecyclerClick(view: RecyclerView, i: Int, itemView: View) {
        // Rejects positions outside bgList, such as a stale position from a click on a row being
        // removed.
        if (i < 0 || i >= bgList.size) return
        val bg = bgList[i]
        // Captured before the selection is cleared. A second tap on an item that was already
        // selected passes true, which crops the file into the background; a first tap applies it
        // as the background as it is.
        val selected = bg.isSelected

        clearBgSelection()
        bg.isSelected = true

        // Items in other states, such as DOWNLOADING, only take the selection mark. When their
        // download finishes, onComplete applies them because they are selected.
        when (bg.state()) {
            DownloadItem.STATE_LOCAL -> handleBgClick(bg, i, selected)
            DownloadItem.STATE_IDLE -> {
                // Marking the item as downloading makes repeat taps fall into the else branch, so
                // a second download is not started. The notify at the end shows the progress view.
                bg.process = DownloadItem.STATE_DOWNLOADING
                downloadBg(bg)
            }
            else -> {}
        }
        // Repaints the tapped row with its new selection and state. Rows that lost selection were
        // already repainted in clearBgSelection.
        bgAdapter?.notifyItemChanged(i)
    }

    private fun clearBgSelection() {
        // Notifies only the rows whose mark actually changes, not the whole grid.
        bgList.forEachIndexed { i, bg ->
            if (bg.isSelected) {
                bg.isSelected = false
                bgAdapter?.notifyItemChanged(i)
            }
        }
    }

    private fun handleBgClick(bg: Bg, position: Int, crop: Boolean) {
        Log.d(TAG, ": onBgItemClick$bg/$position/$crop")
        // The pick item has no file behind it. It opens the image picker instead.
        if (bg.isPickBg) {
            editor?.openImagePicker()
            return
        }

        // The last URL segment names the cached file, for example a url ending in /bgs/sea.jpg
        // maps to sea.jpg inside resourceLoader.bgDir.
        val localName = Uri.parse(bg.url).lastPathSegment
        if (localName == null || localName.isEmpty()) {
            Toast.makeText(requireContext(), R.string.canno_down_file, Toast.LENGTH_SHORT).show()
            return
        }

        val localF = File(editor!!.resourceLoader.bgDir, localName)
        // A zero-length file counts as missing and is downloaded again.
        if (localF.exists() && localF.length() > 0) {
            if (crop) {
                editor?.startCrop(localF.path)
            } else {
                editor?.changeBackgroundImage(localF.path)
                // Applying a background image drops the color choice. onColorChanged does the reverse, so
                // a color and a background are never both marked.
                binding.colorListView?.clearSelection()
            }
        } else {
            Log.d(TAG, ": img not found reDownload")
            downloadBg(bg)
        }
    }

    private fun downloadBg(bg: Bg) {
        if (editor == null) return
        if (editor!!.eraser == null) return
        if (editor!!.resourceLoader == null) return

        editor!!.resourceLoader.downloadBgFile(bg.url, object: EraseResourceLoader.LoadCallback {
            override fun onProgress(id: String, percent: Int) {}
            override fun onError(url: String?, e: Exception) {
                // Items are matched by url against the reported url. They go back to idle so that
                // a later tap retries.
                for ((i, item) in bgList.withIndex()) {
                    if (item.url == url) {
                        item.process = DownloadItem.STATE_IDLE
                        bgAdapter?.notifyItemChanged(i)
                    }
                }
            }

            // Every item with the reported url becomes local. A selected one is applied with crop
            // false, so a download started by a first tap ends like a single tap on a local item.
            override fun onComplete(url: String?) {
                for ((i, item) in bgList.withIndex()) {
                    if (item.url == url) {
                        item.process = DownloadItem.STATE_LOCAL
                        bgAdapter?.notifyItemChanged(i)
                        if (item.isSelected) {
                            handleBgClick(item, i, false)
                        }
                    }
                }
            }
        })
    }

    private fun onColorChanged(color: GraColor) {
        // The background color is applied before the image selection is cleared, so the grid no
        // longer shows a check mark over the color background.
        editor?.changeBackgroundColor(color)
        clearBgSelection()
    }

    private fun onCatRecyclerClick(view: RecyclerView, i: Int, itemView: View) {
        if (i < 0 || i >= catList.size) return

        // Clears the old category mark first, which makes the previous category fail the
        // cat.isSelected check in any fetch still pending.
        for ((index, cat) in catList.withIndex()) {
            if (cat.isSelected) {
                cat.isSelected = false
                catAdapter?.notifyItemChanged(index)
            }
        }
        catList[i].isSelected = true
        catAdapter?.notifyItemChanged(i)
        // The grid keeps showing the old items until this load delivers the new list.
        loadBgsForCat(catList[i])
    }

    private fun onCloseClick(view: View) {
        editor?.close()
    }

    /**
     * Reads the fragment's catList directly. Its row count and bound items follow that list as
     * soon as the fragment notifies it.
     */
    private class CatAdapter internal constructor(context: Context, private val items: List<BgCat>) : BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindCat(holder as CatViewHolder, position)
        }

        fun bindCat(holder: CatViewHolder, i: Int) {
            holder.bindItem(context, items[i])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatViewHolder {
            val view = inflater.inflate(R.layout.item_bg_cat, parent, false)
            return CatViewHolder(view)
        }

        class CatViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

            private val nameView: TextView = itemView.findViewById(R.id.textView)
            private val thumbView: ImageView = itemView.findViewById(R.id.imageView)

            internal fun bindItem(context: Context, cat: BgCat) {
                // The name view's selected state follows the category mark, so the layout can
                // style the current category.
                nameView.isSelected = cat.isSelected
                nameView.text = cat.name
                // A category with no thumbnail shows only its name.
                if (cat.thumb() == null || cat.thumb()!!.isEmpty()) {
                    thumbView.visibility = View.GONE
                } else {
                    thumbView.visibility = View.VISIBLE

                    // The thumbnail string is resolved as a Firebase Storage reference before
                    // loading, with bg_def shown while it loads and when it fails.
                    ImageLoader.with(context)
                        .load(com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(cat.thumb()!!))
                        .apply(RequestOptions().centerCrop().placeholder(R.drawable.bg_def).error(R.drawable.bg_def))
                        .into(thumbView)
                }
            }
        }
    }

    /**
     * Builds square grid cells from the fragment's bgList, with overlays for the check mark,
     * download icon and progress.
     */
    private class BgAdapter internal constructor(context: Context, private val items: List<Bg>) : BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {
        private val itemWidth: Int

        init {
            // five square cells share the screen width minus 56dp
            this.itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 56)) / 5
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindBg(holder as BgViewHolder, position)
        }

        fun bindBg(holder: BgViewHolder, i: Int) {
            holder.bindItem(context, items[i])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgViewHolder {
            val view: View = inflater.inflate(R.layout.item_bg_color, parent, false)
            return BgViewHolder(view, itemWidth)
        }

        class BgViewHolder internal constructor(view: View, width: Int) : BaseViewHolder(view) {

            private val thumbImage: ImageView = view.findViewById(R.id.imageView4)
            private val checkImage: ImageView = view.findViewById(R.id.imageView3)
            private val downloadIcon: View = view.findViewById(R.id.imageView2)
            private val progressView: View = view.findViewById(R.id.progressBar)

            init {
                // The height is fixed once, when the holder is created. Recycled holders keep it,
                // and the grid span sets the width.
                view.layoutParams.height = width
            }

            internal fun bindItem(context: Context, item: Bg) {
                // The pick cell hides all three overlays and shows a fixed icon, since it has no
                // download state.
                if (item.isPickBg) {
                    progressView.visibility = View.INVISIBLE
                    downloadIcon.visibility = View.INVISIBLE
                    checkImage.visibility = View.INVISIBLE
                    thumbImage.setImageResource(R.drawable.ic_pick_color)
                    return
                } else
                    ImageLoader.with(context).load(com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(item.thumb())).apply(
                        RequestOptions().centerCrop().error(R.drawable.bg_def))
                        .into(thumbImage)

                // Reset first because holders are reused. Only a local, selected item shows the
                // check mark again.
                checkImage.visibility = View.GONE
                val state = item.state()
                if (state == DownloadItem.STATE_LOCAL) {
                    if (item.isSelected) checkImage.visibility = View.VISIBLE else checkImage.visibility = View.GONE
                    downloadIcon.visibility = View.GONE
                    progressView.visibility = View.GONE
                } else if (state == DownloadItem.STATE_IDLE) {
                    downloadIcon.visibility = View.VISIBLE
                    progressView.visibility = View.INVISIBLE
                } else if (state == DownloadItem.STATE_DOWNLOADING) {
                    downloadIcon.visibility = View.VISIBLE
                    progressView.visibility = View.VISIBLE
                }
            }
        }
    }
}
