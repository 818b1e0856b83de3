/*
 * Shows a native ad obtained from AdManager in a layout chosen by XML attribute. It wires that
 * layout's headline, body, media, icon, rating, advertiser and button views to a NativeAdView. The
 * constructor reads the attributes, inflates the layout, hides the ad view and can apply
 * AdManager's shared colour style, and onFinishInflate may start the first load. loadAd asks
 * AdManager for an ad, and its callback stores that ad, stamps lastLoadTime and calls populate to
 * fill in and reveal the views. setActive reloads whenever isRefreshDue says so. destroy sets a
 * flag that both loadAd and the callback check, so no ad is shown after it.
 */
package com.rendanex.ad.view

import ads.AdBanner
import ads.AdManager
import ads.NativeAdListener
import ads.TimeUtils
import ads.R
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

open class NativeBanner(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs), AdBanner {
    private var centerCropMedia = false
    private var destroyed = false
    /**
     * Time of the last successful load. Zero means none yet or that the last request failed, and
     * either case makes isRefreshDue true.
     */
    private var lastLoadTime = 0L
    private var loadOnInflate = true
    private var styleOnInit = true
    private var adView: NativeAdView
    private var loadingText: AppCompatTextView
    /**
     * Only the ad view, loading label and headline are non-null. The remaining asset views and the
     * badge, tint and card views are nullable, since findViewById returns null when the chosen
     * layout lacks the id, and every use of them goes through a null-safe call.
     */
    private var mediaView: MediaView?
    private var headline: TextView
    private var body: TextView?
    private var callToAction: Button?
    private var icon: ImageView?
    private var ratingBar: RatingBar?
    private var advertiser: TextView?
    private var badge: TextView?
    private var tintView: View?
    private var cardView: CardView?
    private var nativeAd: NativeAd? = null

    init {
        val typed = context.obtainStyledAttributes(attrs, R.styleable.NativeBanner)
        centerCropMedia = typed.getBoolean(R.styleable.NativeBanner_ad_center_crop_media, false)
        // The layout defaults to the small native layout, and loading on inflate and styling on
        // init both default to true.
        val defaultLayout = typed.getResourceId(R.styleable.NativeBanner_ad_layout, R.layout.ad_native_small)
        loadOnInflate = typed.getBoolean(R.styleable.NativeBanner_ad_load_on_finish_inflate, true)
        styleOnInit = typed.getBoolean(R.styleable.NativeBanner_ad_style_on_init, true)
        typed.recycle()

        val root = LayoutInflater.from(context).inflate(defaultLayout, this, true)
        tintView = root.findViewById(R.id.background)
        cardView = root.findViewById(R.id.background_tint)
        badge = root.findViewById(R.id.badge)
        adView = root.findViewById(R.id.ad_view)
        loadingText = root.findViewById(R.id.loading)
        mediaView = root.findViewById(R.id.ad_media)
        headline = root.findViewById(R.id.ad_headline)
        body = root.findViewById(R.id.ad_body)
        callToAction = root.findViewById(R.id.ad_call_to_action)
        icon = root.findViewById(R.id.ad_app_icon)
        ratingBar = root.findViewById(R.id.ad_rating_bar)
        advertiser = root.findViewById(R.id.ad_advertiser)

        // The ad view stays hidden until populate() fills it, so an empty ad card is not shown.
        with(adView) {
            visibility = View.GONE
        }

        destroyed = false
        // With styleOnInit false, no colours are applied here and the layout's own colours remain.
        if (styleOnInit) {
            applyStyle()
        }
    }

    /**
     * Copies colours and the button shape from AdManager's native style onto whichever of these
     * views the layout has. Absent views are skipped by the null-safe calls.
     */
    private fun applyStyle() {
        val style = AdManager.getInstance().nativeStyle()

        with (callToAction) {
            this?.apply {
                // Any shape name other than the three listed gets the default button drawable.
                when (style.buttonShape()) {
                    "circle" -> setBackgroundResource(R.drawable.button_circle)
                    "gradient" -> setBackgroundResource(R.drawable.button_gradient)
                    "gradient_round" -> setBackgroundResource(R.drawable.button_gradient_round)
                    else -> setBackgroundResource(R.drawable.button_default)
                }
                setTextColor(style.buttonTextColor())
                setBackgroundTint(this, style.buttonTint())
            }
        }

        loadingText.setTextColor(style.loadingTextColor())
        cardView?.setCardBackgroundColor(style.cardColor())

        headline.setTextColor(style.headlineColor())

        badge?.apply {
            setTextColor(style.badgeTextColor())
            setBackgroundTint(this, style.badgeTint())
        }

        body?.setTextColor(style.bodyTextColor())

        tintView?.let { setBackgroundTint(it, style.backgroundTint()) }
    }

    /**
     * Fills the views from a loaded ad and reveals them. Each view is first registered with the
     * NativeAdView under its asset role, and setNativeAd is called last, once every asset has been
     * set.
     */
    private fun populate(nativeAd: NativeAd, adView: NativeAdView) {
        Log.d("NativeBanner", "populateUnifiedNativeAdView")

        with(this) {
            visibility = View.VISIBLE
            with(this.adView) {
                visibility = View.VISIBLE
            }
            // INVISIBLE keeps the label's space, so the layout does not shift when the ad appears.
            loadingText.visibility = View.INVISIBLE

            this.adView.let {
                it.setHeadlineView(headline)
                it.setBodyView(body)
                it.setStarRatingView(ratingBar)
                it.setMediaView(mediaView)
                it.setIconView(icon)
                it.setAdvertiserView(advertiser)
                it.setCallToActionView(callToAction)
            }

            // The media scale type follows the ad_center_crop_media attribute: crop to fill the
            // view, or fit the whole image inside it.
            mediaView?.setImageScaleType(if (centerCropMedia) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER)

            headline.text = nativeAd.headline

            nativeAd.mediaContent?.let {
                mediaView?.setMediaContent(it)
            }

            val bodyText = nativeAd.body
            // Missing assets become INVISIBLE rather than GONE to keep the layout's shape. Only
            // the rating bar collapses. A later ad that has the asset shows its view again.
            if (bodyText == null) {
                body?.visibility = View.INVISIBLE
            } else {
                body?.text = bodyText
                body?.visibility = View.VISIBLE
            }

            val callToActionText = nativeAd.callToAction
            // A null call to action leaves the button's visibility as it was, while an empty one
            // hides the button. Any other text is shown on the button.
            if (callToActionText != null) {
                if (callToActionText.isEmpty()) {
                    callToAction?.visibility = View.INVISIBLE
                } else {
                    callToAction?.text = nativeAd.callToAction
                    callToAction?.visibility = View.VISIBLE
                }
            }

            val iconDrawable = nativeAd.icon
            if (iconDrawable == null) {
                icon?.visibility = View.INVISIBLE
            } else {
                icon?.setImageDrawable(iconDrawable.drawable)
                icon?.visibility = View.VISIBLE
            }

            val starRating = nativeAd.starRating
            // The rating bar is display only and shows the rating, so 4.5 fills four and a half
            // stars.
            ratingBar?.isEnabled = false
            if (starRating == null) {
                ratingBar?.visibility = View.GONE
            } else {
                ratingBar?.rating = starRating.toFloat()
                ratingBar?.visibility = View.VISIBLE
            }

            val advertiserStr = nativeAd.advertiser
            // Null and empty advertiser names are treated alike and hide the label.
            if (advertiserStr == null || advertiserStr.isEmpty()) {
                advertiser?.visibility = View.INVISIBLE
            } else {
                advertiser?.text = advertiserStr
                advertiser?.visibility = View.VISIBLE
            }

            adView.setNativeAd(nativeAd)
        }

    }

    /**
     * Activating loads a new ad only when isRefreshDue allows it, and shows the view at once.
     * Deactivating only collapses the view, keeping the current ad for the next activation.
     */
    override fun setActive(active: Boolean) {
        Log.d("NativeBanner", "enable $active")
        with(this) {
            if (active) {
                if (isRefreshDue()) {
                    loadAd()
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /** Releases the ad view; later loads are ignored */
    override fun destroy() {
        destroyed = true
        adView.destroy()
    }

    fun setBackgroundTint(view: View, color: Int) {
        // One colour is used as the background tint for every view state.
        view.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Shows the loading label and hides the ad view while keeping its space. The previous ad stays
     * attached until a new one is populated.
     */
    fun loadAd() {
        if (destroyed) {
            Log.d("NativeBanner", "loadAd ignore destroyed")
            return
        }
        Log.d("NativeBanner", "loadAd")
        loadingText.visibility = View.VISIBLE
        with(adView) {
            visibility = View.INVISIBLE
        }

        AdManager.getInstance().loadNative(object :
            NativeAdListener() {
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                if (destroyed) {
                    // An ad arriving after destroy() is destroyed instead of being shown.
                    nativeAd.destroy()
                } else {
                    // Only a success stamps the time, and isRefreshDue measures the 60 from this
                    // stamp.
                    lastLoadTime = System.currentTimeMillis()
                    // The ad shown before is replaced, so it is destroyed.
                    this@NativeBanner.nativeAd?.destroy()
                    this@NativeBanner.nativeAd = nativeAd
                    populate(nativeAd, adView)
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                Log.d("NativeBanner", "onAdFailedToLoad $error")
                // Zero makes isRefreshDue true, so the next activation retries immediately. The
                // loading label and the hidden ad view stay as loadAd left them.
                lastLoadTime = 0
            }
        })
    }

    /**
     * True when nothing has loaded, the last load failed, or TimeUtils.isExpired reports the
     * stored time expired for 60.
     */
    fun isRefreshDue(): Boolean {
        return lastLoadTime <= 0 || TimeUtils.isExpired(
            lastLoadTime,
            60
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        Log.d("NativeBanner", "onFinishInflate")
        // With loadOnInflate false, nothing loads until setActive(true) or loadAd() is called.
        if (AdManager.getInstance().isAdsEnabled() && loadOnInflate) {
            loadAd()
        }
    }
}
