/*
 * Checks the Banner view under Robolectric, built from an attribute set with ad_size "2" and
 * ad_tag "editor" and switched with setActive. Each load fails under the test runner, so both
 * tests rely on a failed load leaving the banner due for refresh, which is what lets a second
 * setActive(true) build a new AdView.
 */
package com.rendanex.ad.view

import android.view.View
import android.widget.FrameLayout
import ads.R
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun banner() = Banner(app, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.ad_size, "2").addAttribute(R.attr.ad_tag, "editor").build())

    @Test
    fun activeBannerReservesItsHeightAndKeepsLoadingAfterAFailedLoad_inactiveHidesIt() {
        val banner = banner()

        banner.setActive(true)

        val container = banner.findViewById<FrameLayout>(R.id.container)
        // With ad_size "2" the container must reserve 100 dp; at density 1.5 that is (100 *
        // 1.5).toInt() = 150 px.
        assertEquals((100 * app.resources.displayMetrics.density).toInt(), container.minimumHeight)
        val holder = banner.findViewById<FrameLayout>(R.id.ad_holder)
        assertEquals("editor", (holder.getChildAt(0) as AdView).tag)
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.loading).visibility)
        assertTrue(banner.isRefreshDue())

        banner.setActive(false)

        assertEquals(0, container.minimumHeight)
        assertEquals(View.GONE, holder.visibility)
        assertEquals(View.GONE, banner.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun aReloadDestroysTheAdViewItReplaces() {
        val banner = banner()
        banner.setActive(true)
        val holder = banner.findViewById<FrameLayout>(R.id.ad_holder)
        val first = holder.getChildAt(0) as AdView
        // A child added to the first AdView gives its destroy something to clear; the empty AdView
        // checked below is the sign that it was destroyed.
        first.addView(View(app))

        banner.setActive(true) // the failed load is due again
        assertNotSame(first, holder.getChildAt(0))
        assertEquals(0, first.childCount)
    }
}
