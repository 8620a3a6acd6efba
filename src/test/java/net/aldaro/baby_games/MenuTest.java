/*
 * Checks the start screen, the paged menus and the interstitial count on activities launched
 * through Start. Each menu page is a child of main_pager and holds rows of two entry views, with
 * hidden views filling short rows. The helpers here read a page's labels, find an entry by its
 * label and fake a horizontal swipe. The parent settings test reuses open.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.MyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Start (Main), the menus and the ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {
	/** The labels of a menu page's entries, each with its icon; every row holds two views. */
	static List<String> page(Activity menu, int page) {
		List<String> labels = new ArrayList<>();
		ViewGroup rows = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.main_pager)).getChildAt(page);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			assertEquals(2, row.getChildCount());
			for (int b = 0; b < 2; b++) {
				View button = row.getChildAt(b);
				// Only visible entries are counted, so a hidden filler in a short last row adds no
				// label.
				if (button.getVisibility() == View.VISIBLE) {
					assertNotNull(((ImageView) button.findViewById(R.id.activity_menu_button_image)).getDrawable());
					labels.add(((TextView) button.findViewById(R.id.activity_menu_button_text)).getText().toString());
				}
			}
		}
		return labels;
	}

	/** Taps the entry with this label and starts the activity it asks for. */
	static Activity open(Activity menu, String label) throws Exception {
		ArrayList<View> found = new ArrayList<>();
		// Collects the views whose text matches the label; the first one found is used.
		menu.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		// The intent the tap started is read from the menu's shadow and launched through
		// Start.launch.
		return Start.launch(shadowOf(menu).getNextStartedActivity());
	}

	static void swipe(View pager, float from, float to) {
		// The gesture is a down at from, a move halfway, a move at to, and an up at to. For
		// example, swipe(600, 100) sends 600, 350, 100 and 100 at times 0, 10, 20 and 30.
		float[] xs = {from, (from + to) / 2, to, to};
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 300, 0));
		}
	}

	@Test
	public void appStartsWithDefaultsAndTheMainMenu() throws Exception {
		Start.host();
		Activity main = Start.launch(Start.launchIntent(null));
		BabyGames app = BabyGames.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The fresh defaults are vibration on, click sound off and not locked.
		assertTrue(prefs.getBoolean("feedback_vibrate", false));
		assertFalse(prefs.getBoolean("feedback_sound", true) || prefs.getBoolean("locked", true));
		assertNotNull(app.getTts());
		assertEquals(12, app.getFillPackState());
		assertEquals(13, app.getPuzzlePackState());
		// the billing check at start cached the unpaid answer
		JSONObject products = AppUtils.readJson(new File(app.getFilesDir(), "products"));
		assertFalse(products.getBoolean("fill_pack_1") || products.getBoolean("puzzle_pack_1"));
		assertEquals(Arrays.asList("Games", "Piano", "Drawings", "Galleries", "Clock", "Parent"), page(main, 0));
		ViewGroup pager = main.findViewById(R.id.main_pager);
		// Six entries fit on one page, so the next arrow stays hidden.
		assertEquals(1, pager.getChildCount());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_next).getVisibility());
		assertFalse(shadowOf(main).isLockTask());
		// Pressing back on the main menu leaves it running.
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	@Test
	public void lockTaskFollowsThePreference() throws Exception {
		Start.host();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BabyGames.getInstance());
		// commit writes synchronously, so the launch that follows reads the new value.
		prefs.edit().putBoolean("locked", true).commit();
		assertTrue(shadowOf(Start.launch(Start.launchIntent(null))).isLockTask());
		prefs.edit().putBoolean("locked", false).commit();
		assertFalse(shadowOf(Start.launch(Start.launchIntent(null))).isLockTask());
	}

	@Test
	public void menusHaveFilledPagesWithArrowsSwipeAndBack() throws Exception {
		Start.host();
		Activity main = Start.launch(Start.launchIntent(null));
		// an incomplete last row is filled with an invisible view
		assertEquals(Arrays.asList("Balloons", "Puzzle", "Memory", "Firework", "Shadows"), page(open(main, "Games"), 0));
		Activity menu = open(main, "Galleries");
		MyViewPager pager = menu.findViewById(R.id.main_pager);
		View prev = menu.findViewById(R.id.main_prev), next = menu.findViewById(R.id.main_next);
		// The ten gallery entries make one page of six and one page of four.
		assertEquals(2, pager.getChildCount());
		assertEquals(Arrays.asList("Colors", "Shapes", "Vehicles", "Numbers", "Farm animals", "Small animals"), page(menu, 0));
		assertEquals(Arrays.asList("Birds", "Savannah", "Sea", "Flowers"), page(menu, 1));
		assertEquals(View.INVISIBLE, prev.getVisibility());
		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		// Pressing back on a later page goes to the previous page instead of finishing.
		menu.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		swipe(pager, 600, 100);
		assertEquals(1, pager.getCurrentItem());
		// scrollX equal to one page width shows the pager has settled exactly on page 1.
		assertEquals(pager.getWidth(), pager.getScrollX());
		swipe(pager, 100, 600);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("GalleryColors", open(menu, "Colors").getClass().getSimpleName());
		// Pressing back on page 0 finishes the menu.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void everySeventhScreenWithAdsShowsAnInterstitialOnBack() throws Exception {
		Start.host();
		open(Start.launch(Start.launchIntent(null)), "Games");
		for (int i = 1; i <= 14; i++) {
			Activity screen = Start.launch(Start.launchIntent("SvgTest"));
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			// Integer division gives the expected count: 0 for screens 1 to 6, 1 for screens 7 to
			// 13, and 2 at screen 14.
			assertEquals(i / 7, ShadowLog.getLogsForTag("InterstitialAd").size());
		}
	}
}
