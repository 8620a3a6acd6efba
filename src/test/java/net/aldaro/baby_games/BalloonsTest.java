/*
 * Robolectric tests of the Balloons game, using launch, view, idle and activity from GameTestBase.
 * Background work runs on a PausedExecutorService, so each test chooses when loading happens. The
 * first test renders the view to find the first balloon, taps it twice, and checks that one of the
 * sixteen sounds played and that the balloon then vanishes. The second releases the SoundPlayer
 * between loading and the main-thread hand-over.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import net.aldaro.baby_games.audio.SoundPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalloonsTest extends GameTestBase {
	/**
	 * ARGB_8888 keeps the alpha channel that top and the pixel scan read.
	 */
	static Bitmap draw(View view) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	/** The first row with an opaque pixel, or -1. */
	private static int top(Bitmap screen) {
		// The unsigned shift takes the alpha byte as 0 to 255; rows are scanned from the top, so
		// the first hit is the highest opaque pixel.
		for (int y = 0; y < screen.getHeight(); y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if (screen.getPixel(x, y) >>> 24 == 255) return y;
		return -1;
	}

	@Test
	public void balloonsRiseFromTheBottomAndPopWithTheirSound() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("feedback_sound", true).commit();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		launch("Balloons");
		View balloons = view(R.id.balloons);
		// the sounds and the first balloon are made in the background; later balloons stay queued
		background.runAll();
		// 500 ms of animation lets the first balloon rise into view.
		idle(500);
		Bitmap screen = draw(balloons);
		// 20 rows below the highest opaque pixel lies inside that balloon, which must still be in
		// the lower half; x then walks to the first opaque pixel on that row, and the tap lands 5
		// px further in.
		int y = top(screen) + 20, x = 0;
		assertTrue(y > screen.getHeight() / 2);
		while (screen.getPixel(x, y) >>> 24 < 255) x++;

		// a second touch on the popping balloon pops nothing
		for (int i = 0; i < 2; i++) balloons.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 5, y, 0));
		// the 16 balloon pictures play the 16 sounds, one each
		assertEquals(16, ((List<?>) ReflectionHelpers.getField(balloons, "balloonImages")).size());
		// Reflection on private fields: renaming balloonImages, soundPlayer or soundPool breaks
		// these lookups.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundPlayer"), "soundPool"));
		int played = 0;
		for (int sound : new int[] {R.raw.brush_hit_1, R.raw.car_door_1, R.raw.car_horn_1, R.raw.car_horn_2, R.raw.cards2, R.raw.clang_1,
				R.raw.closingdoor, R.raw.eating_chips_2, R.raw.glass_break, R.raw.metal_debris_1, R.raw.spring_1, R.raw.tapping1,
				R.raw.toaster_1, R.raw.water_bubbles2, R.raw.whiff_2, R.raw.wine_cork2})
			played += pool.getResourcePlaybacks(sound).size();
		// Exactly one playback over all sixteen sounds: the first touch played one and the second
		// none.
		assertEquals(1, played);
		idle(200);
		// After 200 ms more the pop has ended and no opaque pixel is left.
		assertEquals(-1, top(draw(balloons)));
		background.shutdown();
	}

	@Test
	public void leavingBeforeTheLoadIsHandedOverReleasesThePool() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		launch("Balloons");
		background.runAll(); // loaded; the hand-over to the main thread is still queued
		Object player = ReflectionHelpers.getField(activity, "soundPlayer");
		((SoundPlayer) player).release(); // as onDestroy does
		// Runs the queued hand-over after the release; the pool must still be null once it has
		// run.
		idle(0);
		assertNull(ReflectionHelpers.getField(player, "soundPool"));
		background.shutdown();
	}
}
