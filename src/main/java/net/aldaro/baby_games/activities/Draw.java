/*
 * Lets the user paint on a PaintView in the palette's color, clear it after a confirmation dialog,
 * and save it as an image file. Saving runs only for a modified drawing: it asks for write-storage
 * permission, then calls saveImage, whose result arrives through the AppUtils.saveScreenshot
 * callback. If the permission is not yet granted, the save resumes from onRequestPermissionsResult
 * with the same request code. The bitmap and modified flag are copied into static fields on pause
 * and pushed back into the view on resume, so a later Draw instance in the same process shows the
 * same drawing.
 */
package net.aldaro.baby_games.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.PaintView;
import net.aldaro.baby_games.views.PaletteView;
import net.aldaro.baby_games.views.svg.SvgDrawable;

public class Draw extends BaseActivity {
	private PaintView paintView;
	/**
	 * True while a screenshot save is pending; it blocks a second save until the callback clears
	 * it.
	 */
	private boolean saving;
	/**
	 * Static so it outlives this instance; written in onPause and read in onResume.
	 */
	private static Bitmap savedBitmap;
	private static boolean savedModified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);
		
		paintView = (PaintView) findViewById(R.id.draw_paint);
		
		PaletteView palette = (PaletteView) findViewById(R.id.draw_palette);
		palette.setPaletteListener(new PaletteView.PaletteListener() {
            @Override
			public void onColorSelected(int color) {
				paintView.setPaintColor(color);
			}
		});
		// The listener only reacts to later selections, so the view takes the palette's current
		// color here.
		paintView.setPaintColor(palette.getSelectedColor());
		
		ImageView clear = (ImageView) findViewById(R.id.palette_btn_1);
		clear.setImageDrawable(new SvgDrawable(this, R.raw.clear));
		clear.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Draw.this);
				final View view = getLayoutInflater().inflate(R.layout.dialog_confirm_clear, null);
				builder.setView(view);
				final AlertDialog dialog = builder.create();
				// The drawing is wiped only from the dialog's clear button; cancel just closes the
				// dialog.
				view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						dialog.dismiss();
						paintView.clear();
					}
				});
				view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		ImageButton save = (ImageButton) findViewById(R.id.palette_btn_2);
		save.setImageDrawable(new SvgDrawable(this, "misc/save.svg"));
		save.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				BabyGames.vibrateFeedback();
				// An unchanged drawing is not written out; a toast says so instead.
				if(paintView.isModified()) {
					// A true result saves at once; otherwise the save waits for
					// onRequestPermissionsResult with code 1000001.
					if(requestPermissionsWithRationale(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{R.string.pr_r1}, 1000001)) {
						saveImage();
					}
				} else {
					Toast.makeText(Draw.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Kept in statics rather than the Bundle, so onResume of this or a later instance restores
		// them.
		savedModified = paintView.isModified();
		savedBitmap = paintView.getBitmap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null only before the first pause in the process, so a first launch keeps the blank view.
		if(savedBitmap != null) {
			paintView.setBitmap(savedBitmap);
			paintView.setModified(savedModified);
		}
	}
	
	private void saveImage() {
		if(saving) {
			return;
		}
		saving = true;
		AppUtils.saveScreenshot(paintView, new AppUtils.FileCallback() {
            @Override
            public void onFileReady(File file) {
                if(file != null) {
                    Toast.makeText(Draw.this, getString(R.string.image_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                    // Until the drawing changes again, another tap on save shows the not-saved
                    // toast.
                    paintView.setModified(false);
                } else {
                    Toast.makeText(Draw.this, R.string.image_save_error, Toast.LENGTH_SHORT).show();
                }
                // Reset in both branches so a failed save does not block later ones.
                saving = false;
            }
        });
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
		// Only the storage request from the save button resumes a save, and only when
		// requireGrants accepts grantResults.
		if(requestCode == 1000001 && requireGrants(grantResults, R.string.pr_f1)) {
			saveImage();
		}
	}
}
