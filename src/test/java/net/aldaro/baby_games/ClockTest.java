/*
 * Robolectric tests of the Clock activity. Its setup screen stores a night start and end in the
 * default shared preferences. It then shows a day or night sky, dimmed at night, according to the
 * local time and that schedule. Time is faked by at, which swaps the default time zone for one
 * whose offset makes the current moment read the wanted time. restoreZone puts the real zone back
 * after each test.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TimePicker;

import java.util.*;

import net.aldaro.baby_games.activities.Clock;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

// Once the day or night sky shows, it redraws every frame: the looper is never idled after that.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClockTest {
	/**
	 * Captured when JUnit builds the test instance, before any test changes the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local time to "h:m" (the clock reads the real time in the default time zone). */
	static int at(String hm) {
		String[] t = hm.split(":");
		long m = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
		// The offset is the wanted minute of the day minus the current millisecond of the UTC day,
		// so the current moment reads exactly h:m:00. For "23:30" at 10:00 UTC: 84,600,000 -
		// 36,000,000 = 48,600,000 ms, an offset of 13.5 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (m * 60000 - new Date().getTime() % 86400000), "UTC"));
		return (int) m;
	}

	/**
	 * -1f means no brightness override, so " dim" marks a window set to its own brightness; both
	 * skies hidden and no override give "".
	 */
	static String sky(Activity a) {
		return (a.findViewById(R.id.clock_day).getVisibility() == View.VISIBLE ? "D" : "")
				+ (a.findViewById(R.id.clock_night).getVisibility() == View.VISIBLE ? "N" : "")
				+ (a.getWindow().getAttributes().screenBrightness == -1f ? "" : " dim");
	}

	@Test
	public void setupStoresTheScheduleAndShowsTheSky() throws Exception {
		Start.host();
		// 23:30 falls in the 21:15 to 6:00 night set below, so after enabling, the sky is night
		// and dimmed.
		at("23:30");
		Activity clock = FireworkTest.open(Start.launch(Start.launchIntent(null)), Clock.class);
		assertEquals(View.VISIBLE, clock.findViewById(R.id.clock_setup).getVisibility());
		assertEquals("", sky(clock));
		TimePicker start = clock.findViewById(R.id.clock_setup_start), end = clock.findViewById(R.id.clock_setup_end);
		start.setCurrentHour(21);
		start.setCurrentMinute(15);
		end.setCurrentHour(6);
		clock.findViewById(R.id.clock_enable).performClick();

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(clock);
		assertTrue(p.getBoolean("clock_enabled", false));
		assertEquals("21:15-6:0", p.getInt("clock_start_hour", 0) + ":" + p.getInt("clock_start_minute", 0)
				+ "-" + p.getInt("clock_end_hour", 0) + ":" + p.getInt("clock_end_minute", 0));
		assertEquals(View.GONE, clock.findViewById(R.id.clock_setup).getVisibility());
		assertEquals("N dim", sky(clock));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void nightFollowsTheScheduleAcrossMidnight() {
		// night start, night end, then times each with the sky expected (N: night, dimmed; D: day)
		String[][] cases = {
				{"20:00", "7:00", "23:30N 0:00N 6:59N 7:00D 12:00D 19:59D 20:00N"},
				{"13:00", "15:00", "12:59D 13:00N 14:59N 15:00D"},
				{"9:00", "9:00", "9:00D 21:00D"}};
		for (String[] c : cases) {
			// Here at only converts the strings to minutes; the time it sets is replaced by the at
			// call in the loop.
			int s = at(c[0]), e = at(c[1]);
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("clock_start_hour", s / 60).putInt("clock_start_minute", s % 60)
					.putInt("clock_end_hour", e / 60).putInt("clock_end_minute", e % 60).commit();
			ActivityController<Clock> controller = null;
			String skies = "";
			for (String t : c[2].split(" ")) {
				// The trailing D or N is the expected sky, cut off to leave the time.
				at(t.substring(0, t.length() - 1));
				if (controller == null) {
					// not made visible: a window would start the skies' frame loop
					controller = Robolectric.buildActivity(Clock.class, Start.launchIntent("Clock").putExtra("s", 1)).create().start().resume();
				} else {
					// Later times reuse the activity: pause and resume must make it show the sky
					// for the newly set time.
					controller.pause().resume();
				}
				// "N dim" is shortened to "N" so the result uses the same letters as the expected
				// string.
				skies += " " + t.substring(0, t.length() - 1) + sky(controller.get()).replace("N dim", "N");
			}
			// Each entry was appended with a leading space, hence the space before c[2].
			assertEquals(" " + c[2], skies);
			// Destroyed so that the next case starts a new activity with the new schedule.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aNewIntentAskingForSetupShowsAWorkingSetup() {
		ActivityController<Clock> controller = Robolectric.buildActivity(Clock.class, Start.launchIntent("Clock").putExtra("s", 1)).create().start().resume();
		// The new intent has no "s" extra; after pause and resume, the setup must show and its
		// enable button must still store the enabled flag.
		controller.newIntent(Start.launchIntent("Clock"));
		Activity clock = controller.pause().resume().get();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.clock_setup).getVisibility());
		clock.findViewById(R.id.clock_enable).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(clock).getBoolean("clock_enabled", false));
		controller.pause().stop().destroy();
	}
}
