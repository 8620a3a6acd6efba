/*
 * Robolectric test of the Dash activity, using DrawTest's helpers. Picking a picture replaces the
 * background, and the boat's mast is sampled to show it is drawn dashed. A touch on the mast
 * paints red above the picture, and saving writes a JPEG as wide as the paint view.
 */
package net.aldaro.baby_games;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.ACTION_DOWN;
import static net.aldaro.baby_games.DrawTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashTest {
	@Test
	public void tracesOverDashedPictureAndSaves() throws Exception {
		Start.host();
		// AsyncTask work runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity dash = Start.launch(Start.launchIntent("Dash"));
		ImageView background = dash.findViewById(R.id.dash_background);
		Drawable first = background.getDrawable();
		dash.findViewById(R.id.palette_btn_1).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_grid)).performItemClick(null, 7, 7);
		assertNotSame(first, background.getDrawable());

		// the simple boat's mast, a line from (300,60) to (300,400), is dashed
		Bitmap b = shot(background);
		int dark = 0;
		float[] p = new float[2];
		for (int y = 100; y < 380; y++) {
			// Picture coordinates go through the image matrix to view pixels; after the loop, p
			// holds the mapped point (300,379).
			background.getImageMatrix().mapPoints(p, new float[] {300, y});
			dark += Color.red(b.getPixel((int) p[0], (int) p[1])) < 100 ? 1 : 0;
		}
		// Of 280 samples, a solid line would be dark nearly everywhere and a missing line nowhere;
		// a count between 80 and 200 means there are gaps.
		assertTrue(dark > 80 && dark < 200);

		View paint = dash.findViewById(R.id.dash_paint);
		touch(paint, ACTION_DOWN, p[0], p[1]);
		// The parent's shot stacks the paint view over the picture, so red here shows the paint is
		// on top.
		assertEquals(RED, shot((View) paint.getParent()).getPixel((int) p[0], (int) p[1])); // on top of the picture
		shadowOf(dash.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertEquals(paint.getWidth(), savedJpeg(dash, save(dash)).getWidth());
	}
}
