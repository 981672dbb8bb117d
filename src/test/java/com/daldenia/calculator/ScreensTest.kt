/*
 * Tests the secondary screens reached from the drawer or the toolbar: settings, about, graphing,
 * rating the app, the rewarded ad and the hosts for single calculators. A screen that starts its
 * own activity is checked by taking the next started intent, checking its class, and building that
 * activity from it.
 */
package com.daldenia.calculator

import android.content.Intent
import android.preference.CheckBoxPreference
import android.preference.PreferenceManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jjoe64.graphview.GraphView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {

    @Test
    fun settingsDecideWhetherCalculatorsRefillTheirFields() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_settings)
        val settings = startedBy(activity, SettingsActivity::class.java)
        @Suppress("DEPRECATION")
        val saveLastValue = settings.findPreference(SettingsActivity.CB_PREF_SAVE_LAST_VALUE) as CheckBoxPreference
        val list = settings.listView
        // Tapping the first preference row toggles save-last-value, and because it starts
        // unchecked the first tap turns it on.
        list.performItemClick(list.getChildAt(0), 0, 0)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertTrue(prefs.getBoolean(SettingsActivity.CB_PREF_SAVE_LAST_VALUE, false))

        activity.open(R.id.nav_zobel)
        activity.type(R.id.editTextDC_Resistance, "6.4")
        activity.type(R.id.editTextVoiceCoilInductance, "0.64")
        activity.click(R.id.fabCalculate_CrossoverThreeActivity)
        activity.open(R.id.nav_load)
        activity.open(R.id.nav_zobel)
        // With the setting on, leaving the Zobel screen and returning refills its field.
        assertEquals("6.4", activity.text(R.id.editTextDC_Resistance))

        // The settings activity is still alive, so the same list toggles the value off again, and
        // the Zobel field then comes back empty.
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertEquals(false, saveLastValue.isChecked)
        activity.open(R.id.nav_load)
        activity.open(R.id.nav_zobel)
        assertEquals("", activity.text(R.id.editTextDC_Resistance))
    }

    @Test
    fun aboutShowsVersionAndAdCounter() {
        val activity = startApp()
        activity.open(R.id.nav_about)
        val about = startedBy(activity, AboutActivity::class.java)
        assertEquals(activity.getString(R.string.version) + " 1.0", about.text(R.id.textViewVersion))
        // With default preferences the about screen shows version 1.0 and an ad counter reading "7
        // (1)".
        assertEquals("7 (1)", about.text(R.id.textViewAdMax))
    }

    @Test
    fun graphingDrawsItsSeries() {
        val activity = startApp()
        activity.open(R.id.graphing)
        val graph = startedBy(activity, Graphing::class.java).findViewById<GraphView>(R.id.graph)
        // The graph holds exactly one series, and its highest y value is 6.0.
        assertEquals(6.0, graph.series.single().highestValueY, 0.0)
    }

    @Test
    fun rateAppOpensTheStore() {
        val activity = startApp()
        activity.open(R.id.nav_rate_app)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store's package is set on the intent, so the page opens in the store app and not in
        // a browser.
        assertEquals("com.android.vending", intent.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.daldenia.calculator", intent.dataString)
        // A rotation brings back the last calculator, not the store page.
        activity.recreate()
        idle()
        // After recreation no further intent is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rewardedAdAddsItsRewardToThePoints() {
        val activity = startApp()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.edit().putInt(MainActivity.AD_POINTS, 3).commit()
        shadowOf(activity).clickMenuItem(R.id.ic_action_play_rewarded_ad)
        val ad = startedBy(activity, MyRewardedAd::class.java)
        // 3 stored points plus the reward of 1 gives 4, and the toast receives both numbers before
        // the ad activity finishes itself.
        assertEquals(4, prefs.getInt(MainActivity.AD_POINTS, 0))
        assertEquals(activity.getString(R.string.reward_earned, 1, 4), ShadowToast.getTextOfLatestToast())
        assertTrue(ad.isFinishing)
    }

    @Test
    fun hostActivitiesShowTheirFragmentAndUpFinishes() {
        startPremiumApp()
        for (host in listOf(LPad::class.java, LoadActivity::class.java, CrossoverTwoActivity::class.java)) {
            // Each host is built on its own, not from the drawer, and runs with the premium state
            // that startPremiumApp left in force.
            val activity: AppCompatActivity = Robolectric.buildActivity(host).setup().get()
            assertNotNull(activity.findViewById<TextView>(R.id.textViewR1))
            shadowOf(activity).clickMenuItem(android.R.id.home)
            // The home (up) item finishes the host activity.
            assertTrue(activity.isFinishing)
        }
        val lpad = Robolectric.buildActivity(LPad::class.java).setup().get()
        lpad.type(R.id.editTextImpedance, "8")
        lpad.type(R.id.editTextAttenuation, "6")
        lpad.click(R.id.floatingActionButtonCalculate)
        // The standalone L-pad host gives the same 8.04 ohms as the L-pad screen reached from the
        // drawer.
        assertEquals("R2: 8.04 ohms", lpad.text(R.id.textViewR2))
    }
}
