/*
 * Base for RecyclerView adapters that keeps the context and one LayoutInflater made from it for
 * creating item views.
 */
package app.ui.base

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
}
