/*
 * Animal gallery whose names come from the gallery_animals string array and whose sources are the
 * five SVG asset paths, in the order given.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryAnimals extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_animals);
	}

	@Override
	protected Object[] getItemSources() {
		return new String[] {
			"gallery/animals/"+"poisson.svg",
			"gallery/animals/"+"pieuvre.svg",
			"gallery/animals/"+"lapin.svg",
			"gallery/animals/"+"coccinelle.svg",
			"gallery/animals/"+"baleine.svg",
		};
	}
}
