/*
 * Feeds the sea gallery with names from the gallery_sea string array and twenty drawable resource
 * ids, boxed as Integer so they fit the Object[] hook that other galleries fill with asset path
 * strings.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GallerySea extends GalleryActivity  {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_sea);
	}

	@Override
	protected Object[] getItemSources() {
		// sea_poisson leads the list, ahead of the alphabetical rest.
		return new Integer[] { 
			R.drawable.sea_poisson,
			R.drawable.sea_anemone,
			R.drawable.sea_bernard_l_hermite,
			R.drawable.sea_crabe,
			R.drawable.sea_dauphin,
			R.drawable.sea_etoile_de_mer,
			R.drawable.sea_goeland,
			R.drawable.sea_manchot,
			R.drawable.sea_meduse,
			R.drawable.sea_moules,
			R.drawable.sea_murene,
			R.drawable.sea_orque,
			R.drawable.sea_otarie,
			R.drawable.sea_oursin,
			R.drawable.sea_phoque,
			R.drawable.sea_pieuvre,
			R.drawable.sea_piranha,
			R.drawable.sea_poisson_clown,
			R.drawable.sea_requin,
			R.drawable.sea_seiche
		};
	}
}
