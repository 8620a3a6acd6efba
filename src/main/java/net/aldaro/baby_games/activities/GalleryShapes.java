/*
 * Feeds the shapes gallery with names from the gallery_shapes string array and six SVG asset paths
 * under gallery/shapes/, built by concatenating compile-time constants; the trailing comma adds no
 * element.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class GalleryShapes extends GalleryActivity {
	@Override
	protected String[] getItemNames() {
		return getResources().getStringArray(R.array.gallery_shapes);
	}

	@Override
	protected Object[] getItemSources() {
		return new String[] { "gallery/shapes/" + "triangle.svg",
				"gallery/shapes/" + "circle.svg",
				"gallery/shapes/" + "oval.svg",
				"gallery/shapes/" + "square.svg",
				"gallery/shapes/" + "rectangle.svg",
				"gallery/shapes/" + "star.svg", };
	}
}
