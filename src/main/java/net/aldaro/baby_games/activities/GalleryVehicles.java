/*
 * Feeds the vehicles gallery with names from the gallery_vehicles string array and eight SVG asset
 * paths under gallery/vehicles/, written as full literals; the trailing comma adds no ninth
 * element.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryVehicles extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(
				R.array.gallery_vehicles);
	}

	@Override
	protected Object[] getItemSources() {
		return new String[] { 
				"gallery/vehicles/car.svg",
				"gallery/vehicles/train.svg",
				"gallery/vehicles/plane.svg",
				"gallery/vehicles/truck.svg",
				"gallery/vehicles/bus.svg",
				"gallery/vehicles/boat_sail.svg",
				"gallery/vehicles/boat_motor.svg",
				"gallery/vehicles/bicycle.svg",
		};
	}
}
