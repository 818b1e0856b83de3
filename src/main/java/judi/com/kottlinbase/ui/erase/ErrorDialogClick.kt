/*
 * Finishes the activity when the segmentation error dialog's button is pressed, and ignores any
 * exception that finish throws.
 */
package judi.com.kottlinbase.ui.erase

import android.view.View
import dialog.DialogBuilder

internal class ErrorDialogClick(private val activity: BgEraseActivity) : DialogBuilder.DialogClickListener {
    override fun onClick(v: View) {
        try {
            activity.finish()
        } catch (e: Exception) {
        }
    }
}
