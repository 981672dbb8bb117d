/*
 * Stand-in for Google Play's billing client (com.android.billingclient:billing), which is not served
 * here and has no store to talk to. It keeps its own record of owned purchases and answers unpaid:
 * a purchase flow ends cancelled and nothing is owned, unless a test's own call (setAnswersPaid,
 * ownForTest) makes it answer paid. Only the members this app calls are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static boolean answersPaid = false;
    private static int nextToken = 1;

    /** For tests only: whether a purchase flow ends in a purchase. */
    public static void setAnswersPaid(boolean paid) {
        answersPaid = paid;
    }

    /** For tests only: records a purchase as owned, as the store would after a payment. */
    public static Purchase ownForTest(String sku, String skuType) {
        Purchase purchase = new Purchase(sku, "token-" + nextToken++);
        synchronized (owned) {
            owned.computeIfAbsent(skuType, type -> new ArrayList<>()).add(purchase);
        }
        return purchase;
    }

    /** For tests only: nothing owned, and unpaid again. */
    public static void resetForTest() {
        synchronized (owned) {
            owned.clear();
        }
        answersPaid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** Connects as the real client does: the listener hears of it later, on the main thread. */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        synchronized (owned) {
            List<Purchase> list = owned.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
    }

    /** The store's purchase screen: unpaid, the user leaves it without buying. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        mainHandler.post(() -> {
            if (answersPaid) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(ownForTest(params.getSku(), params.getSkuType()));
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, bought);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean removed = false;
        synchronized (owned) {
            for (List<Purchase> list : owned.values()) {
                removed |= list.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
            }
        }
        int responseCode = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(responseCode, purchaseToken));
    }
}
