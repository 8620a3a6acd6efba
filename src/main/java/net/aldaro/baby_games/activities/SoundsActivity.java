/*
 * Shows a two-column grid of picture cards, one per sound, and plays that sound through the
 * app-wide player when a card is tapped. A subclass provides three parallel arrays of titles, SVG
 * image files and raw sound ids, which onCreate zips by index into SoundItem objects. SoundAdapter
 * binds each item's image and title to a reusable cell view.
 */
package net.aldaro.baby_games.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public abstract class SoundsActivity extends BaseActivity {
    /**
     * Immutable-by-use holder for one grid cell, built once in onCreate from the same index of the
     * three arrays.
     */
    private static class SoundItem {
        String title;
        String imageFile;
        int soundRes;

        private SoundItem(String title, String imageFile, int soundRes) {
            this.title = title;
            this.imageFile = imageFile;
            this.soundRes = soundRes;
        }
    }

    /**
     * Package-private abstract methods, so concrete sound screens must live in this package.
     */
    abstract String[] getSoundNames();

    abstract String[] getImageFiles();

    abstract int[] getSoundResources();

    private class SoundAdapter extends ArrayAdapter<SoundItem> {

        public SoundAdapter(Context context, int resource, List<SoundItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.activity_sounds_item, null);
            } else {
                v = convertView;
            }

            SoundItem item = getItem(position);
            SvgDrawableView image = (SvgDrawableView) v.findViewById(R.id.sounds_image);
            image.setImageDrawable(new SvgDrawable(getContext(), item.imageFile));
            TextView title = (TextView) v.findViewById(R.id.sounds_title);
            title.setText(item.title);

            return v;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds);

        String[] soundTitles = getSoundNames();
        String[] imageFiles = getImageFiles();
        int[] soundResources = getSoundResources();

        // Only the titles decide the count; the image and sound arrays must be at least as long or
        // this loop throws.
        int l = soundTitles.length;
        ArrayList<SoundItem> items = new ArrayList<SoundItem>(l);
        for (int i = 0; i < l; i++) {
            items.add(new SoundItem(soundTitles[i], imageFiles[i], soundResources[i]));
        }

        GridView gridView = (GridView) findViewById(R.id.sounds_grid);
        // The resource id 0 passed here is not used for cells because getView is overridden and
        // inflates activity_sounds_item itself.
        gridView.setAdapter(new SoundAdapter(this, 0, items));
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's item at the tapped position is the SoundItem from the adapter's list,
                // so its sound id matches the card shown.
                SoundItem item = (SoundItem) parent.getItemAtPosition(position);
                BabyGames.getInstance().playSound(item.soundRes);
            }
        });
    }
}
