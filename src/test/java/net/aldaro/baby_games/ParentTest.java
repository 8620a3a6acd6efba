/*
 * Exercises the parent settings screen, a PreferenceActivity opened from the main menu. The tests
 * tap its preferences by key and answer the multiplication question its dialogs ask. They cover
 * the feedback switches, lock task and its question, the store link behind the question, and the
 * about page.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldaro.baby_games.app.BabyGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParentTest {
	/**
	 * Set by open(), which each test calls first.
	 */
	private PreferenceActivity parent;

	private void tap(String key) {
		ListView list = parent.getListView();
		int i = 0;
		// Walks the list items until one's key matches.
		while (!key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
			i++;
		}
		// A fresh row view is built from the adapter and clicked at position i, the same as a tap
		// on that row.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Idling runs whatever the click posted, such as a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the multiplication question of the latest dialog, right or not. */
	private void answer(boolean right) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message must contain "a × b" with the multiplication sign. For "6 × 7" the typed
		// answer is 42, or 43 when right is false.
		Matcher m = Pattern.compile("(\\d+) × (\\d+)").matcher(shadowOf(dialog).getMessage());
		assertTrue(m.find());
		int product = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
		((EditText) dialog.findViewById(R.id.dialog_password_answer)).setText(String.valueOf(right ? product : product + 1));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() throws Exception {
		Start.host();
		parent = (PreferenceActivity) MenuTest.open(Start.launch(Start.launchIntent(null)), "Parent");
	}

	@Test
	public void feedbackSettingsChangeVibrationAndClickSound() throws Exception {
		open();
		// A one-element array lets the lambda count calls; each media source looked up adds one.
		int[] played = {0};
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0]++;
			// Gives every source a 500 ms length and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		ShadowVibrator vibrator = shadowOf(parent.getSystemService(Vibrator.class));
		BabyGames.vibrateFeedback();
		// By default, feedback is a 70 ms vibration and no sound.
		assertEquals(70, vibrator.getMilliseconds());
		assertEquals(0, played[0]);
		tap("feedback_sound");
		tap("feedback_vibrate");
		// Resetting clears the recorded vibration, so 0 below means no vibration happened.
		ShadowVibrator.reset();
		BabyGames.vibrateFeedback();
		assertEquals(0, vibrator.getMilliseconds());
		assertEquals(1, played[0]);
	}

	@Test
	public void unlockingAsksTheQuestion() throws Exception {
		open();
		CheckBoxPreference locked = (CheckBoxPreference) parent.findPreference("locked");
		// Turning the lock on asks nothing and starts lock task at once.
		tap("locked");
		assertTrue(locked.isChecked());
		assertTrue(shadowOf(parent).isLockTask());
		tap("locked");
		// A wrong answer shows a toast and leaves the lock on.
		answer(false);
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		assertTrue(locked.isChecked());
		tap("locked");
		answer(true);
		assertFalse(locked.isChecked());
		assertFalse(locked.getSharedPreferences().getBoolean("locked", true));
		assertFalse(shadowOf(parent).isLockTask());
	}

	@Test
	public void rateAsksThenOpensTheStoreAndAboutShowsThePage() throws Exception {
		open();
		tap("rate");
		answer(true);
		// The started intent carries the store intent in EXTRA_INTENT.
		Intent store = shadowOf(parent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=net.aldaro.baby_games", store.getDataString());
		tap("about");
		WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("file:///android_asset/about/index.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset fails the test if the page the WebView loads is not packaged.
		parent.getAssets().open("about/index.html").close();
	}
}
