/*
 * Lets the user color regions of an SVG picture. A touch is mapped into drawable coordinates, and
 * the element under it is recolored with the palette color. Pictures come from a picker limited by
 * the fill pack state: a pick past the unlocked count launches a purchase instead of loading. The
 * current drawable and modified flag sit in static fields, so a recreated activity shows the same
 * colored picture instead of a new random one. Saving checks the flag, asks for storage
 * permission, then takes a screenshot through a callback.
 */
package net.aldaro.baby_games.activities;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.dialogs.ImagePickerDialog;
import net.aldaro.baby_games.views.PaletteView;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class Fill extends BaseActivity {
	/**
	 * Indices into this array are the picture indices used by the picker, the pack limit and
	 * loadIcon.
	 */
	private Object[] iconResources;
	private SvgDrawableView svgView;
	private int fillColor;
	private boolean saving;
	/**
	 * Static so it outlives this instance; null only until the first picture is loaded in the
	 * process.
	 */
	private static SvgDrawable savedDrawable;
	private static String toolName = "fill";
	/**
	 * Static so it stays paired with savedDrawable across instances.
	 */
	private static boolean modified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        iconResources = new Object[] {
            R.raw.ball, R.raw.flower, R.raw.butterfly, R.raw.car, R.raw.tambour, R.raw.plane,
            R.raw.mushroom, R.raw.cat, R.raw.fish, R.raw.flute, R.raw.guitare, R.raw.house,
            R.raw.shapes, R.raw.train, R.raw.truck, R.raw.boat_motor, R.raw.boat_sail, R.raw.rainbow
        };
		setContentView(R.layout.activity_fill);

		PaletteView palette = (PaletteView) findViewById(R.id.fill_palette);
		svgView = (SvgDrawableView) findViewById(R.id.fill_paint);
		svgView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent me) {
            	// A transparent color disables filling; returning false leaves the event to the
            	// view's own handling.
            	if(fillColor == Color.TRANSPARENT) {
            		return false;
            	}
            	switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SvgDrawable svgDrawable = svgView.getSvgDrawable();
					if(svgDrawable != null) {
						float[] pointCoords = new float[] {me.getX(), me.getY()};
						// The same array is read back after this call, so mapPoints rewrites the
						// coordinates in place.
						svgView.mapPoints(pointCoords);
						int ret =  svgDrawable.setElementColorAt(pointCoords[0], pointCoords[1], fillColor);
						// 2: an element was recolored, 1: the touch is refused
						if(ret == 2) {
							BabyGames.vibrateFeedback();
							svgView.invalidate();
							modified = true;
						} else if(ret == 1) {
					    	// Any other return value gets no feedback and leaves modified
					    	// unchanged.
					    	BabyGames.getInstance().playSound(R.raw.altair_bad);
						}
					}
					break;
				}
            	return true;
            }
		});
		
		
		// The listener only covers later selections, so the current palette color is applied here.
		setFillColor(palette.getSelectedColor());
		palette.setPaletteListener(new PaletteView.PaletteListener() {
            @Override
			public void onColorSelected(int color) {
				setFillColor(color);
			}
		});
		
		ImageView load = (ImageView) findViewById(R.id.palette_btn_1);
		load.setImageDrawable(new SvgDrawable(this, R.raw.pick));
		load.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
				
				new ImagePickerDialog(Fill.this, iconResources, BabyGames.getInstance().getFillPackState(), new ImagePickerDialog.ItemListener() {
                    @Override
					public void onCancelled() {
					}

                    @Override
					public void onItemSelected(int idx) {
						// Read again on selection. With packState 6, indices 0 to 5 load and index
						// 6 or above launches the purchase, while -1 loads any index.
						int packState = BabyGames.getInstance().getFillPackState();
						if(packState != -1 && idx >= packState) {
							PurchaseProcess.launch(Fill.this, getString(R.string.iab_fill_pack_1));
						} else {
							loadIcon(idx);
						}
					}
				}).show();
			}
		});
		
		ImageButton save = (ImageButton) findViewById(R.id.palette_btn_2);
		save.setImageDrawable(new SvgDrawable(this, "misc/save.svg"));
		save.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
				if(modified) {
					if(requestPermissionsWithRationale(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{R.string.pr_r1}, 1000001)) {
						saveImage();
					}
				} else {
					Toast.makeText(Fill.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Only the first Fill in a process picks a picture; later ones reuse savedDrawable, and
		// modified keeps its last value.
		if(savedDrawable == null) {
			Random random = new Random();
			int packState = BabyGames.getInstance().getFillPackState();
			// -1 means that every image is available
			int idx = random.nextInt(packState == -1 ? iconResources.length : packState);
			loadIcon(idx);
		} else {
			svgView.setImageDrawable(savedDrawable);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1000001 && requireGrants(grantResults, R.string.pr_f1)) {
            saveImage();
        }
    }

	private void setFillColor(int color) {
		fillColor = color;
	}
	
	private void loadIcon(int idx) {
		// Replaces the shared drawable, so earlier coloring is dropped and the flag is reset to
		// match.
		savedDrawable = SvgDrawable.create(this, iconResources[idx]);
		svgView.setImageDrawable(savedDrawable);
		modified = false;
	}

	private void saveImage() {
		// Ignores taps while a save is pending; the callback clears the flag in both outcomes.
		if(saving) {
			return;
		}
		saving = true;
		AppUtils.saveScreenshot(svgView, new AppUtils.FileCallback() {
            @Override
            public void onFileReady(File file) {
                if(file != null) {
                    Toast.makeText(Fill.this, getString(R.string.image_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                    modified = false;
                } else {
                    Toast.makeText(Fill.this, R.string.image_save_error, Toast.LENGTH_SHORT).show();
                }
                saving = false;
            }
        });
	}
}
