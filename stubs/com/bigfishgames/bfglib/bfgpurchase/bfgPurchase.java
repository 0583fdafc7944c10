// Stand-in for the SDK's billing service. It answers unpaid: the store holds nothing as bought
// unless a test's own call to setBought says so.
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class bfgPurchase {
    private static final String TAG = "bfgPurchase";
    private static final bfgPurchase sharedInstance = new bfgPurchase();

    private final Set<String> bought = new HashSet<String>();
    private boolean setUp;
    private boolean inUse;

    public static bfgPurchase sharedInstance() {
        return sharedInstance;
    }

    /** For tests only: marks sku as bought, or not, in the store. */
    public void setBought(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        }
        else {
            bought.remove(sku);
        }
    }

    private void post(String name, Object object) {
        Log.d(TAG, name + " " + object);
        NSNotificationCenter.defaultCenter().postNotificationName(name, object);
    }

    public void setupService(Activity activity) {
        setUp = true;
        post("NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
        post("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
    }

    public void startUsingService() {
        inUse = setUp;
        Log.d(TAG, "startUsingService " + inUse);
    }

    public void resumeUsingService() {
        inUse = setUp;
        Log.d(TAG, "resumeUsingService " + inUse);
    }

    public void stopUsingService() {
        inUse = false;
        Log.d(TAG, "stopUsingService");
    }

    public void cleanupService() {
        setUp = false;
        inUse = false;
        Log.d(TAG, "cleanupService");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult " + requestCode + " " + resultCode);
    }

    public void acquireProductInformation(List<String> skus) {
        post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", skus);
    }

    public String getAppstoreName() {
        return "Google";
    }

    public void restorePurchase(String sku) {
        if (bought.contains(sku)) {
            post("NOTIFICATION_RESTORE_SUCCEEDED", sku);
        }
        post("NOTIFICATION_RESTORE_COMPLETED", null);
    }

    public boolean beginPurchase(String sku) {
        if (!setUp || !inUse) {
            Log.d(TAG, "beginPurchase refused " + sku);
            return false;
        }
        post("NOTIFICATION_PURCHASE_ASKUSER", sku);
        return true;
    }

    public void completePurchase(String sku) {
        post(bought.contains(sku) ? "NOTIFICATION_PURCHASE_SUCCEEDED" : "NOTIFICATION_PURCHASE_FAILED", sku);
    }
}
