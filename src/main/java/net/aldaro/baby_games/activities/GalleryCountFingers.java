/*
 * Finger-counting gallery that takes its names from the gallery_digits string array.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryCountFingers extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_digits);
	}

	@Override
	protected Object[] getItemSources() {
		// Eleven SVG assets, one for each count from 0 to 10, under the gallery/count_fingers/
		// prefix.
		return new String[] {
			"gallery/count_fingers/"+"0.svg",
			"gallery/count_fingers/"+"1.svg",
			"gallery/count_fingers/"+"2.svg",
			"gallery/count_fingers/"+"3.svg",
			"gallery/count_fingers/"+"4.svg",
			"gallery/count_fingers/"+"5.svg",
			"gallery/count_fingers/"+"6.svg",
			"gallery/count_fingers/"+"7.svg",
			"gallery/count_fingers/"+"8.svg",
			"gallery/count_fingers/"+"9.svg",
			"gallery/count_fingers/"+"10.svg",
		};
	}
}
