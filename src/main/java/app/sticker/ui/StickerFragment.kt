/*
 * Lists the editor's stickers in a horizontal strip and lets the user reorder them with forward
 * and backward buttons on each item. When the view is created, the presenter's stickers are copied
 * into a list that the adapter shares, a leading "background" sticker is dropped, and the whole
 * list is redrawn. On a button tap the presenter is asked to move the sticker first. Only when it
 * returns true is the local list swapped with the neighbour and the adapter told, so the strip
 * follows the presenter's order. The image view closes the editor.
 */
package app.sticker.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.ui.binding.ImageRecyclerBinding
import app.util.RecyclerItemClicks
import com.xiaopo.flying.sticker.Sticker
import judi.com.kottlinbase.R
import java.util.Collections

class StickerFragment : BaseFragment<ImageRecyclerBinding>(), RecyclerItemClicks.OnItemChildClickListener {

    /**
     * Stays null until onViewCreated, so the notify calls are skipped before then.
     */
    private var adapter: StickerAdapter? = null

    /**
     * The adapter is given this same instance, so any change here must be followed by a notify
     * call before the strip shows it.
     */
    private val stickers = mutableListOf<Sticker>()

    private fun notifyConfirm(view: View) {
        presenter<EditorPresenter>()?.close()
    }

    /**
     * Swaps only when both indices fall inside the list and returns whether it did. With 5
     * stickers, moving position 4 forward targets 5, which fails, so nothing changes.
     */
    private fun swapStickers(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition >= 0 && stickers.size > fromPosition && stickers.size > toPosition
            && toPosition >= 0
        ) {
            Collections.swap(stickers, fromPosition, toPosition)
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.imageView.setOnClickListener(::notifyConfirm)

        adapter = StickerAdapter(requireContext(), stickers)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Only taps on the forward and backward icons reach onItemChildClick.
        RecyclerItemClicks.addTo(binding.recyclerView)
            .addChildClickViewIds(intArrayOf(R.id.iv_forward, R.id.iv_backward), this)

        // With no presenter the list stays empty and the strip shows nothing.
        if (presenter<EditorPresenter>() != null) {
            // Clearing first keeps stickers from being duplicated when the view is created again.
            stickers.clear()
            stickers.addAll(presenter<EditorPresenter>()!!.getStickers())
            // The list runs back to front: drop the leading background sticker
            if (stickers.isNotEmpty() && stickers.first().name == "background") stickers.removeAt(0)
            // The list was replaced as a whole, so the full refresh is used rather than per-item
            // notifications.
            adapter?.notifyDataSetChanged()
            binding.recyclerView.startLayoutAnimation()
        }
    }

    override fun getLoadingView(): View? {
        return null
    }

    override fun initViews(parentViewGroup: ViewGroup?, attachToRoot: Boolean) {
        binding = ImageRecyclerBinding.inflate(layoutInflater, parentViewGroup, false)
    }

    override fun onItemChildClick(parent: RecyclerView, position: Int, view: View?) {
        // Ignores positions that are stale or out of range before stickers[position] is read.
        if (position < 0 || position >= stickers.size) return
        view?.let { v ->
            when (v.id) {
                R.id.iv_forward -> {
                    // The safe call yields null when there is no presenter, and that case is
                    // treated the same as false.
                    val moved = presenter<EditorPresenter>()?.moveForward(stickers[position])
                    if (moved != null && moved) {
                        if (swapStickers(position, position + 1)) {
                            adapter?.notifyItemMoved(position, position + 1)
                        }
                    }
                }

                R.id.iv_backward -> {
                    val moved = presenter<EditorPresenter>()?.moveBackward(stickers[position])
                    if (moved != null && moved) {
                        // Backward targets the previous slot, so at position 0 the target is -1
                        // and the swap is refused.
                        if (swapStickers(position, position - 1)) {
                            adapter?.notifyItemMoved(position, position - 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the fragment's list directly and keeps no copy of it.
     */
    private class StickerAdapter(
        context: Context, private val stickers: List<Sticker>
    ) : BaseRecyclerAdapter<RecyclerView.ViewHolder>(context) {

        class StickerViewHolder(itemView: View) : BaseViewHolder(itemView) {
            private val imageView: ImageView = itemView.findViewById(R.id.image_view)

            fun bind(item: Sticker) {
                imageView.setImageDrawable(item.drawable)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            return StickerViewHolder(inflater.inflate(R.layout.item_view_all, parent, false))
        }

        override fun getItemCount(): Int {
            return stickers.size
        }

        fun bindSticker(holder: StickerViewHolder, position: Int) {
            holder.bind(stickers[position])
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates StickerViewHolder.
            bindSticker(holder as StickerViewHolder, position)
        }
    }
}
