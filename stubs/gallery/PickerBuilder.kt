// Stand-in for the media picker library's builder. This picker shows the device's images for a
// single pick: counting, capture and original-size choices are not offered.
package gallery

import android.app.Activity
import android.content.Intent
import loader.ImageLoader

class PickerBuilder private constructor(private val activity: Activity) {
    private var theme = 0
    private var loader: ImageLoader? = null

    fun types(types: Set<MediaTypes>) = this

    fun showCount(show: Boolean) = this

    fun theme(theme: Int) = apply { this.theme = theme }

    fun allowCapture(allow: Boolean) = this

    fun maxSelectable(max: Int) = this

    fun allowOriginal(allow: Boolean) = this

    fun maxOriginalSize(sizeMb: Int) = this

    fun thumbnailLoader(loader: ImageLoader) = apply { this.loader = loader }

    fun startForResult(requestCode: Int, picker: Class<out Activity>) {
        thumbnailLoader = loader
        activity.startActivityForResult(Intent(activity, picker).putExtra(EXTRA_THEME, theme), requestCode)
    }

    companion object {
        internal const val EXTRA_THEME = "picker.theme"
        internal var thumbnailLoader: ImageLoader? = null

        @JvmStatic
        fun from(activity: Activity) = PickerBuilder(activity)
    }
}
