/*
 * Hosts an AdMob banner inside an inflated frame, with a loading label shown while a request is in
 * flight. The ad size comes from an XML attribute or else the AdManager config and is fixed once
 * the view is built. That size drives both the reserved minimum height and every new AdView.
 * onFinishInflate starts the first load when ads are enabled, setActive shows or collapses the
 * slot and reloads once the last load has aged, and destroy releases the current ad view.
 * lastLoadTime is shared by the load callbacks and isRefreshDue, and zero means no successful load
 * yet.
 */
package com.rendanex.ad.view

import ads.AdBanner
import ads.AdManager
import ads.BannerAdListener
import ads.TimeUtils
import ads.R
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AdBanner {
    private val container: FrameLayout
    private val adHolder: FrameLayout
    private val loadingText: TextView
    private var adTag: String? = null

    private var adView: AdView? = null
    private var adSize: AdSize = AdSize.BANNER
    private var lastLoadTime: Long = 0
    private var destroyed = false

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.ad_banner, this, true)
        container = root.findViewById(R.id.container)
        adHolder = root.findViewById(R.id.ad_holder)
        loadingText = root.findViewById(R.id.loading)

        // The size attribute falls back to the flag from the AdManager config, and the tag stays
        // null when the attribute is not set. The typed array is recycled once both values are
        // read.
        context.obtainStyledAttributes(attrs, R.styleable.Banner).also { typed ->
            adSize = adSizeFor(typed.getInt(
                R.styleable.Banner_ad_size,
                AdManager.getInstance().config().bannerSize()
            ))
            adTag = typed.getString(R.styleable.Banner_ad_tag)
            typed.recycle()
        }
    }

    private fun computeHeightPx(): Int {
        val scale = context.resources.displayMetrics.density
        // The height in dp is scaled by screen density and truncated. For example, 50 at density 2.75
        // gives 137 px.
        return (adSize.height * scale).toInt()
    }

    /**
     * Flags 0 and 3 both map to the smart banner. Any other unlisted value gets an adaptive banner
     * as wide as the screen in dp, so 1080 px at density 2.75 gives 392 dp.
     */
    private fun adSizeFor(adSizeFlag: Int): AdSize {
        return when (adSizeFlag) {
            0 -> AdSize.SMART_BANNER
            1 -> AdSize.BANNER
            2 -> AdSize.LARGE_BANNER
            3 -> AdSize.SMART_BANNER
            else -> {
                val adWidth =
                    (Resources.getSystem().displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth)
            }
        }
    }

    override fun setActive(active: Boolean) {
        if (active) {
            adHolder.visibility = View.VISIBLE
            // Reserves the ad's height in advance so the slot keeps its size while the request is
            // pending.
            container.minimumHeight = computeHeightPx()
            requestLayout()

            // A new ad is requested only if the slot has never loaded, its last load failed, or
            // TimeUtils reports that load expired for 60. Otherwise the current ad is kept.
            if (isRefreshDue()) {
                loadAd()
            }
        } else {
            // Collapsing hides the loading label and drops the reserved height, so an inactive
            // slot takes no space.
            setLoadingVisible(false)
            adHolder.visibility = View.GONE
            container.minimumHeight = 0
            requestLayout()
        }
    }

    /** Releases the ad view; a later load result is ignored */
    override fun destroy() {
        destroyed = true
        adView?.destroy()
    }

    fun loadAd() {
        Log.d("Banner", "loadAd")
        val adView = AdView(context)
        adView.setAdSize(adSize)
        // Each load builds a new ad view and replaces any earlier one in the holder, which is
        // destroyed.
        this.adView?.destroy()
        this.adView = adView
        adHolder.removeAllViews()
        adView.setTag(adTag)
        adHolder.addView(adView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        adHolder.visibility = View.VISIBLE
        setLoadingVisible(true)
        AdManager.getInstance().loadBanner(adView, object : BannerAdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                // Resetting to zero makes isRefreshDue true, so the next activation retries at
                // once.
                lastLoadTime = 0
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // After destroy(), the timestamp and the loading label are left unchanged.
                if (destroyed) return
                lastLoadTime = System.currentTimeMillis()
                setLoadingVisible(false)
            }
        })
    }

    fun isRefreshDue(): Boolean {
        return lastLoadTime == 0L || TimeUtils.isExpired(
            lastLoadTime,
            60
        )
    }


    fun setLoadingVisible(loading: Boolean) {
        loadingText.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // When ads are disabled, nothing is reserved or loaded here, though a later
        // setActive(true) still reserves height and loads.
        if (AdManager.getInstance().isAdsEnabled()) {
            container.minimumHeight = computeHeightPx()
            loadAd()
        }
    }
}
