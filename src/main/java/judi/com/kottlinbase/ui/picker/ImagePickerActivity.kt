/*
 * Picker screen that hands one chosen item's content URI back to the caller as a string under the
 * extra key arg_uri_content. Both the caption path and a direct selection put that string in a
 * result intent and finish. The companion's launchPicker starts this activity for a result with
 * single selection, and getUriFromIntent reads the string back in the caller's result handler. An
 * optional ad banner is looked up after setup and destroyed with the activity.
 */
package judi.com.kottlinbase.ui.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import ads.AdBanner
import gallery.MediaTypes
import gallery.PickerBuilder
import media.MediaBucket
import media.MediaSelection
import mediapicker.BasePickerActivity
import app.thumbnail.ThumbnailLoader
import android.view.View
import judi.com.kottlinbase.R

open class ImagePickerActivity : BasePickerActivity() {
    private var adBanner: AdBanner? = null

    override fun onCaptionResult(contentUri: Uri?) {
        Log.d("TAG", "onCaptionResult: $contentUri")
        // A null URI leaves the activity open and only shows an error toast.
        if (null != contentUri) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("arg_uri_content", contentUri.toString())
            })
            finish()
        } else {
            Toast.makeText(this, R.string.toast_common_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onMediaSelected(
        bucket: MediaBucket?,
        selection: MediaSelection?,
        position: Int
    ) {
        // A missing selection or URI returns without setting a result or finishing.
        val contentUri = selection?.uri() ?: return
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("arg_uri_content", contentUri.toString())
        })
        finish()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast leaves adBanner null when the view is absent or is not an AdBanner, and
        // onDestroy then skips it.
        adBanner = findViewById<View>(R.id.media_ad_view) as? AdBanner
    }

    protected override fun onDestroy() {
        super.onDestroy()
        adBanner?.destroy();
    }

    companion object launcher {
        fun getUriFromIntent(data: Intent?): String {
            val result = data?.getStringExtra("arg_uri_content")
            // Returns an empty string, not null, when data, the extra or its value is missing or
            // empty.
            return if (result.isNullOrEmpty()) "" else result
        }


        /**
         * Allows one item of any media type, with capture and original-size options off; reqCode
         * is the value the caller matches in its result handler.
         */
        fun launchPicker(activity: Activity, reqCode: Int) {
            PickerBuilder.from(activity)
                .types(MediaTypes.all())
                .showCount(false)
                .theme(R.style.PhotoEditor_Theme)
                .allowCapture(false)
                .maxSelectable(1)
                .allowOriginal(false)
                .maxOriginalSize(10)
                .thumbnailLoader(ThumbnailLoader())
                .startForResult(reqCode, ImagePickerActivity::class.java)
        }
    }
}
