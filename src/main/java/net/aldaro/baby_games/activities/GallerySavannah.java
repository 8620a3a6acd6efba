/*
 * Feeds the savannah gallery with names from the gallery_savannah string array and seventeen
 * drawable resource ids, boxed as Integer to fit the Object[] hook shared with galleries that
 * return asset path strings.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GallerySavannah extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(
				R.array.gallery_savannah);
	}

	@Override
	protected Object[] getItemSources() {
		// The list is not sorted by resource name (elephant comes second), so each image's
		// position follows only this literal order.
		return new Integer[] {
			R.drawable.savannah_autruche,
			R.drawable.savannah_elephant,
			R.drawable.savannah_calao_a_bec_rouge,
			R.drawable.savannah_girafe,
			R.drawable.savannah_calao_terrestre,
			R.drawable.savannah_caracal,
			R.drawable.savannah_gazelle,
			R.drawable.savannah_gnou,
			R.drawable.savannah_guepard,
			R.drawable.savannah_hippopotame,
			R.drawable.savannah_hyene,
			R.drawable.savannah_lion,
			R.drawable.savannah_lycaon,
			R.drawable.savannah_phacochere,
			R.drawable.savannah_rhinoceros,
			R.drawable.savannah_singe,
			R.drawable.savannah_zebre
		};
	}
}
