/*
 * A bedtime clock that shows a day view or a night view depending on a saved start and end time.
 * The schedule lives in the default shared preferences and is copied into the hour and minute
 * fields, which both views and the update loop read. An intent without the "s" extra opens a setup
 * panel with time pickers. Its enable button saves the times, holds a dim wake lock and starts
 * updateTask, which reposts itself every second until onPause removes it. onResume restarts the
 * loop and the wake lock only when no setup is pending.
 */
package net.aldaro.baby_games.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;
import java.util.Random;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.views.ClockDayView;
import net.aldaro.baby_games.views.ClockNightView;

public class Clock extends BaseActivity {
	private View rootView;
	private ClockDayView dayView;
	private ClockNightView nightView;

	/**
	 * Night runs from the start time until the end time and may cross midnight.
	 */
	private int startHour, startMinute, endHour, endMinute;

	private TimePicker startPicker, endPicker;

	/**
	 * True while the setup panel is shown; it is set when the intent lacks the "s" extra.
	 */
	private boolean setupNeeded;

	private SharedPreferences prefs;

	private PowerManager.WakeLock wakeLock;

	private void exitActivity() {
		finish();
	}

    private void loadSchedule() {
		// The defaults give a night from 20:00 to 07:00. Both views get the range as minutes since
		// midnight, here 1200 and 420.
		startHour = prefs.getInt("clock_start_hour", 20);
		startMinute = prefs.getInt("clock_start_minute", 0);
		endHour = prefs.getInt("clock_end_hour", 7);
		endMinute = prefs.getInt("clock_end_minute", 0);
		dayView.setDaylightRange(startHour * 60 + startMinute, endHour * 60 + endMinute);
		nightView.setNightRange(startHour * 60 + startMinute, endHour * 60 + endMinute);
    }

	@Override
	public void onBackPressed() {
		if(setupNeeded) {
			// Leaving setup with back clears clock_enabled before the activity closes.
			prefs.edit().putBoolean("clock_enabled", false).commit();
			finish();
		} else {
			exitActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// A dim-screen lock, tagged with the class's simple name.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

		// Inflated by hand so that rootView can carry the update loop's postDelayed and
		// removeCallbacks.
		rootView = getLayoutInflater().inflate(R.layout.activity_clock, null);
		setContentView(rootView);
		dayView = (ClockDayView)rootView.findViewById(R.id.clock_day);
		nightView = (ClockNightView)rootView.findViewById(R.id.clock_night);
		findViewById(R.id.clock_exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitActivity();
            }
        });
		// Must run after both views are found, since it sets their ranges, and before the pickers
		// below are set from the fields.
		loadSchedule();
		setupNeeded = !getIntent().hasExtra("s");
		View setup = findViewById(R.id.clock_setup);

		// The setup is prepared even while hidden, since a new intent can show it later.
		{
			Random r = new Random();
			// Each number lies from 1 to 4 and is formatted into the setup message.
			final int n1=r.nextInt(4)+1;
			final int n2=r.nextInt(4)+1;

			TextView setupMsg = (TextView)setup.findViewById(R.id.clock_setup_msg);
			setupMsg.setText(getString(R.string.dialog_password_msg, n1, n2));
			final EditText setupAnswer = (EditText)setup.findViewById(R.id.clock_setup_answer);

			boolean is24 = DateFormat.is24HourFormat(this);

			startPicker = (TimePicker)setup.findViewById(R.id.clock_setup_start);
			// The pickers follow the system's 12- or 24-hour setting, and each value is set only
			// when it differs.
			if(startPicker.is24HourView() != is24) {
				startPicker.setIs24HourView(is24);
			}
			if(startPicker.getCurrentMinute() != startMinute) startPicker.setCurrentMinute(startMinute);
			if(startPicker.getCurrentHour() != startHour) startPicker.setCurrentHour(startHour);
			
			endPicker = (TimePicker)setup.findViewById(R.id.clock_setup_end);
			if(endPicker.is24HourView() != is24) {
				endPicker.setIs24HourView(is24);
			}
			if(endPicker.getCurrentMinute() != endMinute) endPicker.setCurrentMinute(endMinute);
			if(endPicker.getCurrentHour() != endHour) endPicker.setCurrentHour(endHour);

			setup.findViewById(R.id.clock_enable).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Repeats loadSchedule's steps but takes the times from the pickers. The times
					// are stored before clock_enabled is set and the wake lock taken.
					startHour = startPicker.getCurrentHour();
					startMinute = startPicker.getCurrentMinute();
					endHour = endPicker.getCurrentHour();
					endMinute = endPicker.getCurrentMinute();
					dayView.setDaylightRange(startHour * 60 + startMinute, endHour * 60 + endMinute);
					nightView.setNightRange(startHour * 60 + startMinute, endHour * 60 + endMinute);
					PreferenceManager.getDefaultSharedPreferences(Clock.this).edit()
					                 .putInt("clock_start_hour", startHour)
									 .putInt("clock_start_minute", startMinute)
									 .putInt("clock_end_hour", endHour)
									 .putInt("clock_end_minute", endMinute)
									 .commit();
					prefs.edit().putBoolean("clock_enabled", true).commit();
					wakeLock.acquire();
					setupNeeded = false;
					setup.setVisibility(View.GONE);
					findViewById(R.id.clock_digital).setVisibility(View.VISIBLE);
					findViewById(R.id.clock_analog).setVisibility(View.VISIBLE);
					// Runs the first update at once; from then on it reposts itself.
					updateTask.run();
				}
			});
		}
		if(setupNeeded) {
			setup.setVisibility(View.VISIBLE);
		} else {
			setup.setVisibility(View.GONE);
			findViewById(R.id.clock_digital).setVisibility(View.VISIBLE);
			findViewById(R.id.clock_analog).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// onResume follows this call, so the update loop and the wake lock start there when no
		// setup is needed.
		setupNeeded = !getIntent().hasExtra("s");
		View setup = findViewById(R.id.clock_setup);

		if(setupNeeded) {
			setup.setVisibility(View.VISIBLE);
			dayView.setVisibility(View.INVISIBLE);
			nightView.setVisibility(View.INVISIBLE);
			findViewById(R.id.clock_digital).setVisibility(View.INVISIBLE);
			findViewById(R.id.clock_analog).setVisibility(View.INVISIBLE);
		} else {
			setup.setVisibility(View.GONE);
			dayView.setVisibility(View.VISIBLE);
			nightView.setVisibility(View.VISIBLE);
			findViewById(R.id.clock_digital).setVisibility(View.VISIBLE);
			findViewById(R.id.clock_analog).setVisibility(View.VISIBLE);
		}
	}

	// instance state is deliberately neither restored nor saved
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(setupNeeded) {
			// Picker values are saved even if enable was never pressed, so the next onCreate loads
			// them into the fields and pickers.
			startHour = startPicker.getCurrentHour();
			startMinute = startPicker.getCurrentMinute();
			endHour = endPicker.getCurrentHour();
			endMinute = endPicker.getCurrentMinute();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
							 .putInt("clock_start_hour", startHour)
			                 .putInt("clock_start_minute", startMinute)
			                 .putInt("clock_end_hour", endHour)
			                 .putInt("clock_end_minute", endMinute)
			                 .commit();
		}
		// Stops the loop; without this it would keep reposting itself on rootView.
		rootView.removeCallbacks(updateTask);
		// Released only if held, because setup may never have acquired it.
		if(wakeLock.isHeld()) wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!setupNeeded) {
			updateTask.run();
			wakeLock.acquire();
		}
	}

	private Runnable updateTask = new Runnable() {
		public void run() {
			Date now = new Date();
			int hour = now.getHours();
			int minute = now.getMinutes();

			// Example with the defaults, start 1200 and end 420: at 23:30 the minute is 1410, at
			// or after the start, so it is night; at 12:00 it is 720, so it is day.
			int currentMinute = hour * 60 + minute;
			// This local shadows the field, which is reached through Clock.this.
			int startMinute = startHour * 60 + Clock.this.startMinute;
			int endMinute = endHour * 60 + Clock.this.endMinute;

			boolean isNight;

			// A start later than the end means night crosses midnight, so being past either bound
			// is enough. Otherwise the minute must lie between them, and equal start and end times
			// never give night.
			if(startMinute > endMinute) {
				isNight = currentMinute >= startMinute || currentMinute < endMinute;
			} else {
				isNight = currentMinute >= startMinute && currentMinute < endMinute;
			}

			int dayViewVisibility = dayView.getVisibility();
			int nightViewVisibility = nightView.getVisibility();

			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			float brightness;
			if(isNight) {
				// Visibility is changed only when it differs, since this runs every second.
				if(dayViewVisibility != View.INVISIBLE) dayView.setVisibility(View.INVISIBLE);
				if(nightViewVisibility != View.VISIBLE) nightView.setVisibility(View.VISIBLE);
				// At night the screen is dimmed to 0.1 and the button backlight turned off; by day
				// both follow the system setting.
				layoutParams.screenBrightness = 0.1f;
				brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
			} else {
				if(dayViewVisibility != View.VISIBLE) dayView.setVisibility(View.VISIBLE);
				if(nightViewVisibility != View.INVISIBLE) nightView.setVisibility(View.INVISIBLE);
				layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}
			layoutParams.buttonBrightness = brightness;
			window.setAttributes(layoutParams);


			// Reschedules itself one second later on rootView.
			rootView.postDelayed(this, 1000);
		}

	};
}
