/*
 * Lets the user crop an image to a free or fixed aspect ratio and returns the saved PNG to the
 * caller. setupData reads the source, output directory and optional ratio from the launch extras
 * and loads the image. onCropClick takes the crop and saveCropResult writes it on a worker thread.
 * finishWithResult then sets the result back on the UI thread and closes.
 */
package judi.com.kottlinbase.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import app.ui.base.BaseActivity
import app.ui.binding.CropBinding
import com.canhub.cropper.CropException
import app.media.BitmapSaver
import judi.com.kottlinbase.R
import java.io.File
import java.util.concurrent.Executors

class CropActivity : BaseActivity<CropBinding>() {
    private var argUri: String? = null
    private var argOutDir: String? = null

    override fun initBinding() {
        binding = CropBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        if (intent != null && intent.extras != null) {
            argUri = intent.extras!!.getString("arg_uri")
            argOutDir = intent.extras!!.getString("arg_out_dir")
            // Missing ratio extras read as 0, and only when both are positive is the frame locked,
            // e.g. 4 and 3 fixes it to 4:3.
            val ratioX =  intent.extras!!.getInt("arg_ratio_x",0)
            val ratioY =   intent.extras!!.getInt("arg_ratio_y" ,0)
            if (ratioX>0 && ratioY>0){
                binding.cropImageView.setAspectRatio(ratioX, ratioY)
            }else{
                binding.cropImageView.setFixedAspectRatio(false)
            }
            Log.d(tag, ": ratio>> $ratioX/$ratioY" )
        }

        // Without a source or output directory the screen closes with a toast and sets no result,
        // so the caller gets a cancel.
        if (argUri.isNullOrEmpty() || argOutDir == null ) {
            Toast.makeText(this, R.string.err, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A value starting with "/" is read as a file path and wrapped as a file URI; anything else
        // (e.g. a content URI from the picker) is parsed as a URI string.
        if (argUri!!.startsWith("/")) {
            binding.cropImageView.setImageUriAsync(Uri.fromFile(File(argUri!!)))
        } else {
            binding.cropImageView.setImageUriAsync(Uri.parse(argUri))
        }
    }


    /**
     * On crop image button click, crop the image uri and handle result.
     */
    @Throws(CropException.FailedToLoadBitmap::class)
    fun onCropClick(view: View) {
        showProgress()
        val cropped = binding.cropImageView.getCroppedImage()
        // A null crop clears the progress shown above and leaves the screen open.
        if (cropped == null) {
            hideProgress()
            Toast.makeText(this, R.string.err, Toast.LENGTH_SHORT).show()
            return
        }
        // The fixed name means each crop overwrites the last bg_crop.png in that directory.
        val outFile = File(argOutDir,"bg_crop.png")
        // The write runs on a fresh single-thread executor, and shutdown() still lets the queued
        // task finish.
        Executors.newSingleThreadExecutor().apply { execute { saveCropResult(outFile, cropped) }; shutdown() }
    }

    fun onRatioClick(view: View) {
        // Deselect every child of the ratio bar so only the tapped one stays selected. An id not
        // matched below keeps the current ratio.
        for (i in 0..<binding.ratioLayout.childCount) {
            binding.ratioLayout.getChildAt(i).isSelected = false
        }
        view.isSelected = true
        val cropView = binding.cropImageView
        when (view.id) {
            R.id.ratio_free -> cropView.setFixedAspectRatio(false)
            R.id.ratio_1_1 -> cropView.setAspectRatio(1, 1)
            R.id.ratio_16_9 -> cropView.setAspectRatio(16, 9)
            R.id.ratio_9_16 -> cropView.setAspectRatio(9, 16)

            R.id.ratio_1_2 -> cropView.setAspectRatio(1, 2)

            R.id.ratio_3_4 -> cropView.setAspectRatio(3, 4)
            R.id.ratio_4_3 -> cropView.setAspectRatio(4, 3)

            R.id.ratio_3_5 -> cropView.setAspectRatio(3, 5)
            R.id.ratio_5_3 -> cropView.setAspectRatio(5, 3)

            R.id.ratio_4_5 -> cropView.setAspectRatio(4, 5)
            R.id.ratio_6_4 -> cropView.setAspectRatio(6, 4)
            R.id.ratio_4_6 -> cropView.setAspectRatio(4, 6)

        }
    }

    /**
     * On close image button click, finish activity.
     */
    fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Save the given cropped bitmap instance to the given file.
     */
    private fun saveCropResult(outFile: File, cropped: Bitmap) {
        BitmapSaver.saveBitmapToFile(
            this,
            Bitmap.CompressFormat.PNG, outFile.parentFile,
            cropped, outFile.name
        )
        // Posted only after the write returns, so the path handed back already exists.
        runOnUiThread { finishWithResult(outFile,cropped) }
    }

    /**
     * Set the result of the crop operation and finish.
     */
    private fun finishWithResult(outFile: File, cropped: Bitmap) {
        // If the screen is already closing, no result is set.
        if (!isFinishing) {
            hideProgress()
            val data = Intent()
            data.putExtra("arg_crop_path", outFile.path)
            // These keys carry the crop's pixel size, e.g. 1200 and 900 for a 4:3 crop.
            data.putExtra("arg_ratio_x", cropped.width)
            data.putExtra("arg_ratio_y", cropped.height)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
