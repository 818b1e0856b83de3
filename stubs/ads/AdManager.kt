// Stand-in for the app's ad manager over Google Mobile Ads (not served here): no ad ever loads (the
// failure callback fires), an interstitial/exit call runs its callback at once.
package ads

import android.app.Activity
import android.graphics.Color
import callback.BackPressCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdManager private constructor() {
    private var adsEnabled = false
    private val config = AdConfig()
    private val nativeStyle = NativeStyle()

    fun onCreate(activity: Activity) {}

    fun onPause() {}

    fun onResume(activity: Activity) {}

    /** Starts the ads SDK and reports when it is ready. */
    fun initialize(onComplete: (Boolean) -> Unit) = onComplete(true)

    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled = enabled
    }

    fun isAdsEnabled(): Boolean = adsEnabled

    /** Shows an interstitial when one is ready (never here), then runs the callback. */
    fun showAd(activity: Activity, callback: BackPressCallback) = callback.onComplete()

    fun config(): AdConfig = config

    fun nativeStyle(): NativeStyle = nativeStyle

    fun loadBanner(adView: AdView, listener: BannerAdListener) = listener.onAdFailedToLoad(noFill())

    fun loadNative(listener: NativeAdListener) = listener.onAdFailedToLoad(noFill())

    private fun noFill() = LoadAdError(3, "No fill.")

    class AdConfig {
        /** Banner size flag (Banner's ad_size): 1 = standard banner. */
        fun bannerSize(): Int = 1
    }

    class NativeStyle {
        fun buttonShape(): String? = null
        fun buttonTextColor(): Int = Color.WHITE
        fun buttonTint(): Int = Color.BLUE
        fun loadingTextColor(): Int = Color.GRAY
        fun cardColor(): Int = Color.WHITE
        fun headlineColor(): Int = Color.BLACK
        fun badgeTextColor(): Int = Color.WHITE
        fun badgeTint(): Int = Color.rgb(255, 165, 0)
        fun bodyTextColor(): Int = Color.DKGRAY
        fun backgroundTint(): Int = Color.WHITE
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
