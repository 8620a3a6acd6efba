/*
 * Shows a grid of selectable images and reports the tapped position, or a cancel, to an
 * ItemListener. Each list item is either an SVG raw resource or an Integer drawable id. The
 * adapter loads each image off the main thread and stores the results in a cache shared by all
 * cells. It uses the ImageView tag so a late result is not painted into a recycled cell. Positions
 * from paidFrom onward show a paid marker.
 */
package net.aldaro.baby_games.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Method;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.SizeLimitedCache;
import net.aldaro.baby_games.views.svg.SvgDrawable;

public class ImagePickerDialog extends AlertDialog {

    public interface ItemListener {
        public void onCancelled();
        public void onItemSelected(int pos);
    }

    /**
     * Created by the adapter's constructor and shared by every cell. Its keys are the list items
     * themselves.
     */
    private SizeLimitedCache<Object, Drawable> cache;
    /**
     * Index of the first position that shows the paid marker, or -1 for none.
     */
    private int paidFrom;

    public ImagePickerDialog(final Context context, Object[] list, int paidFrom, final ItemListener listener) {
        super(context);
        this.paidFrom = paidFrom;

        setTitle(R.string.dialog_select_image_ttl);

        View layout = getLayoutInflater().inflate(R.layout.dialog_select_image_grid, null);
        GridView gv = (GridView) layout.findViewById(R.id.dialog_select_image_grid);
        gv.setAdapter(new ImageAdapter(context, list));

        setView(layout);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onItemSelected(i);
                dismiss();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });
    }

    private class ImageAdapter extends ArrayAdapter<Object> {

        public ImageAdapter(Context context, Object[] resources) {
            super(context, 0, resources);

            // getByteCount is looked up by reflection so the size estimate still works where
            // Bitmap lacks that method. A failed lookup leaves null, and sizeOfDrawable then uses
            // the fallback formula.
            Method getByteCountMethod = null;
            try {
                getByteCountMethod = Bitmap.class.getMethod("getByteCount");
            } catch (NoSuchMethodException ignored) { }
            final Method finalGetByteCountMethod = getByteCountMethod;
            cache = new SizeLimitedCache<Object, Drawable>(4 * 1024 * 1024) {
                @Override
                protected int sizeOfDrawable(Object key, Drawable value) {
                    if (value instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable)value).getBitmap();
                        if (finalGetByteCountMethod != null) {
                            try {
                                int byteCount = (Integer) finalGetByteCountMethod.invoke(bitmap);
                                return byteCount/1024;
                            } catch (Exception ignored) { }
                        }

                        // default: assume uncompressed ARGB_8888
                        return bitmap.getWidth() * bitmap.getHeight() * 4 / 1024;
                    }
                    return 0;
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_select_image_grid_item, null);
            }
            final ImageView imageView = (ImageView) view.findViewById(R.id.dialog_select_image_grid_image);

            final Object item = getItem(position);
            final boolean isSvg = SvgDrawable.isRawResource(getContext(), item);
            // SVGs are fitted whole inside the cell, while bitmaps are cropped to fill it.
            imageView.setScaleType(isSvg ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

            Drawable cachedDrawable = cache.get(item);
            // A cache hit is shown at once. Clearing the tag stops any earlier load still running
            // for this recycled view from overwriting the picture.
            if (cachedDrawable != null) {
                imageView.setImageDrawable(cachedDrawable);
                imageView.setTag(null);
            } else {
                // The tag records which item this view is waiting for. Clearing the old picture
                // stops a recycled cell from showing the previous item while the new one loads.
                imageView.setTag(item);
                imageView.setImageBitmap(null);
                AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        Context context = getContext();
                        if (isSvg) {
                            return SvgDrawable.create(context, item);
                        } else {
                            // Non-SVG items must be Integer resource ids, otherwise this cast
                            // throws.
                            int id = (Integer) item;
                            Resources r = context.getResources();
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first decode reads only the image dimensions, without
                                // allocating pixels.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeResource(r, id, options);

                                int sampleFactor = 1;
                                int requiredWidth = 250; // TODO could be density independent instead
                                int requiredHeight = 250;
                                // Doubles the sample factor while both sides still exceed 250, so
                                // the decoded image ends with at least one side of 250 or less.
                                // E.g. 1000x800 becomes 500x400 (factor 2), then 250x200 (factor
                                // 4), and the loop stops because 250 is not above 250.
                                while (options.outWidth > requiredWidth && options.outHeight > requiredHeight) {
                                    sampleFactor *= 2;
                                    options.outWidth /= 2;
                                    options.outHeight /= 2;
                                }

                                // Fresh options are used so the second decode produces real pixels
                                // instead of bounds only, with the computed sample size applied.
                                options = new BitmapFactory.Options();
                                options.inSampleSize = sampleFactor;

                                Bitmap bitmap = BitmapFactory.decodeResource(r, id, options);
                                if (bitmap != null) {
                                    return new BitmapDrawable(bitmap);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        if (drawable != null) {
                            // The result is cached even if the cell has since moved on, so the
                            // next getView for that item hits the cache.
                            cache.put(item, drawable);
                            // The identity comparison works because the tag holds the very object
                            // taken from the list.
                            if (imageView.getTag() == item) {
                                // the view is not reused for something else
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }
                };
                task.execute();
            }

            View paidView = view.findViewById(R.id.dialog_select_image_grid_paid);
            // E.g. paidFrom 5 hides the marker for positions 0 to 4 and shows it from position 5
            // on. A value of -1 hides it for every position.
            if (paidFrom == -1 || position < paidFrom) {
                paidView.setVisibility(View.GONE);
            } else {
                paidView.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
