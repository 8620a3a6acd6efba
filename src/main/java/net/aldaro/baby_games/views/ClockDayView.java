/*
 * Draws a daytime scene over the scaled background: a sun on an arc whose position follows the
 * wall-clock time, and six clouds drifting left to right. refreshRunnable posts itself to redraw
 * continuously. It is started on attach or on becoming visible, and removed on detach or on
 * becoming invisible. The attached flag stops setVisibility from starting it before the view is in
 * a window.
 */
package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Date;
import java.util.Random;

import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class ClockDayView extends SvgDrawableView {
	private SvgDrawable[] clouds;
	private SvgDrawable sun;
	private long startTime;
	private CloudSpec[] cloudSpecs;
	private int dayStart;
	private int dayEnd;
	private boolean attached;
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
			post(refreshRunnable);
		}
	};

	private static class CloudSpec {
		long offset;
		int cloudIndex;
		float yFraction;
		long period;

		private CloudSpec(long offset, int cloudIndex, float yFraction, long period) {
			this.offset = offset;
			this.cloudIndex = cloudIndex;
			this.yFraction = yFraction;
			this.period = period;
		}
	}

	public ClockDayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScaleType(ImageView.ScaleType.CENTER_CROP);
		setImageDrawable(new SvgDrawable(context, "clock/bg_day.svg"));

		clouds = new SvgDrawable[3];
		clouds[0] = new SvgDrawable(context, "clock/cloud1.svg");
		clouds[1] = new SvgDrawable(context, "clock/cloud2.svg");
		clouds[2] = new SvgDrawable(context, "clock/cloud3.svg");
		sun = new SvgDrawable(context, "clock/sun.svg");

		startTime = AnimationUtils.currentAnimationTimeMillis();

		// Each cloud gets a phase offset below 160 s, a random image, a height in the top 30% of
		// the view, and a crossing period of 80–160 s.
		Random r = new Random();
		cloudSpecs = new CloudSpec[6];
		for (int i = 0; i < cloudSpecs.length; i++) {
			cloudSpecs[i] = new CloudSpec(r.nextInt(160000), r.nextInt(clouds.length), 0.3f*r.nextFloat(), 80000 + r.nextInt(80000));
		}
	}

	public void setDaylightRange(int start, int end) {
		this.dayStart = start;
		this.dayEnd = end;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (getVisibility() == VISIBLE) {
			refreshRunnable.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		Date d = new Date();
		// Times are minutes since midnight. p is 0 at dayEnd and 1 at dayStart. With dayEnd 360
		// and dayStart 1200, 13:00 (780) gives 420/840 = 0.5, the top of the arc.
		int currentTime = d.getHours() * 60 + d.getMinutes();

		float p;
		if (dayStart > dayEnd) {
			p = (float) (currentTime - dayEnd) / (dayStart - dayEnd);
		} else {
			// This branch covers a range that wraps past midnight. With dayEnd 1200 and dayStart
			// 360, the span is 600 and 02:00 (120) becomes 1560, giving p = 360/600 = 0.6. Outside
			// the range p leaves 0..1 and the sun drops below the horizon line.
			float span = 24 * 60 - dayEnd + dayStart;
			if (currentTime < dayEnd || currentTime >= 24 * 60) {
				currentTime += 24 * 60;
			}
			p = (currentTime - dayEnd) / span;
		}

		int width = getWidth();
		int height = getHeight();
		int width2 = width / 2;

		// sun
		float horizon = 0.5f * height;

		int w = sun.getIntrinsicWidth();
		int h = sun.getIntrinsicHeight();

		// The sun is a tenth of the width (integer division). The arc keeps its centre between
		// sunSize and width − sunSize horizontally and peaks sunSize below the top.
		float sunSize = width / 10;

		float sx = sunSize / w;
		float sy = sx;

		double angle = Math.PI * (1 - p);

		float x = (float) (width2 + Math.cos(angle) * (width2 - sunSize));
		float y = (float) (horizon - Math.sin(angle) * (horizon - sunSize));

		// The translations centre the scaled drawable on the arc point. restore() pairs with the
		// save() at the start of onDraw.
		canvas.translate(x, y);
		canvas.scale(sx, sy);
		canvas.translate(-w / 2, -h / 2);
		sun.draw(canvas);
		canvas.restore();

		// draw clouds
		float cs = getWidth() / (15.f * clouds[0].getIntrinsicWidth());
		// All three clouds use the scale that makes cloud1 a fifteenth of the view width.
		long now = AnimationUtils.currentAnimationTimeMillis();
		for (CloudSpec spec : cloudSpecs) {
			SvgDrawable cloudDrawable = clouds[spec.cloudIndex];
			float cy = height * spec.yFraction;
			// Only the left edge moves: it sweeps from 0 to width once per period, then jumps
			// back.
			float cx = width * ((float) ((now + startTime + spec.offset) % spec.period) / spec.period);
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(cs, cs);
			cloudDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		int previousVisibility = getVisibility();
		super.setVisibility(visibility);
		// Before attachment only the visibility changes; onAttachedToWindow starts the loop later
		// if the view is visible.
		if (attached) {
			if (previousVisibility != VISIBLE && visibility == VISIBLE) {
				refreshRunnable.run();
			} else if (previousVisibility == VISIBLE && visibility != VISIBLE) {
				removeCallbacks(refreshRunnable);
			}
		}
	}
}
