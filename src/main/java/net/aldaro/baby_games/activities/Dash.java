/*
 * A painting screen where the user paints over a dashed outline picture. The palette sets the
 * paint colour, and the pick button swaps the outline through an image dialog. The save button
 * stores a screenshot of the paint view once write permission is granted, either at once or
 * through onRequestPermissionsResult. The drawing and its modified flag are kept in static fields
 * on pause and put back on resume, so they outlive the activity for as long as the process lives.
 */
package net.aldaro.baby_games.activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import net.aldaro.baby_games.views.PaintView;
import net.aldaro.baby_games.views.PaletteView;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class Dash extends BaseActivity {
	private SvgDrawableView backgroundView;
	private PaintView paintView;
	/**
	 * Raw resource ids of the outline pictures, indexed by the picker position and by
	 * showBackground.
	 */
	private Object[] backgroundResIds;

	/**
	 * Static, so every Dash instance shares these; onResume restores them into a newly created
	 * paint view.
	 */
	private static boolean savedModified;
	private static Bitmap savedBitmap;

	private void showBackground(int n) {
		// Outlines are drawn dashed.
		SvgDrawable svgDrawable = SvgDrawable.create(this, backgroundResIds[n]);
		svgDrawable.setDashed(true);
		backgroundView.setImageDrawable(svgDrawable);
	}

	/**
	 * Blocks a second save until the first save's callback has run.
	 */
	private boolean saving = false;
	private void saveImage() {
        if(saving) {
            return;
        }
        saving = true;
        AppUtils.saveScreenshot(paintView, new AppUtils.FileCallback() {
            public void onFileReady(File file) {
                if(file != null) {
                    Toast.makeText(Dash.this, getString(R.string.image_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                    // Clearing the flag makes a second tap report image_not_saved until the
                    // drawing changes.
                    paintView.setModified(false);
                } else {
                    Toast.makeText(Dash.this, R.string.image_save_error, Toast.LENGTH_SHORT).show();
                }
                // Reset on success and on failure alike, so that saving can be tried again.
                saving = false;
            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backgroundResIds = new Object[]{
				R.raw.flower,
				R.raw.car,
				R.raw.tambour,
				R.raw.plane,
				R.raw.mushroom,
				R.raw.cat,
				R.raw.fish,
				R.raw.boat_sail_simple,
				R.raw.butterfly
		};

		setContentView(R.layout.activity_dash);
		
		backgroundView = (SvgDrawableView)findViewById(R.id.dash_background);
		paintView = (PaintView)findViewById(R.id.dash_paint);
		// Transparent so that the outline beneath shows through.
		paintView.setBackgroundColor(Color.TRANSPARENT);
		
		PaletteView palette = (PaletteView)findViewById(R.id.dash_palette);
		palette.setPaletteListener(new PaletteView.PaletteListener() {
			public void onColorSelected(int color) {
				paintView.setPaintColor(color);
			}
		});
		// Takes the palette's current colour, so painting matches it before any colour is picked.
		paintView.setPaintColor(palette.getSelectedColor());
		
		ImageView button1 = (ImageView)findViewById(R.id.palette_btn_1);
		button1.setImageDrawable(new SvgDrawable(this, R.raw.pick));
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
				// Passes -1 as the selected position; cancelling leaves the outline unchanged.
				ImagePickerDialog imagePickerDialog = new ImagePickerDialog(Dash.this, backgroundResIds, -1, new ImagePickerDialog.ItemListener() {
                    @Override
                    public void onCancelled() {}
                    @Override
					public void onItemSelected(int position) {
						showBackground(position);
					}
				});
				imagePickerDialog.show();
			}
		});

		ImageButton button2 = (ImageButton)findViewById(R.id.palette_btn_2);
		button2.setImageDrawable(new SvgDrawable(this, "misc/save.svg"));
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
                if (paintView.isModified()) {
                    // A true result saves now; otherwise the outcome arrives in
                    // onRequestPermissionsResult under the same code 1000001.
                    if(requestPermissionsWithRationale(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {R.string.pr_r1}, 1000001)) {
                        saveImage();
                    }
                } else {
                    Toast.makeText(Dash.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                }
			}
		});
		
		Random random = new Random();
		// The first outline is picked at random, index 0 to 8.
		showBackground(random.nextInt(backgroundResIds.length));
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1000001:
                // Saves only when requireGrants returns true for these results.
                if(requireGrants(grantResults, R.string.pr_f1)) {
                    saveImage();
                }
                break;
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		savedModified = paintView.isModified();
		// Kept across pause and resume, and across recreation of the activity while the process
		// lives.
		savedBitmap = paintView.getBitmap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null only until some Dash has paused, so nothing is restored on the very first start.
		if(savedBitmap != null) {
			paintView.setBitmap(savedBitmap);
			paintView.setModified(savedModified);
		}
	}
}
