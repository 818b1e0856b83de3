/*
 * Confirms leaving the screen: clears the cutout manager's cache, if there is one, then finishes
 * the activity.
 */
package judi.com.kottlinbase.ui.erase

import android.view.View
import dialog.DialogBuilder

internal class ExitConfirmClick(private val activity: BgEraseActivity) : DialogBuilder.DialogClickListener {
    override fun onClick(view: View) {
        activity.cutoutManager?.clearCache()
        activity.finish()
    }
}
