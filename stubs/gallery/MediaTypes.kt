// Stand-in for the media picker library's media types; this picker offers images only.
package gallery

import java.util.EnumSet

enum class MediaTypes {
    IMAGE;

    companion object {
        @JvmStatic
        fun all(): Set<MediaTypes> = EnumSet.allOf(MediaTypes::class.java)

        @JvmStatic
        fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true
    }
}
