/*
 * Opens the firework game from the start screen through the Games menu, then checks the drawn
 * pixels and the MIDI messages logged under the MidiDriver tag as the view is touched. The
 * expected tune is rebuilt from the bundled MIDI asset, so each touch's note-on can be matched
 * against it in order. The open and midi helpers are reused by the gallery and piano tests.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.*;
import android.os.Looper;
import android.view.*;

import com.leff.midi.*;
import com.leff.midi.event.*;

import java.time.Duration;
import java.util.*;

import net.aldaro.baby_games.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FireworkTest {
	/**
	 * Finds the menu entry by the ComponentName tag of the activity it starts and clicks it. It
	 * then hands the intent recorded by the menu's shadow to Start.launch, so calls can be chained
	 * from menu to menu.
	 */
	static Activity open(Activity menu, Class<?> c) throws Exception {
		menu.getWindow().getDecorView().findViewWithTag(new ComponentName(menu, c)).performClick();
		return Start.launch(shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * Logs build up for the whole test until ShadowLog.clear is called. A prefix of "send 9" keeps
	 * only note-ons (status bytes 0x90 to 0x9F), and "send 8" keeps only note-offs.
	 */
	static List<String> midi(String prefix) {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MidiDriver")) {
			if (i.msg.startsWith(prefix)) l.add(i.msg);
		}
		return l;
	}

	@Test
	public void touchesPlayTheTuneInOrderAndSpawnBursts() throws Exception {
		Start.host();
		// Goes to the main menu, then the Games menu, then the firework game.
		Activity firework = open(open(Start.launch(Start.launchIntent(null)), Games.class), Firework.class);
		View view = ((ViewGroup) firework.findViewById(android.R.id.content)).getChildAt(0);
		// The tune's note-ons, tracks merged by time as in the file.
		List<NoteOn> ons = new ArrayList<>();
		for (MidiTrack track : new MidiFile(firework.getAssets().open("music/Bach__Minuet_in_G_major.mid")).getTracks()) {
			for (MidiEvent e : track.getEvents()) if (e instanceof NoteOn) ons.add((NoteOn) e);
		}
		// List.sort is stable, so notes on the same tick keep the track order they have in the
		// file.
		ons.sort(Comparator.comparingLong(MidiEvent::getTick));
		List<String> tune = new ArrayList<>();
		// For example, channel 0, note 0x43 and velocity 0x50 give "send 90 43 50", the form the
		// driver's log is compared against.
		for (NoteOn n : ons) tune.add(String.format("send %02X %02X %02X", 0x90 | n.getChannel(), n.getNoteValue(), n.getVelocity()));

		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// The screen is black before the touch; if the same pixel differs afterwards, a burst was
		// drawn where the finger landed.
		assertEquals(Color.BLACK, screen.getPixel(200, 300));
		touch(view, 200, 300);
		// one note per touch, the first of the tune, its note-off after the note's length
		assertEquals(tune.subList(0, 1), midi("send 9"));
		assertEquals(0, midi("send 8").size());
		view.draw(new Canvas(screen));
		assertNotEquals(Color.BLACK, screen.getPixel(200, 300));
		// Advancing the paused looper by one second lets the scheduled note-off fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// substring(6) removes "send 9", so "send 90 43 50" is expected to end as "send 80 43 50",
		// with the same channel, note and velocity.
		assertEquals("send 8" + tune.get(0).substring(6), midi("send 8").get(0));

		// Each further touch plays the next note, and the tune starts again after its end.
		List<String> played = midi("send 9");
		// The first touch is already done, so i running from 1 to tune.size() + 1 gives enough
		// touches to finish the tune and play its first note again.
		for (int i = 1; i < tune.size() + 2; i++) {
			// Clearing the log before each touch makes midi() return only that touch's note-ons.
			ShadowLog.clear();
			touch(view, 100, 100);
			assertTrue(midi("send 9").size() <= 1);
			played.addAll(midi("send 9"));
		}
		assertEquals(tune, played.subList(0, tune.size()));
		assertEquals(tune.get(0), played.get(tune.size()));
	}

	static void touch(View v, float x, float y) {
		// Both events use down time and event time 0, so the view receives a zero-length tap at x,
		// y.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
