/*
 * Feeds the fingers gallery with names from the gallery_fingers string array and five SVG asset
 * paths under gallery/fingers/; the trailing comma adds no sixth element.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryFingers extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_fingers);
	}

	@Override
	protected Object[] getItemSources() {
		return new String[] { "gallery/fingers/" + "pouce.svg",
				"gallery/fingers/" + "index.svg",
				"gallery/fingers/" + "majeur.svg",
				"gallery/fingers/" + "annulaire.svg",
				"gallery/fingers/" + "auriculaire.svg", };
	}
}
