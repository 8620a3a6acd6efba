package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches in equal cells across the width. The first colour is selected at start,
 * so getSelectedColor always gives an opaque colour.
 */
public class PaletteView extends View {
	public interface PaletteListener {
		public void onColorSelected(int color);
	}

	private static final int[] COLORS = {
		0xffe53935, // red
		0xfffb8c00, // orange
		0xffffeb3b, // yellow
		0xff43a047, // green
		0xff1e88e5, // blue
		0xff8e24aa, // purple
		0xffec407a, // pink
		0xff000000  // black
	};

	private int selectedIndex;
	private PaletteListener listener;
	private Paint paint;
	private float outlineWidth;

	public PaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlineWidth = 2 * context.getResources().getDisplayMetrics().density;
	}

	public void setPaletteListener(PaletteListener listener) {
		this.listener = listener;
	}

	public int getSelectedColor() {
		return COLORS[selectedIndex];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLORS.length;
		float cy = getHeight() / 2f;
		// A swatch takes 70% of its cell, the selected one 95% with a white and black ring.
		float maxRadius = Math.min(cellWidth, getHeight()) / 2;

		for (int i = 0; i < COLORS.length; i++) {
			float cx = (i + 0.5f) * cellWidth;

			paint.setStyle(Paint.Style.FILL);
			if (i == selectedIndex) {
				float radius = maxRadius * 0.95f;
				paint.setColor(0xff000000);
				canvas.drawCircle(cx, cy, radius, paint);
				paint.setColor(0xffffffff);
				canvas.drawCircle(cx, cy, radius - outlineWidth, paint);
				paint.setColor(COLORS[i]);
				canvas.drawCircle(cx, cy, radius - 3 * outlineWidth, paint);
			} else {
				float radius = maxRadius * 0.7f;
				paint.setColor(COLORS[i]);
				canvas.drawCircle(cx, cy, radius, paint);
				// A thin dark outline keeps light swatches visible on a light background.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(outlineWidth / 2);
				paint.setColor(0x60000000);
				canvas.drawCircle(cx, cy, radius, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The swatch under the finger is selected on touch down. Returning true keeps the rest of
		// the gesture here, so the tap does not reach the views behind.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int w = getWidth();
			if (w > 0) {
				int index = (int) (event.getX() * COLORS.length / w);
				if (index >= 0 && index < COLORS.length && index != selectedIndex) {
					selectedIndex = index;
					invalidate();
					if (listener != null) {
						listener.onColorSelected(COLORS[index]);
					}
				}
			}
		}
		return true;
	}
}
