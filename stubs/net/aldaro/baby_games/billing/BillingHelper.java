/*
 * Stand-in for the store's in-app billing service (the helper the app talks to): no store can be
 * reached here, so it answers as for an account that paid for nothing. Setup succeeds, the
 * inventory holds no purchase and every purchase flow fails (not as a user cancel). Callbacks are
 * posted to the main thread. Only a test may mark a sku owned, through setSkuOwned().
 */
package net.aldaro.baby_games.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {
	private static final String TAG = "BillingHelper";

	private static final int RESPONSE_OK = 0;
	// Billing not available; deliberately not -1005, which the app reads as a user cancel.
	private static final int RESPONSE_UNAVAILABLE = 3;
	private static final int RESPONSE_NOT_SET_UP = 6;

	/**
	 * Skus the stand-in store reports as owned, shared by every helper like the account behind
	 * them. Empty unless a test fills it.
	 */
	private static final Set<String> ownedSkus = new HashSet<String>();

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryLoaded(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean setupDone;
	private boolean disposed;

	public BillingHelper(Context context, String publicKey) {
	}

	/**
	 * For tests only: marks a sku owned (or no longer owned) in the stand-in store, for every
	 * helper. Nothing in the app calls it.
	 */
	public static void setSkuOwned(String sku, boolean owned) {
		if (owned) {
			ownedSkus.add(sku);
		} else {
			ownedSkus.remove(sku);
		}
	}

	/**
	 * For tests only: makes the stand-in store own nothing again.
	 */
	public static void clearOwnedSkus() {
		ownedSkus.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String msg) {
		if (debugLogging) {
			Log.d(TAG, msg);
		}
	}

	private void post(Runnable callback) {
		// After dispose() nothing more is delivered.
		if (!disposed) {
			handler.post(callback);
		}
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		logDebug("startSetup");
		post(new Runnable() {
			@Override
			public void run() {
				setupDone = true;
				logDebug("setup finished");
				if (listener != null) {
					listener.onSetupFinished(new BillingResult(RESPONSE_OK));
				}
			}
		});
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener) {
		logDebug("queryInventoryAsync " + moreSkus);
		final BillingResult result;
		final Inventory inventory = new Inventory();
		if (!setupDone) {
			result = new BillingResult(RESPONSE_NOT_SET_UP);
		} else {
			result = new BillingResult(RESPONSE_OK);
			for (String sku : ownedSkus) {
				inventory.addPurchase(new Purchase(sku, ""));
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				logDebug("inventory loaded: " + result);
				if (listener != null) {
					listener.onInventoryLoaded(result, inventory);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnPurchaseFinishedListener listener) {
		logDebug("launchPurchaseFlow " + sku + " (request " + requestCode + ")");
		// No store screen to start: the flow ends at once, unpaid.
		final BillingResult result = new BillingResult(setupDone ? RESPONSE_UNAVAILABLE : RESPONSE_NOT_SET_UP);
		post(new Runnable() {
			@Override
			public void run() {
				logDebug("purchase finished: " + result);
				if (listener != null) {
					listener.onPurchaseFinished(result, null);
				}
			}
		});
	}

	/**
	 * Returns true when the result belongs to a purchase flow. The stand-in never starts a store
	 * screen, so no result is ever its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("handleActivityResult(" + requestCode + "," + resultCode + ")");
		return false;
	}

	public void dispose() {
		logDebug("dispose");
		// Callbacks not delivered yet are dropped.
		handler.removeCallbacksAndMessages(null);
		setupDone = false;
		disposed = true;
	}
}
