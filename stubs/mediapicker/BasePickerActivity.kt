// Stand-in for the media picker library's picker screen: a grid of the device's images from
// MediaStore, drawn by the builder's thumbnail loader; a tap reports that image.
package mediapicker

import android.app.Activity
import android.content.ContentUris
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import gallery.PickerBuilder
import media.MediaBucket
import media.MediaSelection

abstract class BasePickerActivity : Activity() {
    private val images = ArrayList<Uri>()

    abstract fun onCaptionResult(contentUri: Uri?)

    abstract fun onMediaSelected(bucket: MediaBucket?, selection: MediaSelection?, position: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(PickerBuilder.EXTRA_THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        contentResolver.query(collection, arrayOf(MediaStore.Images.Media._ID), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) images.add(ContentUris.withAppendedId(collection, it.getLong(0)))
        }
        val size = resources.displayMetrics.widthPixels / 3
        val bucket = MediaBucket()
        setContentView(GridView(this).apply {
            numColumns = 3
            adapter = ImageAdapter(size)
            setOnItemClickListener { _, _, position, _ ->
                onMediaSelected(bucket, MediaSelection(images[position]), position)
            }
        })
    }

    private inner class ImageAdapter(private val size: Int) : BaseAdapter() {
        override fun getCount() = images.size

        override fun getItem(position: Int) = images[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView as ImageView? ?: ImageView(this@BasePickerActivity).apply {
                layoutParams = AbsListView.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            PickerBuilder.thumbnailLoader?.loadThumbnail(this@BasePickerActivity, size,
                ColorDrawable(Color.LTGRAY), view, images[position])
            return view
        }
    }
}
