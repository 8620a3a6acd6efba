/*
 * Robolectric tests that open two activities by intent through Start's helpers. One taps the
 * second picture of a sound grid and expects one media player, made for that picture's sound and
 * started. The other draws an SVG view into a bitmap and counts pixels of two fill colours.
 */
package net.aldaro.baby_games;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens started by intent only: SoundsAnimal and SvgTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundsTest {
	@Test
	public void tappingAPicturePlaysItsSound() throws Exception {
		// Must come before the tap: without media info the shadow player would not reach the
		// started state.
		Start.host();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Registered before launch, so every player made afterwards is recorded and the count
		// after the click shows what the tap made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity a = Start.launch(Start.launchIntent("SoundsAnimal"));
		GridView grid = a.findViewById(R.id.sounds_grid);
		assertEquals(3, grid.getChildCount());
		View second = grid.getChildAt(1);
		assertEquals("Circle", ((TextView) second.findViewById(R.id.sounds_title)).getText().toString());
		assertTrue(((ImageView) second.findViewById(R.id.sounds_image)).getDrawable().getIntrinsicWidth() > 0);

		grid.performItemClick(second, 1, grid.getItemIdAtPosition(1));
		assertEquals(1, players.size());
		assertEquals(R.raw.deneb, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void svgTestShowsTheBeeEater() throws Exception {
		View svg = Start.launch(Start.launchIntent("SvgTest")).findViewById(R.id.svg);
		Bitmap b = Bitmap.createBitmap(svg.getWidth(), svg.getHeight(), Bitmap.Config.ARGB_8888);
		svg.draw(new Canvas(b));
		// the bird's green body and yellow wing (fills #00897b and #fdd835)
		int green = 0, yellow = 0;
		// Only every fourth pixel on each axis is read, so each count stands for a 4x4 block: the
		// thresholds mean roughly 16000 green and 4800 yellow pixels.
		for (int y = 0; y < b.getHeight(); y += 4) {
			for (int x = 0; x < b.getWidth(); x += 4) {
				green += b.getPixel(x, y) == 0xff00897b ? 1 : 0;
				yellow += b.getPixel(x, y) == 0xfffdd835 ? 1 : 0;
			}
		}
		assertTrue(green + " " + yellow, green > 1000 && yellow > 300);
	}
}
