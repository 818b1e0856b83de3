/*
 * Downloadable font whose fontName() takes the thumb url's last segment and replaces every "jpg"
 * with "ttf".
 */
package judi.com.kottlinbase.model

import android.net.Uri

data class TextFont(var thumb: String) : DownloadItem(STATE_IDLE) {

    fun fontName() = Uri.parse(thumb)?.lastPathSegment.let {
        if (it.isNullOrEmpty()) null
        else it.replace("jpg", "ttf")
    }
}
