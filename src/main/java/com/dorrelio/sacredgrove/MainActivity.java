/*
 * Connects the Android activity lifecycle and a notification-driven in-app purchase flow to the
 * native side, through jniBridge and the inherited view. onCreate reads one product SKU from the
 * manifest meta-data key "iap". Only when that SKU is present are the purchase observers
 * registered and the purchase service started, stopped, resumed and cleaned up along with the
 * activity. The purchase library reports progress by posting named notifications to public methods
 * here, which update two static flags and end by sending one of four event codes to the view. Each
 * observer is registered with its method name as a string, so those strings and the method names
 * must stay in step.
 */
package com.dorrelio.sacredgrove;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgScreenReceiver;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Our project's MainActivity.
 */
public class MainActivity extends KanjiGoogleDownloadActivity {
    /**
     * Set true by purchase() and cleared by either the succeeded or the failed notification. While
     * it is false, a failed notification is not passed on to the view. It is static, so every
     * instance shares it.
     */
    private static boolean m_bUserTriggeredPurchase = false;
    /**
     * Set only when a restore-succeeded notification names the configured SKU, and read when the
     * restore completes. Only the get-user-id notification resets it, so after one matching
     * restore, later completions also report success.
     */
    private static boolean m_bPurchaseRestored = false;
    /**
     * Null means no product is configured, and every purchase call below is guarded on it. Being
     * static, it keeps its value across activity instances.
     */
    private static String m_productSKU = null;

    private static final String CLASS_TAG = "Kanji::SacredGrove::MainActivity";

    private BroadcastReceiver m_bfgScreenReceiver;

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(CLASS_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // The receiver is kept in a field so that onDestroy can unregister this same instance.
        m_bfgScreenReceiver = new bfgScreenReceiver();
        this.registerReceiver(m_bfgScreenReceiver, screenFilter);

        bfgManager.activityCreated(this);

        // If the metadata lookup throws, m_productSKU is left unchanged, which on a first create
        // keeps purchases disabled.
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                m_productSKU = ai.metaData.getString("iap");
            }
        }
        catch (Exception e) {
        }

        // Initialize the manager
        bfgManager.initializeWithActivity(this, savedInstanceState);

        // The cold-start observer is registered whether or not a product is configured.
        NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);

        // Runs after initializeWithActivity, because setupService is handed the manager's parent
        // view controller.
        if(m_productSKU != null) {
            initializePurchases();
        }

        jniBridge.onCreate(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.d(CLASS_TAG, "onDestroy");

        // Mirrors the guarded setup in onCreate: the service is only cleaned up if
        // initializePurchases ran.
        if(m_productSKU != null) {
            bfgPurchase.sharedInstance().cleanupService();
        }

        // Do the BFG shutdown
        bfgManager.destroy();

        jniBridge.onDestroy();

        // The null check and the reset prevent a second unregisterReceiver, which Android rejects
        // with IllegalArgumentException for a receiver that is not registered.
        if (m_bfgScreenReceiver != null) {
            this.unregisterReceiver(m_bfgScreenReceiver);
            m_bfgScreenReceiver = null;
        }

        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        Log.d(CLASS_TAG, "finish");
        super.finish();
        bfgManager.activityFinished(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Log.d(CLASS_TAG, "onStart");
        super.onStart();

        // jniBridge is given the inherited view when the activity starts.
        jniBridge.onStart(view);

        if(m_productSKU != null) {
            // The service is started here, stopped in onPause and resumed in onResume. A pause
            // followed by a resume therefore resumes the service without restarting it.
            bfgPurchase.sharedInstance().startUsingService();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        Log.d(CLASS_TAG, "onStop");
        // jniBridge is told before super on stop and pause, but after super on resume.
        jniBridge.onStop();
        super.onStop();
        bfgManager.stop(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.d(CLASS_TAG, "onPause");
        if(m_productSKU != null) {
            bfgPurchase.sharedInstance().stopUsingService();
        }

        jniBridge.onPause();
        super.onPause();
        bfgManager.pause(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Log.d(CLASS_TAG, "onResume");
        super.onResume();
        jniBridge.onResume();
        bfgManager.resume(this);

        if(m_productSKU != null) {
            bfgPurchase.sharedInstance().resumeUsingService();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Log.d(CLASS_TAG, "onBackPressed");
        super.onBackPressed();
        bfgManager.activityFinished(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the event straight to the superclass, as onKeyUp does.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(m_productSKU != null) {
            // Activity results go to the purchase library only when a product is configured, and
            // only after super has handled them.
            bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no SKU configured, failure is reported at once on the calling thread. Otherwise
     * beginPurchase runs on the UI thread of the manager's parent activity, and a false return
     * reports failure immediately. Any other outcome arrives later through the notification
     * callbacks.
     */
    public void purchase() {
        if(m_productSKU != null) {
            Log.d(CLASS_TAG, "purchase " + m_productSKU);

            // The flag is set before the purchase is posted, so a failure notification caused by
            // this purchase is forwarded to the view.
            m_bUserTriggeredPurchase = true;

            final Activity activity = bfgManager.getParentViewController();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    boolean bStatus = bfgPurchase.sharedInstance().beginPurchase(m_productSKU);
                    if (!bStatus) {
                        onPurchaseFailed();
                    }
                }
            });
        }
        else {
            Log.d(CLASS_TAG, "purchase: no product configured");
            onPurchaseFailed();
        }
    }

    /**
     * Set Up Purchase Related Stuff Here
     */
    private void initializePurchases() {
        Log.d(CLASS_TAG, "initializePurchases");

        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_billing_init_succeeded",
                "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_productinformation",
                "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_purchase_succeeded",
                "NOTIFICATION_PURCHASE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED",
                null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_restore_succeeded",
                "NOTIFICATION_RESTORE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED",
                null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_restore_completed",
                "NOTIFICATION_RESTORE_COMPLETED", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_application_resigned",
                "bfg_app_pause", null);
        NSNotificationCenter.defaultCenter().addObserver(this,
                "notification_application_resumed",
                "bfg_app_resume", null);
        NSNotificationCenter.defaultCenter().addObserver(
                this,
                "notification_playhaven_virtual_good_promotion",
                "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE",
                null);
        NSNotificationCenter.defaultCenter().addObserver(
                this,
                "notification_get_user_id_succeeded",
                "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
        bfgPurchase.sharedInstance().setupService(
                bfgManager.getParentViewController());
    }

    /* Notification callbacks */

    /**
     * A cold start occurs when the player clicks on the promo from outside the game.
     *
     * @param notification
     */
    public void _handleColdStart(NSNotification notification) {
        // Only logs the cold start.
        Log.d(CLASS_TAG, "_handleColdStart");
    }

    public void notification_billing_init_succeeded(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_billing_init_succeeded");

        // Once billing initialization succeeds, product information is requested for the single
        // configured SKU, on the UI thread.
        if(m_productSKU != null) {
            Log.d(CLASS_TAG, "request information on " + m_productSKU);

            final Activity activity = bfgManager.getParentViewController();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    List<String> skuList = new ArrayList<String>();
                    skuList.add(m_productSKU);
                    bfgPurchase.sharedInstance().acquireProductInformation(skuList);
                }
            });
        }
    }

    public void notification_productinformation(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_productinformation");

        String appstoreName = bfgPurchase.sharedInstance().getAppstoreName();
        // A restore is requested automatically only when the store name equals "Google", ignoring
        // case. For any other store this path requests no restore, so no restore code reaches the
        // view from it.
        if (appstoreName.equalsIgnoreCase("Google")) {
            bfgPurchase.sharedInstance().restorePurchase(m_productSKU);
        }
    }

    public void notification_application_resigned(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_application_resigned");
    }

    public void notification_application_resumed(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_application_resumed");

        // Not guarded on m_productSKU, but the method is only registered inside
        // initializePurchases, so it runs only when a SKU is set.
        bfgPurchase.sharedInstance().resumeUsingService();
    }

    public void notification_restore_succeeded(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_restore_succeeded");
        // The notification object is read as a SKU string. The match ignores case, and restores of
        // other SKUs leave the flag as it is.
        String sku = (String)(String)notification.getObject();

        if ((sku != null) && (sku.equalsIgnoreCase(m_productSKU))) {
            m_bPurchaseRestored = true;
        }
    }

    public void notification_restore_failed(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_restore_failed");
    }

    public void notification_restore_completed(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_restore_completed");

        // For example, with m_productSKU "gem", a restore-succeeded for "GEM" followed by
        // completed sends 300003. A completed with no matching succeeded before it sends 300004.
        if(m_bPurchaseRestored) {
            onRestoreSucceeded();
        }
        else {
            onRestoreFailed();
        }
    }

    public void notification_purchase_succeeded(NSNotification notification) {
        String sku = (String)notification.getObject();

        Log.d(CLASS_TAG, "notification_purchase_succeeded, product id: " + sku);

        // The flag is cleared before the SKU check. For example, success for "other" while "gem"
        // is configured reports failure (300002) instead of success.
        m_bUserTriggeredPurchase = false;
        if (sku.equalsIgnoreCase(m_productSKU)) {
            onPurchaseSucceeded();
        }
        else {
            onPurchaseFailed();
        }
    }

    public void notification_purchase_failed(NSNotification notification) {
        String sku = (String)notification.getObject();

        Log.d(CLASS_TAG, "notification_purchase_failed, product id: " + sku);

        // Failures are passed on only while the flag set by purchase() is true. The flag is then
        // cleared in every case.
        if(m_bUserTriggeredPurchase) {
            onPurchaseFailed();
        }
        m_bUserTriggeredPurchase = false;
    }

    public void notification_askuser(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_askuser");

        final Activity activity = bfgManager.getParentViewController();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The purchase is completed for the SKU carried by the notification, on the UI
                // thread, without further prompting here.
                bfgPurchase.sharedInstance().completePurchase((String)notification.getObject());
            }
        });
    }

    public void notification_playhaven_virtual_good_promotion(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_playhaven_virtual_good_promotion");
        // A promotion placement starts the same purchase flow a user-triggered purchase does,
        // including setting m_bUserTriggeredPurchase.
        purchase();
    }

    public void notification_get_user_id_succeeded(NSNotification notification) {
        Log.d(CLASS_TAG, "notification_get_user_id_succeeded");
        // Clears any restore result recorded earlier, so the next completed notification reports
        // failure unless a matching succeeded notification arrives first.
        m_bPurchaseRestored = false;
    }

    private void onPurchaseSucceeded() {
        // These four helpers each send one fixed code to the view. When view is null, the result
        // is dropped with nothing logged.
        if(view != null) {
            view.onUserEvent(300001);
        }
    }

    private void onPurchaseFailed() {
        if(view != null) {
            view.onUserEvent(300002);
        }
    }

    private void onRestoreSucceeded() {
        if(view != null) {
            view.onUserEvent(300003);
        }

    }

    private void onRestoreFailed() {
        if(view != null) {
            view.onUserEvent(300004);
        }
    }
}
