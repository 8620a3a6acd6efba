/*
 * Plays the shadows matching game on easy, with three pictures on the left and three shadows on
 * the right. The tests check sounds, frame backgrounds and the links drawn between rows. A picture
 * and its shadow pair up by the low byte of their Integer tags. Link ends are read as opaque
 * pixels at the edges of the links view. After each answer the frame colour flashes for about a
 * second, and taps during the flash are ignored.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowsTest extends GameTestBase {
	private ViewGroup left, right;

	@Before
	public void setUp() throws Exception {
		launch("Shadows");
		left = view(R.id.shadows_container_left);
		right = view(R.id.shadows_container_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.difficulty_easy).performClick();
		idle(10);
	}

	private static int background(View card) {
		// Gives the drawable resource the background was created from, read through its shadow.
		return shadowOf(card.getBackground()).getCreatedFromResId();
	}

	/** Row of the shadow of the picture in left row i. */
	private int shadowRow(int i) {
		// Searches the right rows from the top and returns the first whose tag's low byte matches;
		// rows with no tag are skipped.
		for (int j = 0; ; j++) {
			Object tag = right.getChildAt(j).getTag();
			if (tag != null && ((Integer) tag & 0xff) == ((Integer) left.getChildAt(i).getTag() & 0xff)) return j;
		}
	}

	private static Bitmap draw(View view, boolean pictureOnly) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// With pictureOnly, just the image's drawable is drawn, without the view's frame or
		// background.
		if (pictureOnly) ((ImageView) view).getDrawable().draw(new Canvas(b));
		else view.draw(new Canvas(b));
		return b;
	}

	/** Whether every opaque pixel of the card's picture is black. */
	private static boolean black(View card) {
		Bitmap b = draw(card, true);
		// Only fully opaque pixels count; any with a non-zero colour part makes the card not
		// black.
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) >>> 24 == 255 && (b.getPixel(x, y) & 0xffffff) != 0) return false;
		return true;
	}

	/** Whether the link view shows a link end at left row i and one at right row j. */
	private boolean linked(int i, int j) {
		Bitmap b = draw(view(R.id.shadows_links), false);
		// Each row is a third of the height; for height 300 and i = 1, the left end is checked at
		// y = 150.
		int row = b.getHeight() / 3;
		// x = 1 and width - 2 sample the left and right edges of the links view.
		return b.getPixel(1, row * i + row / 2) >>> 24 == 255 && b.getPixel(b.getWidth() - 2, row * j + row / 2) >>> 24 == 255;
	}

	@Test
	public void linkingEveryPictureToItsShadowDealsANewBoard() {
		assertEquals(3, left.getChildCount());
		assertEquals(3, right.getChildCount());
		// wrong is a right card in row 0 or 1 that is not picture 0's shadow.
		View picture = left.getChildAt(0), wrong = right.getChildAt(shadowRow(0) == 0 ? 1 : 0);
		assertTrue(black(wrong));
		assertFalse(black(picture));
		picture.performClick();
		wrong.performClick();
		assertEquals(R.raw.altair_bad, lastSound());
		// A miss frames the shadow in red until the flash is over.
		assertEquals(R.drawable.panel_picture_frame_bg_red, background(wrong));
		idle(1100);
		assertEquals(R.drawable.toggle_button, background(wrong));

		for (int i = 0; i < 3; i++) {
			int j = shadowRow(i);
			View shadow = right.getChildAt(j);
			left.getChildAt(i).performClick();
			shadow.performClick();
			assertEquals(R.raw.europa_good, lastSound());
			assertTrue(linked(i, j));
			idle(1100);
			// A matched shadow keeps a green frame after the flash.
			assertEquals(R.drawable.panel_picture_frame_bg_green, background(shadow));
		}
		// polaris plays once the third match's flash is over.
		assertEquals(R.raw.polaris, lastSound());
		idle(400);
		assertEquals(3, left.getChildCount());
		// The new board is made of new views and has no links.
		assertNotSame(picture, left.getChildAt(0));
		assertFalse(linked(0, shadowRow(0)));
	}

	@Test
	public void shadowFirstLinksItsRowsAndRepeatedOrMatchedTapsAreRefused() {
		// only the last pair dealt may share a row with its shadow
		int i = shadowRow(0) != 0 ? 0 : 1, j = shadowRow(i);
		View picture = left.getChildAt(i), shadow = right.getChildAt(j);
		shadow.performClick();
		// Tapping the same shadow twice is refused with altair_bad.
		shadow.performClick();
		assertEquals(R.raw.altair_bad, lastSound());
		picture.performClick();
		assertEquals(R.raw.europa_good, lastSound());
		assertTrue(linked(i, j));
		int sounds = players.size();
		// taps during the flash are ignored
		left.getChildAt(2 - i).performClick();
		right.getChildAt(2 - j).performClick();
		// No player was created during the flash.
		assertEquals(sounds, players.size());
		idle(1100);
		picture.performClick();
		// Tapping an already matched picture is refused with exactly one sound.
		assertEquals(R.raw.altair_bad, lastSound());
		assertEquals(sounds + 1, players.size());
	}
}
