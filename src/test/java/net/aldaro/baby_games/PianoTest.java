/*
 * Opens the piano from the main menu and checks its keys through both drawn pixels and logged MIDI
 * messages. Pressing a key logs a note-on, and releasing it logs a note-off. A held key is drawn
 * brighter, and each note adds a coloured mark to the notes view. A sample button changes the
 * program and plays a note that a timer turns off.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import net.aldaro.baby_games.activities.Piano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PianoTest {
	/** The drawn screen's pixel in the upper middle of a key. */
	private static int pixel(Activity activity, View key) {
		Bitmap b = BalloonsTest.draw(activity.getWindow().getDecorView());
		int[] at = new int[2];
		key.getLocationInWindow(at);
		return b.getPixel(at[0] + key.getWidth() / 2, at[1] + key.getHeight() / 4);
	}

	@Test
	public void keysPlayNotesAndSamplesChangeInstrument() throws Exception {
		Start.host();
		Activity piano = FireworkTest.open(Start.launch(Start.launchIntent(null)), Piano.class);
		ViewGroup keys = piano.findViewById(R.id.piano_keys);
		assertEquals(12, keys.getChildCount());
		assertEquals("E", ((TextView) keys.getChildAt(4)).getText().toString());
		// At start, the only message sent is a program change to 0.
		assertEquals(Arrays.asList("send C0 00"), FireworkTest.midi("send"));

		ShadowLog.clear();
		View e = keys.getChildAt(4);
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Each key shows its own colour (C red, E green), and a held key is brighter.
		int red = pixel(piano, keys.getChildAt(0)), held = pixel(piano, e);
		e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		int green = pixel(piano, e);
		assertTrue(Color.red(red) > Color.green(red) && Color.green(green) > Color.red(green));
		assertTrue(Color.green(held) > Color.green(green));
		// Note 0x34 at velocity 0x40 goes on with the touch and off on release, with no timer
		// involved.
		assertEquals(Arrays.asList("send 90 34 40", "send 80 34 00"), FireworkTest.midi("send"));

		// The note enters the notes view at the right, in its key's row (C at the bottom) and colour.
		View notes = piano.findViewById(R.id.piano_notes);
		// The notes view is split into 12 equal rows, one per key, counted up from the bottom.
		int w = notes.getWidth(), row = notes.getHeight() / 12;
		Bitmap b = BalloonsTest.draw(notes);
		// row * 9 / 2 is the middle of the fifth row from the bottom, the row for key 4. With
		// height 1200, row is 100 and y is 750. The expected colour is hue 120, full saturation,
		// value 0.8.
		assertEquals(Color.HSVToColor(new float[] {120, 1, .8f}), b.getPixel(w - row / 2, notes.getHeight() - row * 9 / 2));
		// The middle of the row just below stays fully transparent.
		assertEquals(0, b.getPixel(w - row / 2, notes.getHeight() - row * 7 / 2));

		ShadowLog.clear();
		piano.findViewById(R.id.piano_sample_2).performClick();
		// Sample 2 sends program 0x69 and then a note-on straight away.
		assertEquals(Arrays.asList("send C0 69", "send 90 30 40"), FireworkTest.midi("send"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Its note-off arrives only after the looper has run for 500 ms.
		assertEquals("send 80 30 00", FireworkTest.midi("send").get(2));
	}
}
