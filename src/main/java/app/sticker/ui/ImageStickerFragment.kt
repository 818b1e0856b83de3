/*
 * Shows image stickers as a horizontal row of categories above a five-column grid of the stickers
 * in the selected category. Both adapters hold the fragment's own categories and stickers lists,
 * which are refilled in place with clear and addAll and then notified. Choosing a category loads
 * its stickers from the resource loader's cache or fetches them first. Tapping a sticker adds it
 * to the editor if its file is on disk, otherwise starts a download whose callback marks matching
 * stickers local or idle. onViewCreated builds both adapters before loadCategories runs.
 */
package app.sticker.ui

import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import com.bumptech.glide.request.RequestOptions
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.styles.ImageLoader
import app.styles.LoadCallback
import app.ui.binding.DualRecyclerPanelBinding
import com.google.firebase.storage.FirebaseStorage
import app.util.RecyclerItemClicks
import app.util.ScreenUtils
import judi.com.kottlinbase.R
import java.io.File
import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.ImgSticker
import judi.com.kottlinbase.model.ImgStickerCat
import judi.com.kottlinbase.ui.erase.EraseResourceLoader

class ImageStickerFragment: BaseFragment<DualRecyclerPanelBinding>() {

    /**
     * Created in the setup methods; the safe calls elsewhere skip notification while they are
     * still null.
     */
    private var categoryAdapter: CategoryAdapter? = null
    private var stickerAdapter: StickerAdapter? = null

    /**
     * Shared by reference with the adapters, so these lists must be changed in place rather than
     * replaced.
     */
    private val categories = mutableListOf<ImgStickerCat>()
    private val  stickers = mutableListOf<ImgSticker>()


    private fun setupCategoryList() {
        categoryAdapter = CategoryAdapter(requireContext(), categories)
        binding.recyclerView.adapter = categoryAdapter
        binding.recyclerView.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        RecyclerItemClicks.addTo(binding.recyclerView).setOnItemClickListener(object :
                RecyclerItemClicks.OnItemClickListener {

            override fun onItemClick(rv: RecyclerView, position: Int, v: View) {
                // Keeps a single selected category: every selected one is cleared and redrawn
                // before the tapped one is marked and its stickers loaded. Positions outside the
                // list are ignored.
                if (position >= 0 && position < categories.size) {
                    categories.forEachIndexed { i, cat ->
                        if (cat.isSelected) {
                            cat.isSelected = false
                            categoryAdapter?.notifyItemChanged(i)
                        }
                    }
                    categories[position].isSelected = true
                    categoryAdapter?.notifyItemChanged(position)
                    loadStickers(categories[position])
                }
            }
        })
    }

    private fun setupStickerGrid() {
        stickerAdapter = StickerAdapter(requireContext(), stickers)
        binding.recyclerView2.adapter = stickerAdapter
        // Five columns, matching the divisor StickerAdapter uses to size each cell.
        binding.recyclerView2.layoutManager = GridLayoutManager(requireContext(), 5)
        RecyclerItemClicks.addTo(binding.recyclerView2).setOnItemClickListener(object :
                RecyclerItemClicks.OnItemClickListener {
            override fun onItemClick(rv: RecyclerView, position: Int, v: View) {
                if (position >= 0 && position < stickers.size) {
                    val sticker = stickers[position]
                    // A local sticker is added at once and an idle one is marked as downloading
                    // and fetched. Any other state, such as a download already running, does
                    // nothing but is still redrawn below.
                    when(sticker.state()){
                        DownloadItem.STATE_LOCAL -> {
                            useSticker(sticker, position, false)
                        }
                        DownloadItem.STATE_IDLE -> {
                            sticker.process = DownloadItem.STATE_DOWNLOADING
                            downloadSticker(sticker)
                        }
                        else -> {}
                    }
                    stickerAdapter?.notifyItemChanged(position)
                }
            }
        })
    }

    /**
     * With no presenter, eraser or resource loader, this returns silently and the category list
     * stays empty.
     */
    private fun loadCategories() {
        if (presenter == null || (presenter as EditorPresenter).eraser == null || (presenter as EditorPresenter).resourceLoader == null) {
            return
        }
        // After the list is replaced, the first category is selected and its stickers loaded; an
        // empty result leaves the sticker grid as it was.
        runTaskAsync(object : LoadCallback<List<ImgStickerCat>> {
            override fun doInBackground(): List<ImgStickerCat> {
                return (presenter as EditorPresenter).resourceLoader.loadStickerCats()
            }

            override fun onResult(result:  List<ImgStickerCat>) {
                if (isAdded) {
                    this@ImageStickerFragment.categories.clear()
                    categories.addAll(result)
                    if(this@ImageStickerFragment.categories.isNotEmpty()){
                        this@ImageStickerFragment.categories[0].isSelected = true
                        loadStickers(this@ImageStickerFragment.categories[0])
                    }
                    categoryAdapter?.notifyDataSetChanged()
                    binding.recyclerView.startLayoutAnimation()
                }
            }
        })
    }

    private fun loadStickers(cat: ImgStickerCat) {
        if (presenter == null || (presenter as EditorPresenter).eraser == null || (presenter as EditorPresenter).resourceLoader == null) {
            return
        }
        // Hidden again in onResult or onError. The guard above returns before this point, so
        // nothing is shown then.
        showProgress()
        // On a cache hit the stickers are read in a background task. On a miss the category is
        // fetched first, and this method runs again once the fetch completes, checking the cache
        // anew.
        if((presenter as EditorPresenter).resourceLoader.hasStickerCache(cat.name)){
            runTaskAsync(object : LoadCallback<List<ImgSticker>> {
                override fun doInBackground(): List<ImgSticker> {
                    return (presenter as EditorPresenter).resourceLoader.loadStickers(cat)
                }
                override fun onResult(result: List<ImgSticker>) {
                    if (isAdded) {
                        hideProgress()
                        stickers.clear()
                        stickers.addAll(result)
                        stickerAdapter?.notifyDataSetChanged()
                        binding.recyclerView2.startLayoutAnimation()
                    }
                }
            })
        }else{
            (presenter as EditorPresenter).resourceLoader.fetchStickerItems(
                cat,
                object : EraseResourceLoader.LoadCallback {
                    override fun onProgress(id: String, progress: Int) {}
                    // A failed fetch only hides the progress, leaving the grid with its previous
                    // stickers.
                    override fun onError(id: String?, e: Exception) {
                        if (isAdded) {
                            hideProgress()
                        }
                    }

                    override fun onComplete(id: String?) {
                        // The fetch may complete off the main thread. getActivity is null once
                        // detached, and then nothing reloads; nor does a category no longer selected.
                        getActivity()?.runOnUiThread {
                            if (isAdded && cat.isSelected) {
                                loadStickers(cat)
                            }
                        }
                    }
                })

        }

    }




    private fun useSticker(sticker: ImgSticker, position: Int, isBg: Boolean) {
        // The file name is the last path segment of the sticker URL, so a URL ending in
        // /cats/star.png looks for star.png in stickerDir; a URL with no path segment shows a
        // toast instead.
        val uri    = Uri.parse(sticker.url)
        val fileName = uri.lastPathSegment

        if (fileName.isNullOrEmpty()) {
            Toast.makeText(requireContext(), R.string.failed_to_get_sticker, Toast.LENGTH_SHORT).show()
            return
        }

        val stickerDir = (presenter as EditorPresenter).resourceLoader.stickerDir
        val stickerFile = File(stickerDir, fileName)

        // A file that exists but is empty counts as missing and is downloaded again.
        if( stickerFile.exists() && stickerFile.length() > 0){
            (presenter as EditorPresenter?)?.addImageSticker( stickerFile.getPath())
        }else{
            downloadSticker(sticker)
        }

    }

    private fun downloadSticker(sticker: ImgSticker) {
        if (presenter == null || (presenter as EditorPresenter).eraser == null || (presenter as EditorPresenter).resourceLoader == null) {
            return
        }
        (presenter as EditorPresenter).resourceLoader.downloadStickerFile(sticker.url, object : EraseResourceLoader.LoadCallback {
            override fun onProgress(id: String, progress: Int) {}
            override fun onError(url: String?, e: Exception) {
                for ((i, item) in this@ImageStickerFragment.stickers.withIndex()) {
                    if (item.url == url) {
                        item.process = DownloadItem.STATE_IDLE
                        stickerAdapter?.notifyItemChanged(i)
                    }
                }
            }

            override fun onComplete(url: String?) {
                for ((i, item) in this@ImageStickerFragment.stickers.withIndex()) {
                    if (item.url == url) {
                        item.process = DownloadItem.STATE_LOCAL
                        stickerAdapter?.notifyItemChanged(i)
                    }
                }
            }
        })
    }

    override fun initViews(
        parent: ViewGroup?,
        attach: Boolean
    ) {
        binding = DualRecyclerPanelBinding.inflate(layoutInflater, parent, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding.imageView.setOnClickListener {
            (presenter as EditorPresenter?)?.close()
        }
        // The adapters and click listeners are set up before loadCategories, whose result notifies
        // the category adapter and may start loadStickers.
        setupCategoryList()
        setupStickerGrid()
        loadCategories()


    }


    /**
     * Unlike the border panel, this panel reports a progress bar as its loading view.
     */
    override fun getLoadingView(): View {
        return binding.progressBar
    }


/* Adapters */
private class CategoryAdapter(context: Context, private val items: List<ImgStickerCat>) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {
    /**
     * Holds one category row; bind resets every view it touches because holders are recycled
     * between positions.
     */
    class CategoryHolder(itemView: View) :
        BaseViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.textView)
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)

        fun bind(context: Context, category: ImgStickerCat) {
            textView.isSelected = category.isSelected
            textView.text = category.name
            // A category without a thumbnail shows only its name. Otherwise the image is set
            // VISIBLE again, since a recycled holder may have had it hidden.
            if (category.thumb().isNullOrEmpty()) {
                imageView.visibility = View.GONE
                return
            }
            imageView.visibility = View.VISIBLE
            // The thumbnail URL is resolved to a Firebase Storage reference and loaded through
            // ImageLoader, with the default member drawable shown while loading and on failure.
            ImageLoader.with(context)
                .load(FirebaseStorage.getInstance().getReferenceFromUrl(category.thumb()!!))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.draw_member_default)
                        .error(R.drawable.draw_member_default)
                ).into(imageView)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int
    ) {
        // onCreateViewHolder returns a CategoryHolder whatever the view type, so this cast holds
        // for every row.
        bindCategory(viewHolder as CategoryHolder, i)
    }

    fun bindCategory(categoryHolder: CategoryHolder, i: Int) {
        categoryHolder.bind(context, items[i])
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): CategoryHolder {
        return CategoryHolder(inflater.inflate(R.layout.item_category, viewGroup, false))
    }
}

private class StickerAdapter(context: Context, private val items: List<ImgSticker>) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {
    /**
     * Each cell is a fifth of the screen width less 56dp; on a 1080 px screen at 3x density that
     * is (1080 - 168) / 5 = 182 px, with the remainder dropped.
     */
    private val itemSize: Int = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 56)) / 5
    class StickerHolder(itemView: View, itemSize: Int) :
        BaseViewHolder(itemView) {
        private val thumbView = itemView.findViewById<ImageView>(R.id.imgThumb)
        private val checkView = itemView.findViewById<ImageView>(R.id.imageView2)
        private val downloadView = itemView.findViewById<View>(R.id.imageView3)
        private val progressBar = itemView.findViewById<View>(R.id.progressBar)

        /**
         * Only the height is set here; the grid's five spans decide the width.
         */
        init {
            itemView.layoutParams.height = itemSize
        }

        fun bind(context: Context, sticker: ImgSticker) {
            // The color-pick item shows a fixed icon with every status view hidden, and skips
            // loading a thumbnail.
            if (sticker.isPickBg) {
                progressBar.visibility = View.INVISIBLE
                downloadView.visibility = View.INVISIBLE
                checkView.visibility = View.INVISIBLE
                thumbView.setImageResource(R.drawable.ic_colorpick)
                return
            }
            ImageLoader.with(context)
                .load(FirebaseStorage.getInstance().getReferenceFromUrl(sticker.thumb()))
                .apply(RequestOptions().error(R.drawable.draw_member_default))
                .into(thumbView)
            // The check mark is hidden first and shown again only for a local sticker that is
            // selected, so a recycled cell does not keep an old check.
            checkView.visibility = View.GONE

            when (sticker.state()) {
                DownloadItem.STATE_LOCAL -> {
                    if (sticker.isSelected) {
                        checkView.visibility = View.VISIBLE
                    }
                    downloadView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }

                // Idle shows the download badge alone; downloading adds the progress bar over it.
                DownloadItem.STATE_IDLE -> {
                    downloadView.visibility = View.VISIBLE
                    progressBar.visibility = View.INVISIBLE
                }

                DownloadItem.STATE_DOWNLOADING -> {
                    downloadView.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }

                else -> {}
            }

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int
    ) {
        bindSticker(viewHolder as StickerHolder, i)
    }

    fun bindSticker(stickerHolder: StickerHolder, i: Int) {
        stickerHolder.bind(context, items[i])
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): StickerHolder {
        // Each holder receives the cell height computed once per adapter.
        return StickerHolder(inflater.inflate(R.layout.item_sticker, viewGroup, false), itemSize)
    }
}
}
