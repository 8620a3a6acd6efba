/*
 * Balloons rise from the bottom of the view, sway as they go, and pop when touched. start() runs a
 * runnable that reposts itself. Each run builds one balloon bitmap on a background task and then,
 * on the UI thread, adds it to a list kept sorted by width. onDraw works out each balloon's
 * position and tilt from elapsed time and stores that transform in the balloon's matrix. It also
 * removes balloons that have left the top or finished popping. onTouchEvent hit-tests against
 * those stored matrices, so a balloon is only hittable once a draw has positioned it.
 */
package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import net.aldaro.baby_games.app.AppUtils;
import net.aldaro.baby_games.views.svg.SvgDrawable;

public class BalloonsView extends View {
	private Random random = new Random();

	public interface OnBalloonPoppedListener {
		public void onBalloonPopped(int imageIndex);
	}

	private ArrayList<Balloon> balloons = new ArrayList<Balloon>();
	private ArrayList<SvgDrawable> balloonImages;

	private class Balloon {
		/**
		 * The image is chosen when the balloon is created, so balloonImages must not be empty:
		 * Random.nextInt(0) throws.
		 */
		private int imageIndex = random.nextInt(balloonImages.size());
		private boolean popped;
		private Bitmap bitmap;
		private long startTime;
		private float xFactor;
		private float duration;
		private Matrix matrix;
		private long poppedTime;

		public Balloon() {
			SvgDrawable drawable = balloonImages.get(imageIndex);
			// The width is a seventh of the view width (integer division) times a random 0.7–2.0.
			// On a 700 px view that gives 70 to 200 px. The height keeps the SVG's aspect ratio.
			int width = (int) (getWidth() / 7 * (0.7f + (1.3f * random.nextFloat())));
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));

			startTime = getTime();
			xFactor = random.nextFloat();
			// This is the time in ms to travel one view height, between 1000 and 10000.
			duration = 10000 * (0.1f + 0.9f * random.nextFloat());
			matrix = new Matrix();
			poppedTime = 0;
		}
	}

	public BalloonsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		String[] files = AppUtils.listAssets(context, "balloons");
		balloonImages = new ArrayList<SvgDrawable>(files.length);
		for (String f : files) {
			balloonImages.add(new SvgDrawable(context, f));
		}
	}

	private Paint paint = new Paint();

	/**
	 * Until the view has a width, no balloon is made and the runnable reposts with zero delay.
	 * After that it waits 500 × (0.3–2.0), so 150 to 1000 ms. invalidate() restarts the onDraw
	 * loop, which stops once the list is empty.
	 */
	private Runnable spawnRunnable = new Runnable() {
		@Override
		public void run() {
			long delay = 0;
			int w = getWidth();
			if (w > 0) {
				new AsyncTask<Void, Void, Balloon>() {
					@Override
					protected Balloon doInBackground(Void... params) {
						return createBalloon();
					}

					protected Balloon createBalloon() {
						return new Balloon();
					}

					@Override
					protected void onPostExecute(Balloon result) {
						addBalloon(result);
					}

					// Ascending width means wider balloons are drawn last, on top, and
					// onTouchEvent's reverse scan meets them first.
					protected void addBalloon(Balloon b) {
						balloons.add(b);
						sortBalloons();
					}
				}.execute(new Void[]{null});

				delay = (long) (500 * (0.3f + 1.7f * random.nextFloat()));
			}

			postDelayed(spawnRunnable, delay);
			invalidate();
		}
	};

	private void sortBalloons() {
		Collections.sort(balloons, new Comparator<Balloon>() {
			@Override
			public int compare(Balloon lhs, Balloon rhs) {
				return compareWidths(lhs, rhs);
			}

			public int compareWidths(Balloon lhs, Balloon rhs) {
				int w1 = lhs.bitmap.getWidth();
				int w2 = rhs.bitmap.getWidth();
				if (w1 < w2) {
					return -1;
				} else if (w1 > w2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	private long getTime() {
		return AnimationUtils.currentAnimationTimeMillis();
	}

	public void start() {
		spawnRunnable.run();
	}

	public void stop() {
		removeCallbacks(spawnRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long currentTime = getTime();
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < balloons.size(); i++) {
			Balloon balloon = balloons.get(i);
			Bitmap balloonImage = balloon.bitmap;

			int bh = balloonImage.getHeight();
			int bw = balloonImage.getWidth();

			// compute time offset and position
			float timeFactor = (currentTime - balloon.startTime) / balloon.duration;
			// timeFactor is 0 at spawn and 1 after duration, which is when the bitmap's top
			// reaches the view's top. The swing makes two full cycles over that time.
			double swingAngle = 4 * Math.PI * timeFactor;

			// The base x spreads balloons over the width minus the bitmap width, and the sway is
			// ±half the bitmap width. With width 700, bw 100 and xFactor 0.5, x moves between 250
			// and 350.
			float dx = (float) (balloon.xFactor * (width - bw) + bw * 0.5f * Math.sin(swingAngle));
			float dy = height - timeFactor * height;

			// The tilt is ±15°, following cos of the swing. It is pre-applied so it rotates the
			// bitmap about its bottom centre before the translation.
			float r = (float) (15 * Math.sin(swingAngle + Math.PI / 2));
			Matrix m = balloon.matrix;
			m.reset();
			m.preTranslate(dx, dy);
			m.preRotate(r, bw / 2, bh);

			Paint balloonPaint = null;
			boolean balloonPopped = false;
			// A nonzero poppedTime starts a 150 ms pop. Scale grows from 1 to 3 about the bitmap
			// centre while alpha falls from 255 to 0. After that the balloon is flagged for
			// removal. The shared paint is only used for popping balloons.
			if (balloon.poppedTime != 0) {
				long elapsedPopTime = currentTime - balloon.poppedTime;
				if (elapsedPopTime > 150) {
					elapsedPopTime = 150;
					balloonPopped = true;
				}

				float poppedFactor = elapsedPopTime / 150f;
				float s = 1 + poppedFactor * 2;
				m.preScale(s, s, bw / 2, bh / 2);

				paint.setAlpha((int) (255 * (1 - poppedFactor)));
				balloonPaint = paint;
			}

			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.concat(m);
			canvas.drawBitmap(balloonImage, 0, 0, balloonPaint);
			canvas.restore();

			// dy < -bh means the whole bitmap is above the top edge.
			if (dy < -bh || balloonPopped) {
				balloon.popped = true;
			}
		}

		// remove balloons that are out of screen or popped
		for (int i = balloons.size() - 1; i >= 0; i--) {
			// Removing from the end keeps the remaining indices valid.
			if (balloons.get(i).popped) {
				balloons.remove(i);
			}
		}

		// Redrawing continues only while balloons exist; spawnRunnable's invalidate() starts it
		// again.
		if (balloons.size() > 0) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is hit-tested, but returning true for every action keeps the gesture
		// coming to this view.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}

		RectF destArea = new RectF();
		for (int i = balloons.size() - 1; i >= 0; i--) {
			Balloon balloon = balloons.get(i);
			if (balloon.poppedTime == 0) {
				Bitmap balloonImage = balloon.bitmap;
				// mapRect gives the axis-aligned bounds of the rotated and scaled bitmap, which is
				// only a coarse first test.
				destArea.set(0, 0, balloonImage.getWidth(), balloonImage.getHeight());
				balloon.matrix.mapRect(destArea);

				float x = event.getX();
				float y = event.getY();
				if (destArea.contains(x, y)) {
					// The balloon is redrawn into a bitmap the size of those bounds, shifted so
					// the bounds' corner is at 0,0. The touch pixel can then be checked: a pixel
					// of exactly 0 (fully transparent) does not pop. The px/py bound check covers
					// the int truncation of the bitmap size.
					Bitmap b = Bitmap.createBitmap((int) destArea.width(), (int) destArea.height(), Bitmap.Config.ARGB_8888);
					Matrix m2 = new Matrix(balloon.matrix);
					m2.postTranslate(-destArea.left, -destArea.top);
					Canvas c = new Canvas(b);
					c.concat(m2);
					c.drawBitmap(balloon.bitmap, 0, 0, null);

					int px = (int) (x - destArea.left);
					int py = (int) (y - destArea.top);

					if (px < b.getWidth() && py < b.getHeight() && b.getPixel(px, py) != 0) {
						// A nonzero poppedTime excludes the balloon from later hit tests, and
						// break limits each touch to one pop.
						balloon.poppedTime = getTime();

						if (listener != null) {
							listener.onBalloonPopped(balloon.imageIndex);
						}

						// FLAG_IGNORE_GLOBAL_SETTING vibrates even when haptic feedback is turned
						// off system-wide.
						performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

						break;
					}
				}
			}
		}

		return true;
	}

	private OnBalloonPoppedListener listener;

	public void setListener(OnBalloonPoppedListener listener) {
		this.listener = listener;
	}
}
