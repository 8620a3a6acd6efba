package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger painting: strokes in the paint colour go onto a bitmap the size of the view, drawn over
 * the view's background.
 */
public class PaintView extends View {
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private Paint paint;
	private boolean modified;
	private float lastX;
	private float lastY;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// Round caps and joins make a single touch a dot and keep segment joints smooth.
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(12 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.BLACK);
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The bitmap itself, not a copy, so it keeps receiving strokes. Null before the view has a size
	 * and no bitmap was set.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * May be called before the view has a size. The bitmap is used as it is when it fits the view
	 * and is mutable; otherwise it is copied at the top left of a new bitmap the size of the view.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapCanvas = null;
		fitBitmap(getWidth(), getHeight());
		invalidate();
	}

	public void clear() {
		if (bitmap != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		// A blank canvas has nothing to save.
		modified = false;
		invalidate();
	}

	private void fitBitmap(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		if (bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h && bitmap.isMutable()) {
			bitmapCanvas = new Canvas(bitmap);
			return;
		}
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		bitmap = newBitmap;
		bitmapCanvas = canvas;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBitmap(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmapCanvas == null) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bitmapCanvas.drawPoint(x, y, paint);
				break;
			case MotionEvent.ACTION_MOVE:
				// Historical points are the ones batched since the last event, drawn in order so
				// fast strokes stay smooth.
				for (int i = 0; i < event.getHistorySize(); i++) {
					float hx = event.getHistoricalX(i);
					float hy = event.getHistoricalY(i);
					bitmapCanvas.drawLine(lastX, lastY, hx, hy, paint);
					lastX = hx;
					lastY = hy;
				}
				bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
				break;
			default:
				return true;
		}
		lastX = x;
		lastY = y;
		modified = true;
		invalidate();
		return true;
	}
}
