/*
 * Horizontal strip of colour swatches, where each entry of the colors list is one item drawn by
 * the private adapter and holder. A tap goes through onItemClick, which clears any earlier
 * selection, marks the tapped entry, scrolls ahead of it and hands the listener a clone rather
 * than the stored entry. The view owns the list and the adapter only reads it, so every change to
 * it goes with a notify call. An optional transparent entry may sit at index 0, managed by the two
 * transparent-item methods.
 */
package judi.com.kottlinbase.ui.view

import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.util.RecyclerItemClicks
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.GraColor

class ColorListView : androidx.recyclerview.widget.RecyclerView {
    var listener: OnColorSelectedListener? = null
    private var smoothScroller: SmoothScroller? = null
    /**
     * Shared by reference with ColorAdapter, so change it only together with a matching adapter
     * notify call.
     */
    private val colors: MutableList<GraColor> = ArrayList()
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorListView)
        // Item size defaults to 50 px when the attribute is absent, and the holder applies it to
        // each inflated row.
        itemWidth = attributes.getDimensionPixelSize(R.styleable.ColorListView_itemWidth, 50)
        itemHeight = attributes.getDimensionPixelSize(R.styleable.ColorListView_itemHeight, 50)
        attributes.recycle()
        adapter = ColorAdapter(context, colors, itemWidth, itemHeight)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        RecyclerItemClicks.addTo(this).setOnItemClickListener { parent: RecyclerView?, position: Int, v: View? ->
            this.onItemClick(parent, position, v)
        }
        // One scroller instance is reused, and smoothScrollTo retargets it before each start.
        smoothScroller = ColorScroller(context)
    }

    private fun onItemClick(parent: RecyclerView?, position: Int, v: View?) {
        // Ignores positions outside the list, such as a negative position.
        if (position < 0 || position >= colors.size) {
            return
        }
        // Every selected entry is cleared, not just the first one found, so only the tapped entry
        // is selected afterwards.
        for ((i, color) in colors.withIndex()) {
            if (color.isSelected) {
                color.isSelected = false
                adapter?.notifyItemChanged(i)
            }
        }
        colors[position].isSelected = true
        adapter?.notifyItemChanged(position)
        // The scroll targets the item three past the tapped one, which keeps the tapped item away
        // from the edge. With 10 items, tapping 7 gives 7 < 10 - 3, which is false, so no scroll
        // happens.
        smoothScrollTo(position, 3)
        listener?.onColorSelected(colors[position].clone())
    }

    fun addTransparentItem() {
        // Inserts only when index 0 is not already a none entry, so repeated calls add at most one
        // transparent item.
        if (colors.isEmpty() || !colors[0].isNone()) {
            colors.add(0, GraColor("TRANSPARENT", mutableListOf(Color.TRANSPARENT)))
            adapter?.notifyItemInserted(0)
        }
    }

    fun clearSelection() {
        for ((i, color) in colors.withIndex()) {
            if (color.isSelected) {
                color.isSelected = false
                adapter?.notifyItemChanged(i)
            }
        }
    }

    fun setColorList(colorList: List<GraColor>) {
        colors.clear()
        colors.addAll(colorList)
        adapter?.notifyDataSetChanged()
        startLayoutAnimation()
    }

    fun removeTransparentItem() {
        if (colors.isNotEmpty() && colors[0].isNone()) {
            colors.removeAt(0)
            adapter?.notifyItemRemoved(0)
        }
    }

    fun smoothScrollTo(position: Int, offset: Int) {
        // The target is position + offset and must stay below itemCount. With 10 items and an
        // offset of 3, only positions 0 to 6 scroll.
        if (layoutManager is LinearLayoutManager &&
            adapter != null &&
            smoothScroller != null && position < adapter!!.itemCount - offset
        ) {
            smoothScroller!!.targetPosition = position + offset
            layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Unlike a tap, this jumps without animation and never calls the listener. If several entries
     * share the name, each one is selected and the list ends at the last of them.
     */
    fun selectByName(name: String) {
        for ((i, color) in colors.withIndex()) {
            if (color.isSelected) {
                color.isSelected = false
                adapter?.notifyItemChanged(i)
            }
            if (color.name == name) {
                color.isSelected = true
                adapter?.notifyItemChanged(i)
                scrollToPosition(i)
            }
        }
    }

    private class ColorViewHolder(itemView: View, itemWidth: Int, itemHeight: Int) :
        BaseViewHolder(itemView) {
        private val colorView: View = itemView.findViewById(R.id.colorView)
        private val selectedView: View = itemView.findViewById(R.id.selectedView)

        init {
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemHeight
        }

        fun bind(item: GraColor) {
            // INVISIBLE keeps the marker's space, so the item layout does not shift when the
            // selection changes.
            selectedView.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
            val type = item.type()
            if (type == GraColor.TYPE_SOLID) {
                // A solid value of 0 is Color.TRANSPARENT, so the transparent_bg resource is shown
                // to keep the empty swatch visible.
                if (item.solidColor() == 0) {
                    colorView.setBackgroundResource(R.drawable.transparent_bg)
                } else {
                    colorView.setBackgroundColor(item.solidColor())
                }
            } else if (type == GraColor.TYPE_GRADIENT) {
                // Gradient entries get a new drawable on each bind, built from the entry's
                // orientation and colour list.
                val d = GradientDrawable(
                    item.orientation,
                    item.colors.toIntArray()
                )
                colorView.background = d
            }
        }
    }

    private class ColorAdapter(
        context: Context,
        private val colors: List<GraColor>,
        private val itemWidth: Int,
        private val itemHeight: Int
    ) :
        BaseRecyclerAdapter<ColorViewHolder>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = inflater.inflate(R.layout.item_color, parent, false)
            return ColorViewHolder(view, itemWidth, itemHeight)
        }

        override fun getItemCount(): Int {
            return colors.size
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            holder.bind(colors[position])
        }
    }

    interface OnColorSelectedListener {
        fun onColorSelected(color: GraColor)
    }
}
