/*
 * Shows a finished result from the arg_uri extra, either as an image or as a looping video, and
 * lets the user share it. A rating overlay held in frameContainer fades in and out. Its visibility
 * is the state that back handling, the close button and the two RateDialog callbacks all act on.
 * showRateOverlay records the ask time in Session, and both rating answers turn off further
 * requests before hiding the overlay. Leaving the screen goes through the ad manager, whose
 * completion callback finishes the activity.
 */
package judi.com.kottlinbase.ui.result

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import callback.BackPressCallback
import app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import app.ui.binding.VideoPlayerBinding
import gallery.MediaTypes
import judi.com.Session
import judi.com.kottlinbase.R
import dialog.RateDialog

class ResultDetailActivity : BaseActivity<VideoPlayerBinding>(), RateDialog.OnRateListener {
    /**
     * Set once in setupData; when it stays null, setupData finishes the activity and onShareClick
     * does nothing.
     */
    private var resultUri: Uri? = null

    private fun hideRateOverlay() {
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        // fillAfter holds the faded-out look until onAnimationEnd sets GONE; the finishing check
        // skips that update while the activity is closing.
        fadeOut.setFillAfter(true)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (!isFinishing) {
                    binding.frameContainer.setVisibility(View.GONE)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        binding.frameContainer.startAnimation(fadeOut)
    }

    private fun showRateOverlay() {
        // Recorded when the overlay is shown, not when the user answers.
        Session.getInstance().setRateAskTime(System.currentTimeMillis())
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        // Made visible before the fade starts, so a back press during the fade-in already closes
        // the overlay.
        binding.frameContainer.setVisibility(View.VISIBLE)
        fadeIn.setFillAfter(true)
        binding.frameContainer.startAnimation(fadeIn)
    }

    /**
     * Back handling follows this order. A visible overlay is closed first. Otherwise the rating
     * overlay is shown when it is due, and failing that, exit goes through the ad manager. This
     * always returns true, so finishing only happens in onComplete.
     */
    override fun isBackPressBlocked(): Boolean {
            if (binding.frameContainer.getVisibility() == View.VISIBLE) {
                onCloseRateClick(binding.closeButton)
                return true
            } else if (Session.getInstance().shouldAskRate()) {
                showRateOverlay()
                return true
            }

            // adManager is force-unwrapped, so it must already be set when the first back press
            // reaches this point.
            adManager!!
                .showAd(
                    this,
                    object : BackPressCallback {
                        override fun onComplete() {
                            finish()
                        }
                    }
                )


            return true
        }

    override fun onCancelRate() {
        // Declining also turns off future rating requests, then sends feedback instead of opening
        // the store.
        Session.getInstance().disableRateRequest()
        hideRateOverlay()
        sendFeedback()
    }

    override val isAdEnabled: Boolean
        get() = false

    override fun initBinding() {
        binding = VideoPlayerBinding.inflate(getLayoutInflater())
    }

    override fun setupData() {
        // Any URI string is accepted here; its type is checked only below, through the content
        // resolver.
        if (getIntent() != null && getIntent().hasExtra("arg_uri")) {
            resultUri = Uri.parse(getIntent().getStringExtra("arg_uri"))
        }

        if (null == resultUri) {
            Toast.makeText(this, R.string.toast_common_error, Toast.LENGTH_SHORT).show()
            finish()

            return
        }

        // Images are shown in the preview, everything else is played as video
        if (MediaTypes.isImage(getContentResolver().getType(resultUri!!))) {
            binding.previewImage.setVisibility(View.VISIBLE)
            binding.videoView.setVisibility(View.GONE)

            Glide.with(this).load(resultUri!!)
                .into(binding.previewImage)
            return
        }

        binding.previewImage.setVisibility(View.GONE)
        binding.videoView.setVisibility(View.VISIBLE)
        binding.videoView.setVideoURI(resultUri)
        binding.videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                // Looping is set each time the source is prepared, and playback starts only once
                // it is ready.
                mediaPlayer.setLooping(true)
                binding.videoView.start()
            }
        })
    }

    fun onCloseRateClick(view: View) {
        hideRateOverlay()
    }

    protected override fun onDestroy() {
        // Playback is stopped before the base class teardown runs.
        binding.videoView.stopPlayback()
        super.onDestroy()
    }

    fun onShareClick(view: View) {
        if (null == resultUri) return

        val shareIntent = Intent(Intent.ACTION_SEND)
        // The resolver's type for the URI becomes the MIME type of the share, and the URI itself
        // goes in EXTRA_STREAM.
        shareIntent.setType(getContentResolver().getType(resultUri!!))
        shareIntent.putExtra(Intent.EXTRA_STREAM, resultUri)
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.share_item_label)
            )
        )
    }

    override fun onRateNow() {
        // Accepting also turns off future requests before sending the user to rate the app.
        Session.getInstance().disableRateRequest()
        hideRateOverlay()
        rateApp()
    }
}
