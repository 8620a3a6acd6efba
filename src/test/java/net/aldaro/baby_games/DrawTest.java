/*
 * Robolectric tests of the Draw activity, with helpers shared by DashTest and FillTest. touch
 * sends a single MotionEvent, pickBlue taps swatch 4, and shot renders a view. save taps the save
 * button and returns the toast, and savedJpeg checks the file that toast names. The tests cover a
 * stroke's colour surviving recreation, clearing only after confirmation, saving once storage
 * permission is granted, closing when it is refused, and the rationale text paired with each
 * permission.
 */
package net.aldaro.baby_games;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.os.*;
import android.view.*;

import java.io.*;
import java.nio.file.Files;

import net.aldaro.baby_games.activities.BaseActivity;
import net.aldaro.baby_games.activities.Draw;
import net.aldaro.baby_games.views.PaintView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawTest {
	/**
	 * ARGB values, alpha first.
	 */
	static final int RED = 0xffe53935, BLUE = 0xff1e88e5; // palette swatches 0 (selected at start) and 4

	@Before
	public void setUp() {
		Start.host();
		// the JPEG is written at once, its result posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position matter.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void pickBlue(Activity a, int palette) {
		// 4.5/8 of the width is the middle of the fifth of eight equal slots, where swatch 4 sits
		// if the swatches share the width evenly; on an 800 px palette that is x = 450, with y =
		// 10 near its top.
		touch(a.findViewById(palette), ACTION_DOWN, a.findViewById(palette).getWidth() * 4.5f / 8, 10);
	}

	static Bitmap shot(View v) {
		// Sized to the view, so the view must already be laid out.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Taps save, lets saving finish, returns the toast. */
	static String save(Activity a) {
		a.findViewById(R.id.palette_btn_2).performClick();
		// The save result is posted to the main looper; idling runs it so the toast exists.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The one JPEG in external storage / app name, named by the toast. */
	static Bitmap savedJpeg(Activity a, String toast) throws IOException {
		File[] files = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).listFiles();
		// The toast must name the absolute path of that single file.
		assertEquals(a.getString(R.string.image_saved, files[0].getAbsolutePath()), toast);
		byte[] data = Files.readAllBytes(files[0].toPath());
		// As signed bytes, 0xFF is -1 and 0xD8 (216) is 216 - 256 = -40.
		assertTrue(data[0] == -1 && data[1] == -40); // FF D8 starts a JPEG
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void paintsInPaletteColourKeptOnRecreationClearAsksFirst() throws Exception {
		ActivityController<Draw> controller = Robolectric.buildActivity(Draw.class, Start.launchIntent("Draw")).setup();
		View first = controller.get().findViewById(R.id.draw_paint);
		pickBlue(controller.get(), R.id.draw_palette);
		touch(first, ACTION_DOWN, 100, 100);
		// A stroke from (100,100) to (200,100); the point (150,100) sampled below lies on it.
		touch(first, ACTION_MOVE, 200, 100);
		// recreate replaces the activity, so the paint view is looked up again; the stroke, its
		// colour and the modified flag must survive.
		Activity draw = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		PaintView paint = draw.findViewById(R.id.draw_paint);
		assertEquals(BLUE, shot(paint).getPixel(150, 100));
		assertTrue(paint.isModified());

		View clear = draw.findViewById(R.id.palette_btn_1);
		clear.performClick();
		// Cancel leaves the stroke; only the clear button erases it to transparent.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(BLUE, shot(paint).getPixel(150, 100));
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.clear).performClick();
		assertEquals(Color.TRANSPARENT, shot(paint).getPixel(150, 100));
		// With the picture cleared, save reports that nothing was saved.
		assertEquals(draw.getString(R.string.image_not_saved), save(draw));
	}

	@Test
	public void savesJpegOncePermissionGranted() throws Exception {
		Activity draw = Start.launch(Start.launchIntent("Draw"));
		View paint = draw.findViewById(R.id.draw_paint);
		touch(paint, ACTION_DOWN, 100, 100);
		// Without storage permission the save tap asks for it; the test grants it and then
		// delivers the result by hand, with 0 being PERMISSION_GRANTED.
		draw.findViewById(R.id.palette_btn_2).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(draw).getLastRequestedPermission();
		shadowOf(draw.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		draw.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0}); // granted
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap jpeg = savedJpeg(draw, ShadowToast.getTextOfLatestToast());
		int dot = jpeg.getPixel(100, 100), blank = jpeg.getPixel(paint.getWidth() - 1, paint.getHeight() - 1);
		// Loose bounds allow for JPEG loss around the red dot.
		assertTrue(Color.red(dot) > 200 && Color.green(dot) < 90);
		assertEquals(0xff, Color.blue(blank)); // white, not black: JPEG has no alpha
		assertEquals(draw.getString(R.string.image_not_saved), save(draw)); // nothing new since
	}

	@Test
	public void refusingStorageExplainsAndCloses() throws Exception {
		Activity draw = Start.launch(Start.launchIntent("Draw"));
		touch(draw.findViewById(R.id.draw_paint), ACTION_DOWN, 100, 100);
		// With a rationale due, save first shows an explanation dialog.
		shadowOf(draw.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		draw.findViewById(R.id.palette_btn_2).performClick();
		// The negative button declines; the activity then toasts pr_f1 and finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(draw.getString(R.string.pr_f1), ShadowToast.getTextOfLatestToast());
		assertTrue(draw.isFinishing());
	}

	@Test
	public void eachRationaleStandsUnderItsOwnPermission() throws Exception {
		BaseActivity draw = (BaseActivity) Start.launch(Start.launchIntent("Draw"));
		// CAMERA is already granted, so only WRITE_EXTERNAL_STORAGE gets a rationale. The message
		// must end with that name and its own text pr_r1, since the string ids are matched to
		// permissions by index.
		shadowOf(draw.getApplication()).grantPermissions(CAMERA);
		shadowOf(draw.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		draw.requestPermissionsWithRationale(new String[] {CAMERA, WRITE_EXTERNAL_STORAGE}, new int[] {R.string.pr_f1, R.string.pr_r1}, 1);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.endsWith("WRITE_EXTERNAL_STORAGE\n" + draw.getString(R.string.pr_r1)));
	}
}
