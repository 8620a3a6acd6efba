/*
 * Feeds the small animals gallery with names from the gallery_small_animals string array and
 * fourteen drawable resource ids, boxed as Integer to fit the Object[] hook that other galleries
 * fill with asset paths.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GallerySmallAnimals extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_small_animals);
	}

	@Override
	protected Object[] getItemSources() {
		// The trailing comma after the last id adds no element.
		return new Integer[] { 
				R.drawable.insect_abeille,
				R.drawable.insect_araignee,
				R.drawable.insect_bourdon,
				R.drawable.insect_chenille,
				R.drawable.insect_cloporte,
				R.drawable.insect_coccinelle,
				R.drawable.insect_escargot,
				R.drawable.insect_fourmi,
				R.drawable.insect_guepe,
				R.drawable.insect_limace,
				R.drawable.insect_mouche,
				R.drawable.insect_papillon,
				R.drawable.insect_perce_oreilles,
				R.drawable.insect_ver_de_terre,
		};
	}
}
