/*
 * Builds the games submenu: five MenuEntry items, each pairing this activity with a target
 * activity class and an SVG icon asset path, plus a null background SVG.
 */
package net.aldaro.baby_games.activities;

public class Games extends MenuActivity {
	@Override
	protected MenuEntry[] getMenuItems() {
		return new MenuEntry[] {
				new MenuEntry(this, Balloons.class, "icon/games.balloons.svg"),
				new MenuEntry(this, Puzzle.class, "icon/puzzle.svg"),
				new MenuEntry(this, Memory.class, "icon/games.memory.svg"),
				new MenuEntry(this, Firework.class, "icon/firework.svg"),
				new MenuEntry(this, Shadows.class, "icon/shadows.svg")
			};
	}
	@Override
	protected String getBackgroundSvg() {
		return null;
	}
}
