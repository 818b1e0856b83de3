/*
 * Shows a demo crop screen: once posted, it gives the crop view an image and the default
 * rounded-rectangle mask. The cut handler takes the crop view's cropped bitmap, uses it as the
 * mask for cropWithMask and shows the result in the image view.
 */
package judi.com.kottlinbase.ui.test

import android.graphics.BitmapFactory
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.base.BaseActivity
import app.ui.binding.ShapeCropBinding
import judi.com.kottlinbase.R

class TestActivity : BaseActivity<ShapeCropBinding>() {
    override fun initBinding() {
        binding = ShapeCropBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        // Posting runs the load on a later pass of the main thread's queue, after setup has
        // returned.
        binding.shapeCropView.post {
            loadDemoImages()
        }
    }

    private fun loadDemoImages() {
        // Without a readable image there is nothing to show.
        val srcBmp = BitmapFactory.decodeFile("/sdcard/DCIM/texture.jpg") ?: return

        // The ratio comes from the image size, so later measures follow the image's shape. For
        // example, a 2000x1000 image gives a ratio of 2.
        binding.shapeCropView.setAspectRatio(srcBmp.width.toFloat(), srcBmp.height.toFloat())
        binding.shapeCropView.setImage(srcBmp)

        val patternDrawable = ContextCompat.getDrawable(this, R.drawable.transpa)
        val maskBmp = BitmapFactory.decodeFile("/sdcard/DCIM/mask5.png")
        binding.shapeCropView.setDefaultMask()
    }

    fun onCutCLick(view: View) {
        val bmp = binding.shapeCropView.croppedBitmap!!
        val res = binding.shapeCropView.cropWithMask(bmp)
        binding.imageView.setImageBitmap(res)
    }
}
