/*
 * Tests what happens when the app starts. A first launch opens the navigation drawer and a licence
 * dialog. Accepting the licence reads the Remote Config defaults into MainActivity's static
 * fields, and later launches remember the choice. Declining finishes the activity, and the dialog
 * comes back at the next launch. Each test starts the app through AppTest's helpers, then checks
 * views, static fields and toasts.
 */
package com.daldenia.calculator

import android.content.DialogInterface

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun firstStartOpensDrawerAndLicenceUntilAccepted() {
        val activity = launch()
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        // The !! fails the test at once if the first launch shows no licence dialog.
        val dialog = licenceDialog()!!
        // The dialog's message must equal the eula_text string exactly.
        assertEquals(activity.getString(R.string.eula_text), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // Remote Config's defaults were read and its fetch listener ran.
        assertTrue(MainActivity.premium_purchase_flag)
        assertEquals(7, MainActivity.maxAdCounter)
        assertFalse(MainActivity.debugMode)
        // The purchase item stays visible because no test here has recorded an owned subscription,
        // and the billing stub owns nothing by default.
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_purchase).isVisible)

        // Accepted once: not asked again, and a later start opens the last screen.
        activity.open(R.id.nav_zobel)
        val second = launch()
        assertNull(licenceDialog())
        // The drawer is closed here, unlike at the first launch, where it opened.
        assertFalse(second.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        // The fragment in first_container shows which screen came back; nav_zobel, opened above,
        // shows CrossoverThreeActivityFragment.
        assertTrue(second.supportFragmentManager.findFragmentById(R.id.first_container) is CrossoverThreeActivityFragment)
    }

    @Test
    fun decliningTheLicenceClosesTheApp() {
        val activity = launch()
        licenceDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        // Not accepted: asked again at the next start.
        launch()
        assertNotNull(licenceDialog())
    }

    @Test
    fun ownedSubscriptionMakesTheAppPremium() {
        val activity = startPremiumApp()
        assertTrue(MainActivity.premiumSubscription)
        assertFalse(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_purchase).isVisible)
        // ShadowToast reads only the most recent toast, so the thank-you message must be the last
        // toast shown during startup.
        assertEquals(activity.getString(R.string.thank_you_for_the_subscription), ShadowToast.getTextOfLatestToast())
    }
}
