/*
 * Feeds the flowers gallery with names from the gallery_flowers string array and sixty-four
 * drawable resource ids, listed alphabetically by resource name and boxed as Integer to fit the
 * Object[] hook that other galleries fill with asset path strings.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryFlowers extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		// The names come from a resource array, so they can vary with the device locale, while the
		// images below are fixed in code.
		return getResources().getStringArray(R.array.gallery_flowers);
	}

	/**
	 * Object[] lets each subclass choose its source kind; here every element is an Integer
	 * drawable id, so the array's runtime type is Integer[], and storing a non-Integer into it
	 * would throw ArrayStoreException.
	 */
	@Override
	protected Object[] getItemSources() {
		// Each R.drawable field is a compile-time int, autoboxed to Integer as the array is built.
		return new Integer[] {
			R.drawable.flower_amaryllis,
			R.drawable.flower_ancolie,
			R.drawable.flower_anemone,
			R.drawable.flower_arum,
			R.drawable.flower_aster,
			R.drawable.flower_azalee,
			R.drawable.flower_begonia,
			R.drawable.flower_bleuet,
			R.drawable.flower_bouton_d_or,
			R.drawable.flower_bruyere,
			R.drawable.flower_camelia,
			R.drawable.flower_campanule,
			R.drawable.flower_capucine,
			R.drawable.flower_chevrefeuille,
			R.drawable.flower_clematite,
			R.drawable.flower_coquelicot,
			R.drawable.flower_cosmos,
			R.drawable.flower_crocus,
			R.drawable.flower_cyclamen,
			R.drawable.flower_dahlia,
			R.drawable.flower_digitale,
			R.drawable.flower_edelweiss,
			R.drawable.flower_fuchsia,
			R.drawable.flower_genet,
			R.drawable.flower_gentiane,
			R.drawable.flower_glaieul,
			R.drawable.flower_glycine,
			R.drawable.flower_hibiscus,
			R.drawable.flower_hortensia,
			R.drawable.flower_immortelle,
			R.drawable.flower_iris,
			R.drawable.flower_jacinthe,
			R.drawable.flower_jonquille_narcisse,
			R.drawable.flower_lavande,
			R.drawable.flower_lin,
			R.drawable.flower_liseron,
			R.drawable.flower_lupin,
			R.drawable.flower_lys,
			R.drawable.flower_magnolia,
			R.drawable.flower_marguerite,
			R.drawable.flower_millepertuis,
			R.drawable.flower_mimosa,
			R.drawable.flower_muguet,
			R.drawable.flower_myosotis,
			R.drawable.flower_nenuphar,
			R.drawable.flower_oeillet_d_inde,
			R.drawable.flower_orchidee,
			R.drawable.flower_paquerette,
			R.drawable.flower_passiflore,
			R.drawable.flower_pelargonium,
			R.drawable.flower_pensee,
			R.drawable.flower_perce_neige,
			R.drawable.flower_pissenlit,
			R.drawable.flower_pivoine,
			R.drawable.flower_primevere,
			R.drawable.flower_renoncule,
			R.drawable.flower_rose,
			R.drawable.flower_thym,
			R.drawable.flower_tournesol,
			R.drawable.flower_trefle,
			R.drawable.flower_tulipe,
			R.drawable.flower_veronique,
			R.drawable.flower_violette,
			R.drawable.flower_zinnia
		};
	}
}
