/*
 * Checks the purchase screen and the cached ownership of the two packs, with ownership set through
 * BillingHelper's list of owned skus. buy takes PurchaseProcess through its lifecycle and one
 * looper idle, then reads the message and closes the screen. The second test writes the products
 * file and reruns the application's onCreate. It checks the cached values first and the billing
 * answer after the looper runs.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.aldaro.baby_games.activities.PurchaseProcess;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.billing.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseTest {
	private final BabyGames app = BabyGames.getInstance();

	@After
	public void ownNothing() {
		// Clears the owned skus after each test, so ownership set in one test does not carry into
		// the next.
		BillingHelper.clearOwnedSkus();
	}

	private Activity buy(String sku, String message) {
		ActivityController<PurchaseProcess> start = Robolectric.buildActivity(PurchaseProcess.class, new Intent(app, PurchaseProcess.class).putExtra("sku", sku));
		Activity screen = start.create().get();
		// au_w is visible right after create and must be hidden once the looper has run.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.au_w).getVisibility());
		start.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.au_w).getVisibility());
		assertEquals(message, ((TextView) screen.findViewById(R.id.au_msg)).getText().toString());
		// Clicking au_ok finishes the screen whether the purchase went through or not.
		screen.findViewById(R.id.au_ok).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void unpaidPurchaseWaitsThenFailsAndPaidOneThanks() {
		// An unowned pack shows tr_eu, returns RESULT_CANCELED, and leaves the fill pack state at
		// 12.
		Activity screen = buy("fill_pack_1", app.getString(R.string.tr_eu));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(12, app.getFillPackState());
		BillingHelper.setSkuOwned("puzzle_pack_1", true);
		screen = buy("puzzle_pack_1", app.getString(R.string.tr_ty));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The puzzle pack's state becomes RESULT_OK, and the fill pack is left unchanged.
		assertEquals(Activity.RESULT_OK, app.getPuzzlePackState());
		assertEquals(12, app.getFillPackState());
	}

	@Test
	public void ownershipIsCachedInFilesAndReadBackAtStart() throws Exception {
		File products = new File(app.getFilesDir(), "products");
		app.saveProductOwned("puzzle_pack_1", true);
		app.saveProductOwned("fill_pack_1", true);
		// Rerunning onCreate rereads the products file.
		app.onCreate();
		// the cache is read before billing answers
		assertEquals(Activity.RESULT_OK, app.getFillPackState());
		assertEquals(Activity.RESULT_OK, app.getPuzzlePackState());
		// then billing's unpaid answer replaces it
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, app.getFillPackState());
		assertFalse(AppUtils.readJson(products).getBoolean("puzzle_pack_1"));
		// With only fill_pack_1 in the file, puzzle_pack_1 has no entry and reads 13, as at a
		// first start.
		AppUtils.writeText("{\"fill_pack_1\":true}", products);
		app.onCreate();
		assertEquals(Activity.RESULT_OK, app.getFillPackState());
		assertEquals(13, app.getPuzzlePackState());
		// A truncated file that does not parse leaves the fill pack at 12.
		AppUtils.writeText("{\"fill_pack_1\":tr", products);
		app.onCreate();
		assertEquals(12, app.getFillPackState());
	}
}
