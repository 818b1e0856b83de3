/*
 * Shows a list of OtherApp entries in a RecyclerView, one row per entry with its title and a
 * thumbnail loaded by Glide. The adapter works out a single row height from the screen width when
 * it is built and passes it to every view holder it creates. Each holder fixes its inflated row to
 * that height once, so binding only has to fill in the text and the image.
 */
package app.otherapps

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseRecyclerAdapter
import app.ui.base.BaseViewHolder
import app.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.OtherApp

/**
 * Display the list of other apps using RecyclerView
 */
class OtherAppAdapter(context: Context, private val list: List<OtherApp>) :
        BaseRecyclerAdapter<OtherAppAdapter.OtherAppViewHolder>(context) {

    // Screen width minus 16dp, scaled to a 870:530 aspect ratio
    private val itemHeight =
        (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 16)) * 530 / 870

    fun bindHolder(holder: OtherAppViewHolder, position: Int) {
        holder.bind(context, list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherAppViewHolder {
        return OtherAppViewHolder(itemHeight, inflater.inflate(R.layout.item_otherapp, parent, false))
    }

    override fun onBindViewHolder(holder: OtherAppViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    class OtherAppViewHolder(itemHeight: Int, itemView: View) : BaseViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.image)
        private val titleView: TextView = itemView.findViewById(R.id.title)

        init {
            // Overrides the height from the row layout. For example, on a 1080 px wide screen
            // where 16dp is 44 px, integer math gives (1080 - 44) * 530 / 870 = 631 px.
            itemView.layoutParams.height = itemHeight
        }

        fun bind(context: Context, app: OtherApp) {
            titleView.text = app.title
            // Center crop fills the fixed-height image view and trims whatever overflows the
            // thumbnail's aspect.
            Glide.with(context).load(app.thumb).apply(RequestOptions().centerCrop()).into(imageView)
        }
    }
}
