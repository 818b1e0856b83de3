/*
 * Base class for downloadable items, where process holds STATE_LOCAL, STATE_IDLE or any other
 * value that counts as downloading.
 */
package judi.com.kottlinbase.model

open class DownloadItem(@Transient var process: Int, var smallThumb: String? = "") : SelectItem(false) {
    companion object {
        val STATE_IDLE = -1
        val STATE_LOCAL = -2
        val STATE_DOWNLOADING = -3
    }

    /**
     * For example, a process of 42 or -3 both give STATE_DOWNLOADING.
     */
    fun state(): Int {
        return when (process) {
            STATE_LOCAL -> STATE_LOCAL
            STATE_IDLE -> STATE_IDLE
            else -> STATE_DOWNLOADING
        }
    }

    open fun thumb(): String? = smallThumb
}
