/*
 * Plays the memory game through its card views and checks timing, sounds and redeals. Cards are
 * collected row by row from the container. A card counts as face up when its front view's alpha is
 * exactly 1, and pairs are found by comparing tags.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MemoryTest extends GameTestBase {
	@Before
	public void setUp() throws Exception {
		launch("Memory");
	}

	/**
	 * Rebuilds the list from the current rows on each call, so after a redeal it returns the new
	 * card views.
	 */
	private List<View> cards() {
		List<View> cards = new ArrayList<>();
		ViewGroup rows = view(R.id.memory_cards_container);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) cards.add(row.getChildAt(c));
		}
		return cards;
	}

	private static boolean faceUp(View card) {
		return card.findViewById(R.id.front).getAlpha() == 1;
	}

	@Test
	public void pairsFadeOutMissesTurnBackAndAClearedGridIsDealtAgain() {
		view(R.id.difficulty_easy).performClick();
		assertEquals(View.GONE, view(R.id.memory_menu).getVisibility());
		List<View> cards = cards();
		assertEquals(6, cards.size());
		// Card 1 is taken unless it matches card 0; in that case card 2 is used, which must differ
		// when cards come in pairs, so a and b are a sure miss.
		View a = cards.get(0), b = cards.get(a.getTag().equals(cards.get(1).getTag()) ? 2 : 1);
		assertFalse(faceUp(a));
		a.performClick();
		b.performClick();
		idle(400);
		assertTrue(faceUp(a) && faceUp(b));
		assertEquals(R.raw.altair_bad, lastSound());
		// After 2000 ms more, both missed cards are face down again.
		idle(2000);
		assertFalse(faceUp(a) || faceUp(b));

		for (int i = 0; i < 3; i++) {
			View x = null, y = null;
			// x is the first visible card and y is the visible card with the same tag.
			for (View c : cards) if (c.getVisibility() == View.VISIBLE) {
				if (x == null) x = c;
				else if (c.getTag().equals(x.getTag())) y = c;
			}
			x.performClick();
			y.performClick();
			// The first two pairs play europa_good; clearing the third and last pair plays
			// polaris.
			assertEquals(i < 2 ? R.raw.europa_good : R.raw.polaris, lastSound());
			idle(600);
			assertEquals(View.INVISIBLE, y.getVisibility());
		}
		idle(1000);
		// After another second a new grid of six card views is dealt, so the first card is no
		// longer among them.
		assertEquals(6, cards().size());
		assertFalse(cards().contains(a));
	}

	@Test
	public void levelsDealPairsAndAThirdCardSettlesTheOpenPair() throws Exception {
		view(R.id.difficulty_medium).performClick();
		assertEquals(20, cards().size());
		launch("Memory");
		view(R.id.difficulty_hard).performClick();
		List<View> cards = cards();
		List<Object> tags = new ArrayList<>();
		for (View c : cards) tags.add(c.getTag());
		assertEquals(28, tags.size());
		// Each tag appears exactly twice among the 28 hard cards.
		for (Object tag : tags) assertEquals(2, Collections.frequency(tags, tag));

		// a and b are a sure miss as above, and card 3 is tapped third while that pair is still
		// open.
		View a = cards.get(0), b = cards.get(a.getTag().equals(tags.get(1)) ? 2 : 1), c = cards.get(3);
		a.performClick();
		b.performClick();
		c.performClick();
		// After 2.5 s the missed pair is face down and the third card stays face up.
		idle(2500);
		assertFalse(faceUp(a) || faceUp(b));
		assertTrue(faceUp(c));
	}
}
