package com.daldenia.calculator

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import java.time.Duration

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.google.android.material.navigation.NavigationView

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as a person does, from the manifest's launcher entry, and drives its own views.
 * MainActivity's companion state and the billing stand-in's record live on between tests: each
 * test starts from unpaid.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startUnpaid() {
        MainActivity.mIsPremium = false
        MainActivity.mIsSubscription = false
        MainActivity.debugMode = false
        MainActivity.premium_purchase_flag = false
        MainActivity.lastFragment = R.id.nav_passive
        BillingClient.resetForTest()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The launcher activity, started with the launch intent; the licence dialog is left open. */
    fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    fun licenceDialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /** Starts the app and accepts the licence agreement. */
    fun startApp(): MainActivity {
        val activity = launch()
        licenceDialog()?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idle()
        return activity
    }

    /** A yearly subscription that the billing stand-in owns before the app starts. */
    fun startPremiumApp(): MainActivity {
        BillingClient.ownForTest(MainActivity.YEAR_SUB_SKU_ID, BillingClient.SkuType.SUBS)
        return startApp()
    }

    fun MainActivity.open(item: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    fun <T : Activity> startedBy(from: Activity, activityClass: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assert(intent.component!!.className == activityClass.name)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        idle()
        return activity
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** A tap, then time for what it shows to come up (a snackbar takes the place of the last one). */
    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.snackbar(): String? =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
