/*
 * Sound screen that gives the SoundsActivity base three lists: names from a string array, SVG
 * paths under gallery/shapes/, and raw sound resources.
 */
package net.aldaro.baby_games.activities;

import net.aldaro.baby_games.R;

public class SoundsAnimal extends SoundsActivity {
    @Override
    String[] getSoundNames() {
        return getResources().getStringArray(R.array.sounds_animals);
    }

    @Override
    String[] getImageFiles() {
        String dir = "gallery/shapes/";
        return new String[] {
                dir + "triangle.svg",
                dir + "circle.svg",
                dir + "oval.svg",
        };
    }

    @Override
    int[] getSoundResources() {
        return new int[] {
                R.raw.ariel,
                R.raw.deneb,
                R.raw.europa_good,
        };
    }
}
