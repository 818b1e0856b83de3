// Stand-in for the ads library's banner listener (over GMA's AdListener).
package ads

import com.google.android.gms.ads.LoadAdError

open class BannerAdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
