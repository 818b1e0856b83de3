// Stand-in for the ads library's native ad listener.
package ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

open class NativeAdListener {
    open fun onNativeAdLoaded(nativeAd: NativeAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
