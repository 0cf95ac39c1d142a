/*
 * Tracks which Google Play in-app products and subscriptions the user owns, keeping their SKUs and
 * purchase tokens in memory. One shared instance builds a BillingClient and connects; once setup
 * succeeds it queries both purchase types, and a purchase listener adds new purchases to the same
 * list and map as they arrive. Callers read results through getActiveSKUsList and
 * getPurchaseTokenForSku, which show only what the asynchronous callbacks have recorded so far.
 */
package com.LanreTra.GameDev.RubiksCube3D;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayBillingHandler {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static GooglePlayBillingHandler instance;
    private BillingClient billingClient;
    private List<String> activeSKUs = new ArrayList<>();
    /**
     * Maps each SKU to the token of the latest purchase recorded for it; a later purchase of the
     * same SKU replaces the earlier token.
     */
    private Map<String, String> purchaseTokens = new HashMap<>();

    private GooglePlayBillingHandler(Activity activity) {
        // Setup listener to handle real-time purchase updates
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            // A null purchase list or any non-OK code leaves the list and map unchanged and only
            // logs the code.
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // One purchase can carry several SKUs, so each is added and each maps to that
                    // purchase's single token.
                    activeSKUs.addAll(purchase.getSkus());
                    for (String sku : purchase.getSkus()) {
                        purchaseTokens.put(sku, purchase.getPurchaseToken());
                    }
                }
                Log.d("GooglePlayBillingHandler", "Updated SKUs (Real-Time): " + activeSKUs);
            } else {
                Log.e("GooglePlayBillingHandler", "Error in purchases update: " + billingResult.getResponseCode());
            }
        };

        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // Owned purchases are loaded only after a successful connection; on failure or
                    // disconnect nothing is queried.
                    getActiveSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The activity matters only on the first call, when the client is built; later calls return
     * the existing instance and ignore their argument.
     */
    public static GooglePlayBillingHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new GooglePlayBillingHandler(activity);
        }
        return instance;
    }

    public void getActiveSKUs() {
        // Both queries run asynchronously and may finish in either order, each adding its results
        // to the shared list and map.
        billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            activeSKUs.addAll(purchase.getSkus());
                            for (String sku : purchase.getSkus()) {
                                purchaseTokens.put(sku, purchase.getPurchaseToken());
                            }
                        }
                        Log.d("GooglePlayBillingHandler", "Retrieved INAPP SKUs: " + activeSKUs);
                    }
                }
        );

        billingClient.queryPurchasesAsync(
                BillingClient.SkuType.SUBS,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            activeSKUs.addAll(purchase.getSkus());
                            for (String sku : purchase.getSkus()) {
                                purchaseTokens.put(sku, purchase.getPurchaseToken());
                            }
                        }
                        Log.d("GooglePlayBillingHandler", "Retrieved SUBS SKUs: " + activeSKUs);
                    }
                }
        );
    }

    public String[] getActiveSKUsList() {
        // Returns a snapshot of the SKUs recorded so far; it is empty until a callback has added
        // purchases.
        return activeSKUs.toArray(new String[0]);
    }

    public String getPurchaseTokenForSku(String sku) {
        // An unknown SKU yields an empty string rather than null.
        return purchaseTokens.getOrDefault(sku, "");
    }
}
