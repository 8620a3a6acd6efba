/*
 * Opens the colour gallery, and then every gallery, through the menus, and checks paging,
 * text-to-speech and which pages have their image loaded. The pages are the children of the
 * gallery pager, and each is inspected directly: its text view holds the name and its image view
 * shows whether a picture has arrived yet. Image loading runs through AsyncTask, which setUp makes
 * synchronous, but results still come back by the main looper. For that reason the tests idle the
 * looper after each page change before checking what is loaded.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import net.aldaro.baby_games.activities.*;
import net.aldaro.baby_games.app.BabyGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {
	@Before
	public void setUp() {
		Start.host();
		// image loads run at once; their results still come through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Reads the last text given to the app's TextToSpeech through Robolectric's shadow. The value
	 * stays the same until something else is spoken.
	 */
	static String spoken() {
		return shadowOf(BabyGames.getInstance().getTts()).getLastSpokenText();
	}

	/**
	 * Joins the indices of the pages whose image already has a drawable, so "0123" means pages 0
	 * to 3 are loaded and the others are not. Indices above 9 would run together in the string.
	 */
	static String loaded(ViewGroup pager) {
		String s = "";
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ImageView) pager.getChildAt(i).findViewById(R.id.gallery_item_image)).getDrawable() != null) s += i;
		}
		return s;
	}

	@Test
	public void pagesTurnSpeakAndLoadAroundTheCurrentOne() throws Exception {
		Activity a = FireworkTest.open(FireworkTest.open(Start.launch(Start.launchIntent(null)), Galleries.class), GalleryColors.class);
		ViewGroup pager = a.findViewById(R.id.gallery_pager);
		View prev = a.findViewById(R.id.gallery_prev), next = a.findViewById(R.id.gallery_next);
		assertEquals("Red", spoken());
		assertEquals("Red", ((TextView) pager.getChildAt(0).findViewById(R.id.gallery_item_text)).getText().toString());
		// On page 0 the first four pages are loaded. The later checks show a window of one page
		// behind the current page and three ahead of it.
		assertEquals("0123", loaded(pager));
		assertEquals(View.INVISIBLE, prev.getVisibility());

		// a swipe to the left turns to the next page
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// The events at times 0 to 3 have x values of 500, 400, 300 and 300, making a
			// 200-pixel drag to the left.
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i, action[i], 500 - 100 * Math.min(i, 2), 300, 0));
		}
		assertEquals("Green", spoken());
		assertEquals(View.VISIBLE, prev.getVisibility());

		// One swipe plus four clicks leave the pager on page 5. With the looper idled, the loaded
		// pages become 4 to 8, and one step back gives 3 to 7.
		for (int i = 0; i < 4; i++) next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Magenta", spoken());
		assertEquals("45678", loaded(pager));
		prev.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("34567", loaded(pager));

		// a tap on the picture says its name again
		BabyGames.getInstance().getTts().speak("", 0, null);
		// Child 4 is the current page after the step back.
		pager.getChildAt(4).performClick();
		assertEquals("Cyan", spoken());
	}

	@Test
	public void everyGalleryHasANameForEachPicture() throws Exception {
		Activity galleries = FireworkTest.open(Start.launch(Start.launchIntent(null)), Galleries.class);
		Class<?>[] all = {GalleryColors.class, GalleryShapes.class, GalleryVehicles.class, GalleryDigits.class,
				GalleryFarmsAnimals.class, GallerySmallAnimals.class, GalleryBirds.class, GallerySavannah.class,
				GallerySea.class, GalleryFlowers.class, GalleryAnimals.class, GalleryCountFingers.class, GalleryFingers.class};
		for (int n = 0; n < all.length; n++) {
			Class<?> c = all[n];
			// the last three are started by intent, the others from the menu
			Activity a = n < 10 ? FireworkTest.open(galleries, c) : Start.launch(new Intent(galleries, c));
			ViewGroup pager = a.findViewById(R.id.gallery_pager);
			// stepping to the last page loads every picture; a picture without a name fails there
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView image = pager.getChildAt(i).findViewById(R.id.gallery_item_image);
				// The assertion message names the gallery and the page whose picture loaded with
				// no width.
				assertTrue(c.getSimpleName() + " " + i, image.getDrawable().getIntrinsicWidth() > 0);
				a.findViewById(R.id.gallery_next).performClick();
				// Idling after each click delivers the image loads for the pages ahead before they
				// are checked.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// On the last page the next arrow is hidden.
			assertEquals(View.INVISIBLE, a.findViewById(R.id.gallery_next).getVisibility());
		}
	}
}
