/*
 * Menu of the three drawing activities (fill, draw and dash), each shown with an SVG icon and no
 * background SVG.
 */
package net.aldaro.baby_games.activities;

public class Drawings extends MenuActivity {
	@Override
	protected MenuEntry[] getMenuItems() {
		return new MenuEntry[]{
				new MenuEntry(this, Fill.class, "icon/fill.svg"),
				new MenuEntry(this, Draw.class, "icon/draw.svg"),
				new MenuEntry(this, Dash.class, "icon/dash.svg")
		};
	}

	@Override
	protected String getBackgroundSvg() {
		return null;
	}
}
