/*
 * Color gallery with names from the gallery_colors string array and one SVG asset per color.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryColors extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_colors);
	}
	
	@Override
	protected Object[] getItemSources() {
		// Thirteen asset paths, one per color, under the shared gallery/colors/ prefix.
		return new String[] {
				"gallery/colors/"+"red.svg",
				"gallery/colors/"+"green.svg",
				"gallery/colors/"+"blue.svg",
				"gallery/colors/"+"yellow.svg",
				"gallery/colors/"+"cyan.svg",
				"gallery/colors/"+"magenta.svg",
				"gallery/colors/"+"orange.svg",
				"gallery/colors/"+"purple.svg",
				"gallery/colors/"+"pink.svg",
				"gallery/colors/"+"brown.svg",
				"gallery/colors/"+"white.svg",
				"gallery/colors/"+"black.svg",
				"gallery/colors/"+"grey.svg",
		};
	}
}
