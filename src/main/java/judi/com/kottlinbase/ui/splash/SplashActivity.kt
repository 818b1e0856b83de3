/*
 * Startup screen that refreshes downloadable resources, gathers ad consent and then animates a
 * progress bar to full before opening home. setupData also starts a background delete of the
 * detector folder and a download of the other-app list. If neither Session nor the erase loader
 * reports stale data, it goes straight to consent and a one-second animation. Otherwise it clears
 * cached files and starts three category fetches. Each fetch callback increments loadCount and
 * calls showAdIfReady, which goes on only once the count reaches three.
 */
package judi.com.kottlinbase.ui.splash

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.Log
import android.animation.AnimatorListenerAdapter
import app.ui.base.BaseActivity
import app.ui.binding.ProgressOverlayBinding
import java.io.File
import judi.com.Session
import judi.com.kottlinbase.ui.erase.EraseResourceLoader
import app.otherapps.OtherAppLoader
import app.util.FileUtils

class SplashActivity : BaseActivity<ProgressOverlayBinding>() {
    private var eraseManager: EraseResourceLoader? = null
    /**
     * Counts finished category fetches, whether they succeed or fail; showAdIfReady waits for 3.
     * It is incremented before runOnUiThread is called.
     */
    private var loadCount = 0
    private var startTime: Long = 0

    override fun requestAdConsent() {
        Log.d("WelcomeActivity", "adConsentBehavior")
    }

    override val isAdEnabled: Boolean
        get() = false

    override fun openHome() {
        super.openHome()
    }

    override fun initBinding() {
        binding = ProgressOverlayBinding.inflate(getLayoutInflater())
    }

    override fun setupData() {
        // Remove leftover detector files in the background
        Thread(
            object : Runnable {
                override fun run() {
                    // The delete runs on its own thread, and nothing waits for it before home
                    // opens.
                    val dir = File(getFilesDir(), "detector")

                    if (dir.exists()) {
                        FileUtils.delete(dir)
                    }
                }
            }).start()
        Session.getInstance().recordRateAskIfAbsent(System.currentTimeMillis())
        OtherAppLoader(this).download()

        eraseManager = EraseResourceLoader(this)
        startTime = System.currentTimeMillis()
        // Both checks must report up to date to skip the downloads; if either reports stale data,
        // all three categories are fetched again.
        if (!Session.getInstance().needsDataUpdate()
            && !eraseManager!!.needsRefresh()
        ) {
            consentManager!!.gatherConsent(this) {
                adManager!!.setAdsEnabled(consentManager!!.canRequestAds())
                // With no downloads the bar fills over 1000 ms, so the splash stays on screen for
                // about a second.
                animateProgress(1000)
            }
            return
        }

        // Cached files are cleared before any fetch starts.
        eraseManager!!.clearCachedFiles()
        eraseManager!!.fetchOverlayCats(
            object : EraseResourceLoader.LoadCallback {
                override fun onProgress(id: String, percent: Int) {
                    if (!isFinishing()) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // The percent argument is ignored and each report adds a fixed 5;
                                // for example, starting from 0, eight reports across the overlay
                                // and background fetches show 40.
                                binding.progressBar.setProgress(binding.progressBar.progress + 5)
                            }
                        })
                    }
                }

                override fun onComplete(message: String?) {
                    // Counted before the post, so the check in showAdIfReady already sees it when
                    // it runs on the UI thread.
                    loadCount++
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            showAdIfReady()
                        }
                    })
                }

                override fun onError(id: String?, exception: Exception) {
                    // An error shows a message and counts toward loadCount too, so home still
                    // opens; the missing category file makes the next start fetch again.
                    showSnackbar(exception.message.toString())
                    loadCount++
                    runOnUiThread { showAdIfReady() }
                }
            })
        eraseManager!!.fetchBgCats(object : EraseResourceLoader.LoadCallback {
            override fun onProgress(id: String, percent: Int) {
                if (!isFinishing()) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            binding.progressBar.setProgress(binding.progressBar.progress + 5)
                        }
                    })
                }
            }

            override fun onComplete(message: String?) {
                loadCount++
                runOnUiThread(object : Runnable {
                    override fun run() {
                        showAdIfReady()
                    }
                })
            }

            override fun onError(id: String?, exception: Exception) {
                showSnackbar(exception.message.toString())
                loadCount++
                runOnUiThread { showAdIfReady() }
            }
        })
        eraseManager!!.fetchStickerCats(object : EraseResourceLoader.LoadCallback {
            // Sticker progress does not move the bar.
            override fun onProgress(id: String, percent: Int) {
            }

            override fun onComplete(message: String?) {
                loadCount++
                runOnUiThread(object : Runnable {
                    override fun run() {
                        showAdIfReady()
                    }
                })
            }

            override fun onError(id: String?, exception: Exception) {
                showSnackbar(exception.message.toString())
                loadCount++
                runOnUiThread { showAdIfReady() }
            }
        })
    }

    // Continues only after all three resource categories have finished loading
    private fun showAdIfReady() {
        // The first two finished fetches return here; the third, from whichever fetch ends last,
        // goes on to consent.
        if (loadCount < 3) return

        consentManager!!.gatherConsent(this) {
            adManager!!.setAdsEnabled(consentManager!!.canRequestAds())
            // The update time is stored only after all three categories have finished; a failed one
            // has no category file, so needsRefresh() fetches again on the next start.
            Session.getInstance().setLastUpdateTime(System.currentTimeMillis())
            // A short 100 ms run, since the progress reports have already moved the bar part of
            // the way.
            animateProgress(100)
        }
    }

    private fun animateProgress(durationMs: Long) {
        // Runs from the current progress to 100 over durationMs, then opens home unless the activity
        // is finishing.
        val animator =
            ValueAnimator.ofInt(binding.progressBar.progress, 100)
        animator.setDuration(durationMs)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Skips opening home when the user has already left the splash.
                if (!isFinishing()) {
                    openHome()
                }
            }
        })
        animator.start()
    }
}
