/*
 * Abstract swipe gallery. Subclasses supply parallel arrays of item names and image sources, and
 * setupPager inflates one page per item into the pager. Each page selection speaks the item's name
 * through the shared text-to-speech engine, updates the prev/next buttons and moves a window of
 * loaded images. Images are decoded on background tasks. An ImageView's tag holds its pending
 * task, and clearing the tag makes that task discard its result, which is how unloadImage cancels
 * a load still in flight.
 */
package net.aldaro.baby_games.activities;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.MyViewPager;
import net.aldaro.baby_games.views.svg.SvgDrawable;

public abstract class GalleryActivity extends BaseActivity {
    private MyViewPager pager;
    private Object[] itemSources;
    private String[] itemNames;

    protected abstract String[] getItemNames();
    protected abstract Object[] getItemSources();

    /**
     * Assumes a pager child's index equals its item position, which holds because setupPager adds
     * pages in item order.
     */
    private ImageView getPageImage(int position) {
        return (ImageView) pager.getChildAt(position).findViewById(R.id.gallery_item_image);
    }

    /**
     * Keeps images for center-1 through center+3 and drops the rest; e.g. with 10 items and center
     * 5, pages 4 to 8 are loaded while 0 to 3 and 9 are cleared.
     */
    private void loadAround(int center) {
        loadImage(center);
        for(int i=1; i<=3; i++) {
            int p = center + i;
            if(p<itemSources.length) {
                loadImage(p);
            } else {
                break;
            }
        }
        for(int i=1; i<=1; i++) {
            int p = center - i;
            if(p>=0) {
                loadImage(p);
            } else {
                break;
            }
        }
        for(int i=0;i<itemSources.length;i++) {
            if(i<center-1 || i>center+3) {
                unloadImage(i);
            }
        }
    }

    private void loadImage(final int position) {
        final ImageView imageView = getPageImage(position);
        // Skips pages already showing an image or already waiting on a task, so repeated calls for
        // the same window start no duplicate loads.
        if(imageView.getDrawable()==null && imageView.getTag()==null) {
            AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    Object o = itemSources[position];
                    Drawable d;
                    // A source is either something SvgDrawable treats as a raw SVG resource or an
                    // Integer drawable id; any other type fails the cast.
                    if(SvgDrawable.isRawResource(GalleryActivity.this, o)) {
                        d = SvgDrawable.create(GalleryActivity.this, o);
                    } else {
                        d = getResources().getDrawable((Integer) o);
                    }

                    return d;
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    // A null tag here means unloadImage ran during decoding, so the finished
                    // drawable is dropped.
                    if(imageView.getTag()!=null) {
                        imageView.setImageDrawable(drawable);
                        imageView.setTag(null);
                    }
                }
            };
            // The tag is set before execute so unloadImage sees the pending state at once.
            imageView.setTag(task);
            task.execute((Void) null);
        }
    }

    private void unloadImage(int position) {
        ImageView imageView = getPageImage(position);
        // A page with an image is cleared directly; a page still loading has its tag cleared so
        // the running task's result is ignored.
        if(imageView.getDrawable()!=null) {
            imageView.setImageDrawable(null);
        } else if(imageView.getTag()!=null) {
            imageView.setTag(null);
        }
    }

    private void setupPager() {
        itemNames = getItemNames();
        itemSources = getItemSources();
        pager = (MyViewPager) findViewById(R.id.gallery_pager);
        // Removing old pages first lets the pager be rebuilt from scratch.
        pager.removeAllViews();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakItem(pager.getCurrentItem());
            }
        };
        LayoutInflater inflater = getLayoutInflater();
        // The names drive the loop, so itemSources needs at least as many entries as itemNames.
        for(int i=0, l=itemNames.length; i<l; i++) {
            View view;
            Object image = itemSources[i];
            // SVG and bitmap sources use different page layouts.
            if(SvgDrawable.isRawResource(this, image)) {
                view = inflater.inflate(R.layout.activity_gallery_item_svg, null);
            } else {
                view = inflater.inflate(R.layout.activity_gallery_item_photo, null);
            }

            TextView t = (TextView) view.findViewById(R.id.gallery_item_text);
            t.setText(itemNames[i]);
            view.setOnClickListener(click);
            pager.addView(view);
        }
        pager.refreshPages();
        // Image loading starts only after refreshPages, around the first page.
        loadAround(0);
    }

    private void speakItem(int index) {
        TextToSpeech tts = BabyGames.getInstance().getTts();
        // QUEUE_FLUSH cuts off any name still being spoken.
        tts.speak(itemNames[index], TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final MyViewPager pager = (MyViewPager) findViewById(R.id.gallery_pager);

        final View prevButton = findViewById(R.id.gallery_prev);
        final View nextButton = findViewById(R.id.gallery_next);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager.setOnPageChangeListener(new MyViewPager.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                speakItem(position);
                prevButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // The buttons hide at either end, so they give no step past the first or last
                // page.
                nextButton.setVisibility(position == itemNames.length - 1 ? View.INVISIBLE : View.VISIBLE);

                loadAround(position);
            }
        });

        setupPager();
        // Speaks the item shown at start, once the pages exist.
        speakItem(pager.getCurrentItem());
    }
}
