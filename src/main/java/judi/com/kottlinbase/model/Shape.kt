/*
 * Downloadable shape whose shapeName() gives the url's last path segment, or null when that is
 * missing or empty.
 */
package judi.com.kottlinbase.model

import android.net.Uri

data class Shape(var url: String) : DownloadItem(STATE_IDLE) {

    fun shapeName() = Uri.parse(url)?.lastPathSegment.let {
        if (it.isNullOrEmpty()) null else it
    }
}
