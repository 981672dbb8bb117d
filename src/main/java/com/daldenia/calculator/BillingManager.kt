/*
 * Wraps a BillingClient for one activity and reports every billing result to its listener through
 * callbacks, not return values. The constructor starts the connection, and a setup that answers OK
 * gathers the owned in-app and subscription purchases for the listener. launchPurchaseFlow opens
 * the store's purchase screen, and that screen's outcome returns through onPurchasesUpdated.
 * consumePurchase reports later through onConsumeFinished, and destroyBillingClient ends the
 * connection opened in init.
 */
package com.daldenia.calculator

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Connects to the billing client, reports owned purchases once connected, launches purchase flows,
 * consumes purchases, and hands every result on to its BillingUpdatesListener.
 */
class BillingManager(private val activity: Activity, private val listener: BillingUpdatesListener) :
    PurchasesUpdatedListener {

    /**
     * Receives all billing results, and the purchase lists passed here are never null because a
     * null list is replaced by an empty one before it is forwarded.
     */
    interface BillingUpdatesListener {
        fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int)
        fun onConsumeFinished(responseCode: Int, token: String?)
        fun onQueryPurchasesFinished(purchases: List<Purchase>)
    }

    private val TAG = BillingManager::class.java.simpleName
    /**
     * Registering this object as the purchases listener is what sends the results of
     * launchPurchaseFlow to onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            // Purchases are queried only when setup answers OK, and any other code is only logged,
            // so the listener hears nothing.
            override fun onBillingSetupFinished(responseCode: Int) {
                Log.d(TAG, "onBillingSetupFinished, responseCode = $responseCode")
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    // Owned in-app products and subscriptions, reported together.
    private fun queryPurchases() {
        val purchases = ArrayList<Purchase>()
        // A type whose query does not answer OK adds nothing, yet the listener is still called,
        // and that call can carry an empty list.
        for (skuType in arrayOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
            val result = billingClient.queryPurchases(skuType)
            if (result.responseCode == BillingClient.BillingResponse.OK) {
                purchases.addAll(result.purchasesList)
            }
        }
        listener.onQueryPurchasesFinished(purchases)
    }

    fun launchPurchaseFlow(skuId: String, skuType: String) {
        val params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build()
        val responseCode = billingClient.launchBillingFlow(activity, params)
        Log.d(TAG, "launchPurchaseFlow $skuId, responseCode = $responseCode")
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        listener.onPurchaseUpdated(purchases ?: emptyList(), responseCode)
    }

    fun consumePurchase(purchase: Purchase) {
        billingClient.consumeAsync(purchase.purchaseToken) { responseCode, token ->
            listener.onConsumeFinished(responseCode, token)
        }
    }

    fun destroyBillingClient() {
        billingClient.endConnection()
    }
}
