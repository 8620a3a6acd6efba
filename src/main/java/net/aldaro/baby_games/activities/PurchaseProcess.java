/*
 * Carries one in-app purchase, for the SKU in the "sku" extra, from setup through the result
 * screen. onCreate shows the waiting view and starts BillingHelper setup. On success it queries
 * the inventory for that SKU, and inventoryListener either records an existing purchase or
 * launches the purchase flow. purchaseListener handles the flow's result. Each outcome goes
 * through savePurchase, which writes the app-wide ownership flag and the purchased field. The OK
 * button returns RESULT_OK or RESULT_CANCELED from that field. onDestroy nulls billingHelper, and
 * every callback checks this before touching the activity.
 */
package net.aldaro.baby_games.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.billing.BillingHelper;
import net.aldaro.baby_games.billing.BillingResult;
import net.aldaro.baby_games.billing.Inventory;
import net.aldaro.baby_games.billing.Purchase;

public class PurchaseProcess extends Activity {
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onInventoryLoaded(BillingResult result, Inventory inventory) {
			if(billingHelper == null) return;
			if(result.isFailure()){
				showStatus(false, R.string.tr_eu);
			}else{
				Purchase purchase = inventory.getPurchase(sku);
				// A null purchase means the SKU is not owned, so the purchase flow is launched
				// instead.
				boolean pending = purchase != null && consumePurchase(purchase);
				if(pending){
					savePurchase(true);
					showStatus(false, R.string.tr_ty);
				}else{
					// start the wizard
					billingHelper.launchPurchaseFlow(PurchaseProcess.this, sku, 1, purchaseListener);
					// Ownership is recorded as false while the flow runs; purchaseListener
					// overwrites it if the purchase completes.
					savePurchase(false);
				}
			}
		}
	};

	BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if(billingHelper == null) return;
			if(result.isFailure()) {
				// -1005: the user cancelled the purchase
				int msgId = result.getResponse() == -1005 ? R.string.tr_c : R.string.tr_eu;
				showStatus(false, msgId);
			}else{
				if(!consumePurchase(info)) {
					showStatus(false, R.string.tr_eu);
				}else {
					// The flow reports the SKU actually bought, which is checked against the one
					// this screen was opened for.
					if (info.getSku().equals(sku)) {
						// just bought the desired item
						savePurchase(true);
						showStatus(false, R.string.tr_ty);
					} else {
						// bought something else
						savePurchase(false);
						showStatus(false, R.string.tr_eu);
					}
				}
			}
		}
	};

	private String sku;
	private BillingHelper billingHelper;
	private boolean purchased;

	/**
	 * The caller receives RESULT_OK or RESULT_CANCELED in its own onActivityResult under
	 * requestCode, once the user presses OK.
	 */
	public static void startForResult(Activity activity, String sku, int requestCode) {
		Intent i = new Intent(activity, PurchaseProcess.class);
		i.putExtra("sku", sku);
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * Starts the same flow without returning any result to the caller.
	 */
	public static void launch(Context context, String sku) {
		Intent i = new Intent(context, PurchaseProcess.class);
		i.putExtra("sku", sku);
		context.startActivity(i);
	}

	private void savePurchase(boolean purchased) {
		BabyGames.getInstance().saveProductOwned(sku, purchased);
		this.purchased = purchased;
	}

	/**
	 * With waiting true, au_w is shown and au_d hidden, and vice versa. A messageId of 0 leaves
	 * the current message text unchanged.
	 */
	private void showStatus(boolean waiting, int messageId) {
		findViewById(R.id.au_d).setVisibility(waiting ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.au_w).setVisibility( waiting ? View.VISIBLE : View.INVISIBLE);
		if(messageId != 0) 	((TextView)findViewById(R.id.au_msg)).setText(messageId);
	}

	boolean consumePurchase(Purchase info){
		info.getPayload();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper == null) super.onActivityResult(requestCode, resultCode, data);
		// The purchase flow was launched with request code 1. Its result arrives here, and the
		// helper turns it into a purchaseListener call. Codes the helper does not handle go to the
		// default handling.
		if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sku = getIntent().getStringExtra("sku");
		// Starting as false means pressing OK before any billing outcome returns RESULT_CANCELED.
		purchased = false;

		// build UI
		setContentView(R.layout.activity_purchase_process);

		((TextView)findViewById(R.id.au_msg)).setText(R.string.tr_eu);
		((TextView)findViewById(R.id.au_pw)).setText(R.string.tr_pw);
		findViewById(R.id.au_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(purchased ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		});
		// The waiting view stays visible until some callback calls showStatus(false, ...).
		showStatus(true, 0);

		// native market
		billingHelper = new BillingHelper(this, BabyGames.getInstance().getPublicKey());

		billingHelper.enableDebugLogging(false);

		billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					showStatus(false, R.string.tr_eu);
				}else {
					// Setup can finish after onDestroy has disposed the helper, so the query is
					// skipped then.
					if(billingHelper == null) return;
					ArrayList<String> skuList = new ArrayList<String>();
					skuList.add(sku);

					// query purchases
					billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

}
