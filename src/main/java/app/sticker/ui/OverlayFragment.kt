/*
 * Runs an editor panel where the user picks an overlay category from a horizontal list and then an
 * overlay from a five-column grid, and the chosen image is added through the editor presenter.
 * setupViews builds both lists and then loads the categories in the background. A category is
 * selected automatically at first and later by tap, and its items fill the grid from the resource
 * loader's cache, or are fetched and the load retried. Tapping an overlay opens its local file or
 * starts a download, and the download's completion marks matching items local and opens the one
 * still selected. Both adapters hold the same lists the fragment mutates, so each change is
 * followed by a notify call.
 */
package app.sticker.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import app.styles.ImageLoader
import app.styles.LoadCallback
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.ui.binding.DualRecyclerPanelBinding
import app.util.RecyclerItemClicks
import app.util.ScreenUtils
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.Overlay
import judi.com.kottlinbase.model.OverlayCat
import judi.com.kottlinbase.ui.erase.EraseResourceLoader

/**
 * presenter is cast to EditorPresenter wherever the resource loader or sticker calls are needed,
 * and loadCategories, loadOverlays and downloadOverlay return early when the presenter or its
 * resourceLoader is null.
 */
class OverlayFragment : BaseFragment<DualRecyclerPanelBinding>() {
    private var categoryAdapter: CategoryAdapter? = null
    private var overlayAdapter: OverlayAdapter? = null
    /**
     * Shared by reference with CategoryAdapter; the click handler clears any other selection
     * before marking one category.
     */
    private val categories = ArrayList<OverlayCat>()
    /**
     * Shared by reference with OverlayAdapter and refilled whenever a category's items arrive; the
     * download callbacks search it by URL.
     */
    private val overlays = ArrayList<Overlay>()

    override fun initViews(group: ViewGroup?, attachToRoot: Boolean) {
        // The binding is inflated unattached whatever attachToRoot says; group only supplies
        // layout parameters.
        binding = DualRecyclerPanelBinding.inflate(layoutInflater, group, false)
    }

    @SuppressLint("CheckResult")
    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // Closing locks the overlay sticker before the presenter closes this panel.
        binding!!.imageView.setOnClickListener {
            (presenter as EditorPresenter?)?.apply {
                setStickerLocked("OVERLAY", true)
                close()
            }
        }

        // Adapters and layout managers are attached before loadCategories, so its result can be
        // shown with notifyDataSetChanged.
        setupCategoryList()
        setupOverlayGrid()

        loadCategories()
    }

    override fun getLoadingView(): View {
        return binding!!.progressBar
    }

    /**
     * Locks the overlay sticker on every back press, then leaves the blocking decision to the base
     * class.
     */
    override fun isBackPressBlocked(): Boolean {
        (presenter as EditorPresenter?)?.apply {
            setStickerLocked("OVERLAY", true)
        }
        return super.isBackPressBlocked()
    }

    private fun setupCategoryList() {
        categoryAdapter = CategoryAdapter(requireContext(), categories).also {
            binding!!.recyclerView.adapter = it
        }

        binding!!.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL,
                false)

        // Taps at positions outside the current list bounds are ignored, for example a stale
        // position after the list was cleared.
        RecyclerItemClicks.addTo(binding!!.recyclerView).setOnItemClickListener { _, position, _ ->
            if (position in categories.indices) {
                // Every selected category is cleared, not only the first, and each cleared row is
                // redrawn so it no longer shows as selected.
                categories
                    .withIndex()
                    .filter { it.value.isSelected }
                    .forEach {
                        it.value.isSelected = false
                        categoryAdapter?.notifyItemChanged(it.index)
                    }

                categories[position].isSelected = true
                categoryAdapter?.notifyItemChanged(position)

                // Tapping the category that is already selected loads its overlays again.
                loadOverlays(categories[position])
            }
        }
    }

    private fun setupOverlayGrid() {
        overlayAdapter = OverlayAdapter(requireContext(), overlays).also {
            binding!!.recyclerView2.adapter = it
        }

        // Five columns, matching the divisor OverlayAdapter uses to size each cell.
        binding!!.recyclerView2.layoutManager = GridLayoutManager(requireContext(), 5)

        RecyclerItemClicks.addTo(binding!!.recyclerView2).setOnItemClickListener { _, position, _ ->
            if (position in overlays.indices) {
                val overlay = overlays[position]
                // The tapped overlay becomes the one selection, so its download is applied when it ends.
                overlays.forEachIndexed { i, o -> if (o.isSelected && i != position) { o.isSelected = false; overlayAdapter?.notifyItemChanged(i) } }
                overlay.isSelected = true

                // Local items open at once. Idle items switch to downloading before the download
                // starts, so the cell shows progress. A tap on an item that is already downloading
                // only changes the selection, so no second download starts.
                if (overlay.state() == DownloadItem.STATE_LOCAL) {
                    openOverlay(overlay, position, false)
                } else if (overlay.state() == DownloadItem.STATE_IDLE){
                    overlay.apply {
                        process = DownloadItem.STATE_DOWNLOADING
                    }
                    downloadOverlay(overlay)
                }
                // Redraws the tapped cell for its new selection and state.
                overlayAdapter?.notifyItemChanged(position)
            }
        }
    }

    private fun loadCategories() {
        (presenter as EditorPresenter?)?.resourceLoader ?: return

        // The background call casts without a null check and relies on the early return above.
        runTaskAsync(object: LoadCallback<List<OverlayCat>> {
            override fun doInBackground(): List<OverlayCat> {
                return (presenter as EditorPresenter).resourceLoader.loadOverlayCats()
            }

            override fun onResult(result: List<OverlayCat>) {
                // The result can arrive after the fragment is detached, and then the lists and
                // views are left alone.
                if (!isAdded) return

                categories.clear()
                categories.addAll(result)

                // With an empty result nothing is selected and the grid keeps whatever it showed.
                if (categories.isNotEmpty()) {
                    categories.first().isSelected = true
                    loadOverlays(categories.first())
                }
                categoryAdapter?.notifyDataSetChanged()
                binding!!.recyclerView?.startLayoutAnimation()
            }
        })
    }

    private fun loadOverlays(cat: OverlayCat) {
        (presenter as EditorPresenter?)?.resourceLoader ?: return

        // Progress is hidden by the cached path's onResult or by onError; after a fetch completes,
        // loadOverlays runs again and shows it once more.
        showProgress()
        // If the category's items are already cached they are read through runTaskAsync(). Otherwise they
        // are fetched first and loadOverlays runs again, which repeats this check.
        if ((presenter as EditorPresenter).resourceLoader.hasOverlayCache(cat.name)) {
            runTaskAsync(object: LoadCallback<List<Overlay>> {
                override fun doInBackground(): List<Overlay> {
                    return (presenter as EditorPresenter).resourceLoader.loadOverlays(cat)
                }

                override fun onResult(result: List<Overlay>) {
                    if (!isAdded) return

                    hideProgress()

                    // The grid's contents are replaced with this category's items and redrawn in
                    // full.
                    overlays.clear()
                    overlays.addAll(result)
                    overlayAdapter?.notifyDataSetChanged()
                    binding!!.recyclerView2?.startLayoutAnimation()
                }
            })
        } else {
            (presenter as EditorPresenter).resourceLoader.fetchOverlayItems(cat, object: EraseResourceLoader.LoadCallback {
                override fun onProgress(id: String, percent: Int) {

                }

                override fun onComplete(id: String?) {
                    // The completion callback may not arrive on the main thread. If the fragment
                    // has no activity by then, or another category was picked, nothing runs.
                    activity?.runOnUiThread {
                        if (!isAdded || !cat.isSelected) return@runOnUiThread
                        loadOverlays(cat)
                    }
                }

                override fun onError(id: String?, error: Exception) {
                    // On failure only the progress indicator is hidden, and the grid keeps its
                    // previous items.
                    if (!isAdded) return

                    hideProgress()
                }
            })
        }
    }

    private fun openOverlay(overlay: Overlay, position:Int, scrollTo: Boolean) {
        // Example: a URL whose path ends in overlays/star.png gives star.png, which is looked up
        // in resourceLoader.overlayDir; a URL with no path segment shows the load-failed toast
        // instead.
        val path = Uri.parse(overlay.url).lastPathSegment
        if (path.isNullOrEmpty()) {
            Toast.makeText(requireContext(), R.string.msg_load_failed, Toast.LENGTH_SHORT).show()
            return
        }

        val file = File((presenter as EditorPresenter).resourceLoader.overlayDir, path)
        // A missing or zero-length file counts as not downloaded and is fetched again, so an empty
        // file is never passed to addOverlayFromPath.
        if (file.exists() && file.length() > 0L) {
            (presenter as EditorPresenter?)?.addOverlayFromPath(file.path)
        } else {
            downloadOverlay(overlay)
        }
    }

    /**
     * The callbacks find items by URL, not by position, because a category change can refill
     * overlays while the download runs.
     */
    private fun downloadOverlay(overlay: Overlay) {
        (presenter as EditorPresenter?)?.resourceLoader ?: return

        (presenter as EditorPresenter).resourceLoader.downloadOverlayFile(overlay.url, object: EraseResourceLoader.LoadCallback {
            override fun onProgress(url: String, percent: Int) {}

            override fun onComplete(url: String?) {
                if (!isAdded) return

                // Items are matched by URL against the returned url, so every item sharing that URL
                // is marked local.
                for ((index, item) in overlays.withIndex()) {
                    if (item.url == url) {
                        item.apply {
                            process = DownloadItem.STATE_LOCAL
                        }
                        overlayAdapter?.notifyItemChanged(index)

                        // Only an item that is still selected is opened, so a download that
                        // finishes after another overlay was tapped just marks its item local.
                        // openOverlay checks the file again and downloads it if it is missing or
                        // empty.
                        if (item.isSelected) {
                            openOverlay(item, index, true)
                        }
                    }
                }
            }

            override fun onError(url: String?, error: Exception) {
                if (!isAdded) return

                // Failed items go back to idle so a later tap can start the download again; their
                // selection flag stays set.
                for ((index, item) in overlays.withIndex()) {
                    if (item.url == url) {
                        item.apply {
                            process = DownloadItem.STATE_IDLE
                        }
                        overlayAdapter?.notifyItemChanged(index)
                    }
                }
            }
        })
    }

    /**
     * Renders the fragment's category list; it keeps no selection of its own and reads isSelected
     * on each bind.
     */
    private class CategoryAdapter(
        context: Context,
        private val categories: List<OverlayCat>,
    ) : BaseRecyclerAdapter<CategoryAdapter.CategoryViewHolder>(context) {
        class CategoryViewHolder(view: View) : BaseViewHolder(view) {
            private val nameView: TextView = itemView.findViewById(R.id.name)
            private val thumbView: ImageView = itemView.findViewById(R.id.cat_thumb)

            @SuppressLint("CheckResult")
            fun bindCategory(context: Context, cat: OverlayCat) {
                // Setting the view's selected state lets state-based styling mark the current
                // category.
                nameView.isSelected = cat.isSelected
                nameView.text = cat.name

                // Categories without a thumbnail hide the image view. The thumb string is resolved
                // to a Firebase Storage reference before ImageLoader loads it.
                if (cat.thumb().isNullOrEmpty()) {
                    thumbView.visibility = View.GONE
                } else {
                    thumbView.visibility = View.VISIBLE
                    ImageLoader.with(context)
                        .load(FirebaseStorage.getInstance().getReferenceFromUrl(cat.thumb()!!))
                        .apply(RequestOptions().centerCrop()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_placeholder))
                        .into(thumbView)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = inflater.inflate(R.layout.item_erase_category, parent, false)
            return CategoryViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
            viewHolder.bindCategory(context, categories[position])
        }

        override fun getItemCount(): Int {
            return categories.size
        }
    }

    private class OverlayAdapter(
        context: Context,
        private val overlays: List<Overlay>,
    ) : BaseRecyclerAdapter<OverlayAdapter.OverlayViewHolder>(context) {
        /**
         * Worked out once when the adapter is created. Example: on a 1080 px wide screen where 56
         * dp is 168 px, each cell is (1080 - 168) / 5 = 182 px.
         */
        private var itemSize:Int = (ScreenUtils.getScreenWidth(context) -
                ScreenUtils.dpToPx(context, 56)) / 5

        class OverlayViewHolder(view: View, itemSize: Int) : BaseViewHolder(view) {
            private val thumbView: ImageView = itemView.findViewById(R.id.thumb)
            private val selectedView: ImageView = itemView.findViewById(R.id.selected)
            private val progressView: View = itemView.findViewById(R.id.progress)
            private val downloadView: View = itemView.findViewById(R.id.download)

            init {
                // Only the height is set from itemSize, while the grid's span sets the width.
                itemView.layoutParams.height = itemSize
            }

            @SuppressLint("CheckResult")
            fun bindOverlay(context: Context, item: Overlay) {
                ImageLoader.with(context)
                    .load(FirebaseStorage.getInstance().getReferenceFromUrl(
                        item.thumb()
                    ))
                    .apply(RequestOptions().centerCrop().error(R.drawable.ic_placeholder))
                    .into(thumbView)

                // The selection mark is hidden first and shown only for a selected local item,
                // because a recycled holder keeps the visibility of the last item it showed.
                selectedView.visibility = View.GONE
                when (item.state()) {
                    DownloadItem.STATE_LOCAL -> {
                        if (item.isSelected) {
                            selectedView.visibility = View.VISIBLE
                        }
                        downloadView.visibility = View.GONE
                        progressView.visibility = View.GONE
                    }
                    DownloadItem.STATE_IDLE -> {
                        downloadView.visibility = View.VISIBLE
                        // INVISIBLE keeps the progress view's space in the layout, unlike GONE in
                        // the local case.
                        progressView.visibility = View.INVISIBLE
                    }
                    DownloadItem.STATE_DOWNLOADING -> {
                        downloadView.visibility = View.VISIBLE
                        progressView.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverlayViewHolder {
            val view = inflater.inflate(R.layout.item_erase_overlay, parent, false)
            return OverlayViewHolder(view, itemSize)
        }

        override fun onBindViewHolder(viewHolder: OverlayViewHolder, position: Int) {
            viewHolder.bindOverlay(context, overlays[position])
        }

        override fun getItemCount(): Int {
            return overlays.size
        }
    }
}
