/*
 * Open RecyclerView view holder that adds nothing to the base class.
 */
package app.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
