/*
 * Runs a twelve-key toy piano that plays MIDI notes through MidiDriver and logs each pressed key
 * to a ScrollingNotesView. onCreate creates the driver, then setupKeys inflates one tinted key per
 * note name and passes their normal colours to the notes view. The driver runs only between
 * onResume and onPause. Its start callback and onSampleClick both apply currentInstrument as the
 * program on channel 0, so a chosen sound stays in effect after a restart.
 */
package net.aldaro.baby_games.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.views.ScrollingNotesView;

import org.billthefarmer.mididriver.MidiDriver;

public class Piano extends BaseActivity {
	private static final String[] NOTE_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
	/**
	 * Program numbers passed to programChange, selected by index from onSampleClick.
	 */
	private static final int[] SAMPLE_INSTRUMENTS = { 0, 25, 105, 71 };

	private MidiDriver midiDriver;
	private int currentInstrument = SAMPLE_INSTRUMENTS[0];

	private ScrollingNotesView notesView;

	/**
	 * Recolours a nine-patch key bitmap by drawing it through a colour matrix into a new ARGB_8888
	 * bitmap of the same size. Each output channel mixes the source red, green and blue with the
	 * tint's fractions in rotated order; alpha is kept. For example, a pure red source pixel
	 * (255,0,0) becomes (cr*255, cg*255, cb*255), which is the tint colour itself. The original
	 * bitmap's nine-patch chunk is reused, so the tinted key stretches the same way.
	 */
	private NinePatchDrawable createKeyDrawable(Bitmap bitmap, int tintColor) {
		float cr = Color.red(tintColor)/255.f;
		float cg = Color.green(tintColor)/255.f;
		float cb = Color.blue(tintColor)/255.f;
		final float[] c = new float[] {
			cr,cg,cb,0,0,
			cg,cb,cr,0,0,
			cb,cr,cg,0,0,
			0,0,0,1,0
		};
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0.0f);
		colorMatrix.set(c);

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);

		Bitmap bitmapTinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasTinted = new Canvas(bitmapTinted);
		canvasTinted.drawBitmap(bitmap, 0, 0, paint);

		NinePatch npKey = new NinePatch(bitmapTinted, bitmap.getNinePatchChunk(), null);
		return new NinePatchDrawable(getResources(), npKey);
	}

	private void setupKeys() {
		Bitmap keyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panel_picture_frame_bg_red);

		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The tag is the key's index 0..11, set in setupKeys. Index i plays MIDI note
				// 48+i, so the keys span notes 48 to 59.
				int noteTag = (Integer)view.getTag();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						midiDriver.noteOn(48 + noteTag, 0);
						view.setPressed(true);
						notesView.addNote(noteTag);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						midiDriver.noteOff(48 + noteTag, 0);
						view.setPressed(false);
						break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets this listener receive
				// the matching ACTION_UP or ACTION_CANCEL to stop the note.
				return true;
			}
		};

		float[] hsv = { 0, 1, 0.8f };

		LinearLayout keysContainer = (LinearLayout)findViewById(R.id.piano_keys);
		int nKeys = NOTE_NAMES.length;
		// The weight sum equals the key count and each key has weight 1 and width 0, so all keys
		// get equal widths.
		keysContainer.setWeightSum(nKeys);

		int[] noteColors = new int[nKeys];
		LayoutInflater inflater = getLayoutInflater();
		for(int i=0; i<nKeys; i++) {
			TextView key = (TextView)inflater.inflate(R.layout.activity_piano_key, null);

			StateListDrawable buttonBg = new StateListDrawable();

			// Integer arithmetic spreads the hues evenly: key 1 gets 1*360/12 = 30 degrees, and
			// the last key gets 330.
			hsv[0] = i * 360 / nKeys;
			hsv[2] = 1f;
			int colorPressed = Color.HSVToColor(hsv);
			// The pressed state must be added before the empty state set, because the first
			// matching entry wins and an empty set matches every state.
			buttonBg.addState(new int[]{android.R.attr.state_pressed}, createKeyDrawable(keyBitmap, colorPressed));
			hsv[2] = 0.8f;
			int colorNormal = Color.HSVToColor(hsv);
			buttonBg.addState(new int[]{}, createKeyDrawable(keyBitmap, colorNormal));

			noteColors[i] = colorNormal;

			key.setBackgroundDrawable(buttonBg);
			key.setText(NOTE_NAMES[i]);
			key.setOnTouchListener(onTouchListener);
			key.setTag(i);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			keysContainer.addView(key, lp);
		}

		notesView.setNotesColors(noteColors);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piano);
		notesView = (ScrollingNotesView)findViewById(R.id.piano_notes);

		midiDriver = new MidiDriver();
		midiDriver.setOnMidiStartListener(new MidiDriver.OnMidiStartListener() {
			@Override
			public void onMidiStart() {
				// This runs each time the driver starts, including after onResume, so the chosen
				// instrument is restored.
				midiDriver.programChange(0, currentInstrument);
			}
		});

		setupKeys();
	}

	@Override
	protected void onPause() {
		super.onPause();
		midiDriver.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		midiDriver.start();
	}

	public void onSampleClick(View v) {
		switch (v.getId()) {
			case R.id.piano_sample_0:
				currentInstrument = SAMPLE_INSTRUMENTS[0];
				break;
			case R.id.piano_sample_1:
				currentInstrument = SAMPLE_INSTRUMENTS[1];
				break;
			case R.id.piano_sample_2:
				currentInstrument = SAMPLE_INSTRUMENTS[2];
				break;
			case R.id.piano_sample_3:
				currentInstrument = SAMPLE_INSTRUMENTS[3];
				break;
		}
		// An unknown view id leaves currentInstrument unchanged, but the preview note still plays
		// with it.
		midiDriver.programChange(0, currentInstrument);
		midiDriver.noteOn(48, 0);

		// Posting through notesView schedules noteOff on the UI thread 500 ms later, giving a
		// short preview of the new instrument.
		notesView.postDelayed(new Runnable() {
			@Override
			public void run() {
				midiDriver.noteOff(48, 0);
			}
		}, 500);
	}
}
