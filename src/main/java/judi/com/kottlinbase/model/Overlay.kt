/*
 * A downloadable overlay that starts idle and is identified by its url.
 */
package judi.com.kottlinbase.model

data class Overlay(var url: String) : DownloadItem(STATE_IDLE) {

    /**
     * When smallThumb is null or empty, the full url serves as the thumbnail.
     */
    override fun thumb(): String = if (this.smallThumb.isNullOrEmpty()) url else this.smallThumb!!
}
