// Stand-in for the media picker library's MediaSelection: one picked item.
package media

import android.net.Uri

class MediaSelection(private val uri: Uri) {
    fun uri(): Uri = uri
}
