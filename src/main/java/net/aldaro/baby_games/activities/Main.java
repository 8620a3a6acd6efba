/*
 * Runs the top-level menu, whose six entries open the games, piano, drawing, gallery, clock and
 * parent settings screens. On creation it reads the locked flag that Parent writes and, on
 * Lollipop and later, enters or leaves lock task mode to match.
 */
package net.aldaro.baby_games.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import net.aldaro.baby_games.R;

public class Main extends MenuActivity implements View.OnClickListener {
	private boolean isLocked() {
		// reads whether the app is locked to its own task
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to false when the key has never been written, so a fresh install starts
        // unlocked.
        return sharedPreferences.getBoolean(getString(R.string.pref_locked), false);
    }

	@SuppressWarnings("WeakerAccess")
	@Override
	protected MenuEntry[] getMenuItems() {
		return new MenuEntry[] {
				new MenuEntry(this, Games.class, "icon/games.svg"),
				new MenuEntry(this, Piano.class, "icon/piano.svg"),
				new MenuEntry(this, Drawings.class, "icon/draw.svg"),
				new MenuEntry(this, Galleries.class, "icon/galleries.svg"),
				new MenuEntry(this, Clock.class, "icon/clock.svg"),
				new MenuEntry(this, Parent.class, "icon/settings.svg")
			};
	}

	@Override
	protected String getBackgroundSvg() {
		return null;
	}

	/**
	 * Overrides the base hook with an empty body, so a call to it on the root menu does nothing.
	 */
	@Override
	protected void closeActivity() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (isLocked()) {
                    startLockTask();
                } else {
                    stopLockTask();
                }
            } catch (Exception e) {
                // lock task mode could not be changed
            }
        }
	}
}
