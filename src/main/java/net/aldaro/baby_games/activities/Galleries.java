/*
 * Menu of the ten gallery activities, each with an icon. The first four entries give SVG asset
 * paths and the other six give drawable resource ids, so MenuEntry is built from either form. No
 * background SVG is used.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class Galleries extends MenuActivity {
	@Override
	protected MenuEntry[] getMenuItems() {
		return new MenuEntry[]{
				new MenuEntry(this, GalleryColors.class, "icon/gallery.colors.svg"),
				new MenuEntry(this, GalleryShapes.class, "icon/gallery.shapes.svg"),
				new MenuEntry(this, GalleryVehicles.class, "icon/gallery.vehicles.svg"),
				new MenuEntry(this, GalleryDigits.class, "icon/gallery.digits.svg"),
				new MenuEntry(this, GalleryFarmsAnimals.class, R.drawable.ferme_mouton),
				new MenuEntry(this, GallerySmallAnimals.class, R.drawable.insect_abeille),
				new MenuEntry(this, GalleryBirds.class, R.drawable.birds_rouge_gorge),
				new MenuEntry(this, GallerySavannah.class, R.drawable.savannah_lion),
				new MenuEntry(this, GallerySea.class, R.drawable.sea_poisson),
				new MenuEntry(this, GalleryFlowers.class, R.drawable.flower_tournesol),
		};
	}

	@Override
	protected String getBackgroundSvg() {
		return null;
	}
}
