/*
 * Bird gallery whose names come from the gallery_birds string array and whose sources are
 * seventeen drawable resource ids rather than asset paths.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryBirds extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_birds);
	}

	@Override
	protected Object[] getItemSources() {
		// Integer[] lets the resource ids pass through the Object[] return type.
		return new Integer[] {
				R.drawable.birds_aigle,
				R.drawable.birds_cigogne,
				R.drawable.birds_corbeau,
				R.drawable.birds_etourneau,
				R.drawable.birds_faucon,
				R.drawable.birds_geai,
				R.drawable.birds_ibis,
				R.drawable.birds_merle,
				R.drawable.birds_mesange,
				R.drawable.birds_moineau,
				R.drawable.birds_pie,
				R.drawable.birds_pigeon,
				R.drawable.birds_pinson,
				R.drawable.birds_rouge_gorge,
				R.drawable.birds_toucan,
				R.drawable.birds_tourterelle,
				R.drawable.birds_vautour,
		};
	}
}
