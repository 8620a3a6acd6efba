/*
 * Robolectric tests of the Fill activity. A touch on a picture chosen in the image dialog
 * recolours the touched region with the selected swatch. A touch on a region already that colour
 * is refused with a sound, and saving writes a JPEG. Picture index 12 opens the purchase activity
 * instead of loading.
 */
package net.aldaro.baby_games;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.ACTION_DOWN;
import static net.aldaro.baby_games.DrawTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FillTest {
	/**
	 * Collects the shadow of every MediaPlayer created during the test, through the listener set
	 * in setUp.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

	@Before
	public void setUp() {
		Start.host();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static GridView openPicker(Activity fill) {
		fill.findViewById(R.id.palette_btn_1).performClick();
		return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_grid);
	}

	@Test
	public void touchRecoloursRegionAndSaveWritesJpeg() throws Exception {
		Activity fill = Start.launch(Start.launchIntent("Fill"));
		openPicker(fill).performItemClick(null, 0, 0); // the ball: a white disc in the middle
		// Before any touch, save reports that nothing was saved.
		assertEquals(fill.getString(R.string.image_not_saved), save(fill));
		View picture = fill.findViewById(R.id.fill_paint);
		// The view's centre falls inside the ball's white disc.
		int x = picture.getWidth() / 2, y = picture.getHeight() / 2;
		assertEquals(Color.WHITE, shot(picture).getPixel(x, y));
		touch(picture, ACTION_DOWN, x, y);
		assertEquals(RED, shot(picture).getPixel(x, y));
		pickBlue(fill, R.id.fill_palette);
		touch(picture, ACTION_DOWN, x, y);
		assertEquals(BLUE, shot(picture).getPixel(x, y));
		// Only this refusal creates a MediaPlayer; the two recolourings created none.
		touch(picture, ACTION_DOWN, x, y); // already blue: refused with the bad sound
		assertEquals(R.raw.altair_bad, sounds.get(0).getSourceResId());
		assertEquals(1, sounds.size()); // recolouring played none

		shadowOf(fill.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		int p = savedJpeg(fill, save(fill)).getPixel(x, y);
		// Loose bounds allow for JPEG loss around the blue.
		assertTrue(Color.blue(p) > 200 && Color.red(p) < 60);
	}

	@Test
	public void picturesFromTheTwelfthOnOpenThePurchase() throws Exception {
		Activity fill = Start.launch(Start.launchIntent("Fill"));
		ImageView picture = fill.findViewById(R.id.fill_paint);
		// Index 11 loads without starting any activity.
		openPicker(fill).performItemClick(null, 11, 11); // loaded, free
		Drawable eleventh = picture.getDrawable();
		assertNull(shadowOf(fill).getNextStartedActivity());

		openPicker(fill).performItemClick(null, 12, 12);
		Intent purchase = shadowOf(fill).getNextStartedActivity();
		assertEquals(fill.getPackageName() + ".activities.PurchaseProcess", purchase.getComponent().getClassName());
		assertEquals(fill.getString(R.string.iab_fill_pack_1), purchase.getStringExtra("sku"));
		// Index 12 starts PurchaseProcess with the fill pack sku and leaves the earlier picture in
		// place.
		assertSame(eleventh, picture.getDrawable());
	}
}
