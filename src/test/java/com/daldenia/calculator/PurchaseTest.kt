/*
 * Tests the purchase screen opened from the drawer. Its list rows come from the
 * purchase_list_header and purchase_list string arrays. Tapping the second row subscribes only
 * when the billing client reports that the purchase was paid, after which the drawer hides the
 * purchase item and premium calculators work.
 */
package com.daldenia.calculator

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.google.android.material.navigation.NavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PurchaseTest : AppTest() {

    private fun openList(activity: MainActivity): RecyclerView {
        activity.open(R.id.nav_purchase)
        // Purchasing runs as a separate activity, and its RecyclerView is returned so rows can be
        // looked up by adapter position.
        return startedBy(activity, Purchasing::class.java).findViewById(R.id.purchasing)
    }

    private fun MainActivity.purchaseItemVisible() =
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_purchase).isVisible

    @Test
    fun listShowsEveryRowAndPremiumOnlyWhenEnabled() {
        val activity = startApp()
        val headers = activity.resources.getStringArray(R.array.purchase_list_header)
        val list = openList(activity)
        // There is one row per header while premium_purchase_flag stays as startApp left it.
        assertEquals(headers.size, list.adapter!!.itemCount)
        val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(headers[0], firstRow.findViewById<TextView>(R.id.purchaseHeader).text)
        assertEquals(activity.resources.getStringArray(R.array.purchase_list)[0], firstRow.findViewById<TextView>(R.id.purchaseText).text)

        // Clearing the flag drops exactly one row, which is how the list leaves out its premium
        // entry.
        MainActivity.premium_purchase_flag = false
        assertEquals(headers.size - 1, openList(activity).adapter!!.itemCount)
    }

    @Test
    fun tappingARowBuysOnlyWhenTheStorePays() {
        val activity = startApp()
        val list = openList(activity)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // Without a paid answer from the billing client the tap changes nothing, so there is no
        // subscription and the purchase item stays visible.
        assertFalse(MainActivity.premiumSubscription)
        assertTrue(activity.purchaseItemVisible())

        BillingClient.setAnswersPaid(true)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // The same tap now completes: the subscription flag is set, the purchase item is hidden,
        // and a thank-you toast appears.
        assertTrue(MainActivity.mIsSubscription)
        assertFalse(activity.purchaseItemVisible())
        assertEquals(activity.getString(R.string.thank_you_for_the_subscription), ShadowToast.getTextOfLatestToast())
        // The calculators are unlocked.
        activity.open(R.id.nav_zobel)
        activity.type(R.id.editTextDC_Resistance, "6.4")
        activity.type(R.id.editTextVoiceCoilInductance, "0.64")
        activity.click(R.id.fabCalculate_CrossoverThreeActivity)
        assertEquals("R: 8 ohms", activity.text(R.id.textViewR2))
    }
}
