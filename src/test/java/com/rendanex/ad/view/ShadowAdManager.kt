package com.rendanex.ad.view

import ads.AdManager
import ads.NativeAdListener
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Hands the queued native ads to the banners that ask, one a load. */
@Implements(AdManager::class)
class ShadowAdManager {
    @Implementation
    fun loadNative(listener: NativeAdListener) = listener.onNativeAdLoaded(ads.removeFirst())

    /** A native ad with the given body and rating. */
    class Ad(private val body: String?, private val rating: Double?) : NativeAd() {
        var destroyed = false
        override fun getHeadline(): String = "Headline"
        override fun getMediaContent(): MediaContent? = null
        override fun getBody(): String? = body
        override fun getCallToAction(): String = "Open"
        override fun getIcon(): Image? = null
        override fun getStarRating(): Double? = rating
        override fun getAdvertiser(): String = "Maker"
        override fun destroy() { destroyed = true }
    }

    companion object {
        val ads = ArrayDeque<NativeAd>()
    }
}
