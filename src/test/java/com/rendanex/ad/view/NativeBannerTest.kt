/*
 * Checks NativeBanner, built so it does not load when inflated but applies the AdManager native
 * style at once, through setActive, loadAd and destroy. One test instruments the ads package so
 * ShadowAdManager answers each loadNative with the next ad from its queue, which lets two loads
 * deliver two chosen ads. The last test inflates HomeActivity and reads the banner from its
 * layout.
 */
package com.rendanex.ad.view

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import ads.AdManager
import ads.R
import judi.com.kottlinbase.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NativeBannerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun banner() = NativeBanner(app, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.ad_load_on_finish_inflate, "false").addAttribute(R.attr.ad_style_on_init, "true").build())

    @Test
    fun styledBannerKeepsItsLoadingTextAfterAFailedLoad_inactiveIsHidden() {
        val banner = banner()
        // The headline colour already matches the style before any load, because ad_style_on_init
        // is set.
        assertEquals(AdManager.getInstance().nativeStyle().headlineColor(),
            banner.findViewById<TextView>(R.id.ad_headline).currentTextColor)

        banner.setActive(true)

        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.loading).visibility)
        assertEquals(View.INVISIBLE, banner.findViewById<View>(R.id.ad_view).visibility)
        assertTrue(banner.isRefreshDue())

        banner.setActive(false)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    @Config(instrumentedPackages = ["ads"], shadows = [ShadowAdManager::class])
    fun aLoadedAdShowsItsRating_aLaterAdShowsTheBodyTheFirstLacked_andTheFirstIsDestroyed() {
        val first = ShadowAdManager.Ad(null, 4.5)
        // ads is a companion queue shared across tests; each loadAd removes one entry, so a third
        // load here would find it empty and removeFirst would throw.
        ShadowAdManager.ads += listOf(first, ShadowAdManager.Ad("Body", null))
        val banner = banner()

        banner.loadAd()
        assertEquals(4.5f, banner.findViewById<RatingBar>(R.id.ad_rating_bar).rating, 0.01f)
        // The first ad has no body, so its body view is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, banner.findViewById<View>(R.id.ad_body).visibility)

        banner.loadAd()
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.ad_body).visibility)
        // Replacing an ad calls destroy on the old one, which the test ad records in its destroyed
        // flag.
        assertTrue(first.destroyed)
    }

    @Test
    fun destroyedBannerStartsNoLoad() {
        val banner = banner()

        banner.destroy()
        banner.setActive(true)

        // After destroy, switching the banner on must not start a load, so the ad view stays GONE
        // instead of turning INVISIBLE.
        assertEquals(View.GONE, banner.findViewById<View>(R.id.ad_view).visibility)
    }

    @Test
    fun homeLayoutBannerStartsLoadingWhenTheConsentRefreshReachesIt() {
        // Off while the layout inflates, so only BaseActivity's refresh can start the load.
        AdManager.getInstance().setAdsEnabled(false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        val banner = home.findViewById<NativeBanner>(judi.com.kottlinbase.R.id.native_banner_ad)
        assertEquals(View.INVISIBLE, banner.findViewById<View>(R.id.ad_view).visibility)
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.loading).visibility)
    }
}
