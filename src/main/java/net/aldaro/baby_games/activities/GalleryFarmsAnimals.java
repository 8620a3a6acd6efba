/*
 * Feeds the farm animals gallery with names from the gallery_farms_animals string array and
 * fourteen drawable resource ids, boxed as Integer so they fit the Object[] return type shared
 * with galleries that use asset paths.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryFarmsAnimals extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(
				R.array.gallery_farms_animals);
	}

	@Override
	protected Object[] getItemSources() {
		return new Integer[] {
				R.drawable.ferme_ane, R.drawable.ferme_canard,
				R.drawable.ferme_cheval, R.drawable.ferme_chevre,
				R.drawable.ferme_cochon, R.drawable.ferme_coq,
				R.drawable.ferme_dindon, R.drawable.ferme_lapin,
				R.drawable.ferme_mouton, R.drawable.ferme_oie,
				R.drawable.ferme_paon, R.drawable.ferme_pintade,
				R.drawable.ferme_poule, R.drawable.ferme_vache };
	}
}
