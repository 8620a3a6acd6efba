/*
 * Feeds the digits gallery with names from the gallery_digits string array and eleven SVG asset
 * paths, 0.svg to 10.svg, returned as strings rather than drawable ids.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryDigits extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_digits);
	}

	@Override
	protected Object[] getItemSources() {
		// The trailing comma is legal Java and adds no element.
		return new String[] {
			"gallery/digits/" + "0.svg",
			"gallery/digits/" + "1.svg",
			"gallery/digits/" + "2.svg",
			"gallery/digits/" + "3.svg",
			"gallery/digits/" + "4.svg",
			"gallery/digits/" + "5.svg",
			"gallery/digits/" + "6.svg",
			"gallery/digits/" + "7.svg",
			"gallery/digits/" + "8.svg",
			"gallery/digits/" + "9.svg",
			"gallery/digits/" + "10.svg",
		};
	}
}
