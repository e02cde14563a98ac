// Stand-in for the in-app billing helper (the store's billing service cannot be had here).
// Set-up succeeds and the inventory carries the details of the asked SKUs from skus.json, but it
// answers unpaid: no SKU is owned and a purchase fails, unless a test's own call to setOwned says
// otherwise.
package org.lanvavik.android.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Set<String> ownedSkus = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: marks a SKU as owned (true) or not. */
    public static void setOwned(String sku, boolean owned) {
        if (owned) {
            ownedSkus.add(sku);
        } else {
            ownedSkus.remove(sku);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        // Answers before startSetup returns, while the real helper answers later, once bound to
        // the billing service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Neither finished setup nor a running operation is checked, though the real helper throws
        // IllegalStateException for both.
        asyncInProgress = true;
        final Inventory inventory = new Inventory();
        try (Reader reader = new InputStreamReader(IabHelper.class.getResourceAsStream("skus.json"), StandardCharsets.UTF_8)) {
            for (SkuDetails details : new Gson().fromJson(reader, SkuDetails[].class)) {
                if (moreSkus.contains(details.sku)) {
                    if (querySkuDetails) {
                        inventory.skuDetails.put(details.sku, details);
                    }
                    if (ownedSkus.contains(details.sku)) {
                        inventory.purchases.put(details.sku, new Purchase(details.sku));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("skus.json unreadable", e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        // No purchase screen is started, so the answer never comes through handleActivityResult,
        // which here always returns false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ownedSkus.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid"), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
