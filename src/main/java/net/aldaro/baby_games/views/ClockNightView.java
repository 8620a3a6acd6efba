/*
 * Draws a night scene over the scaled background: a moon on an arc whose position follows the
 * wall-clock time, 30 twinkling stars, and a "Zzz" label that rises and fades every 5 s. Star
 * positions and text size are regenerated in onSizeChanged, so no stars are drawn before the first
 * size change. refreshRunnable reposts itself to redraw continuously while the view is attached
 * and visible, started and stopped by attach, detach and setVisibility.
 */
package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Date;
import java.util.Random;

import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public class ClockNightView extends SvgDrawableView {
	private SvgDrawable moon;
	private Paint textPaint;
	private Paint starPaint;
	private long startTime;
	private Star[] stars;
	private int nightStart;
	private int nightEnd;
	private boolean attached;
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
			post(refreshRunnable);
		}
	};

	private static class Star {
		int x;
		int y;
		float size;
		float phase;
	}

	public ClockNightView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setImageDrawable(new SvgDrawable(context, "clock/bg_night.svg"));
		setScaleType(ImageView.ScaleType.CENTER_CROP);

		moon = new SvgDrawable(context, "clock/moon.svg");

		starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		starPaint.setColor(0xffffffff);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xffffffff);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		startTime = AnimationUtils.currentAnimationTimeMillis();
	}

	public void setNightRange(int start, int end) {
		this.nightStart = start;
		this.nightEnd = end;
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
		// Times are minutes since midnight. p runs from 0 at nightStart to 1 at nightEnd. With
		// nightStart 1200 and nightEnd 360 the wrap branch applies: the span is 600, and 01:00
		// (60) becomes 1500, giving p = 0.5, the top of the arc.
		int currentTime = d.getHours() * 60 + d.getMinutes();

		float p;
		if (nightStart < nightEnd) {
			p = (float) (currentTime - nightStart) / (nightEnd - nightStart);
		} else {
			float span = 24 * 60 - nightStart + nightEnd;
			if (currentTime < nightStart || currentTime >= 24 * 60) {
				currentTime += 24 * 60;
			}
			p = (currentTime - nightStart) / span;
		}

		int width = getWidth();
		int height = getHeight();
		int width2 = width / 2;

		// moon
		float horizon = 0.66f * height;
		// The moon's horizon sits at 66% of the height, the same band the stars are placed in. The
		// moon is a tenth of the width and is centred on the arc point.
		int w = moon.getIntrinsicWidth();
		int h = moon.getIntrinsicHeight();
		float moonSize = width / 10.0f;

		float sx = moonSize / w;
		float sy = sx;

		double angle = Math.PI * (1 - p);

		float x = (float) (width2 + Math.cos(angle) * (width2 - moonSize));
		float y = (float) (horizon - Math.sin(angle) * (horizon - moonSize));

		canvas.translate(x, y);
		canvas.scale(sx, sy);
		canvas.translate(-w / 2, -h / 2);
		moon.draw(canvas);
		// This restores the save() made at the start of onDraw, so the stars and text below are
		// drawn untransformed.
		canvas.restore();

		// stars
		long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
		// stars stays null until the first onSizeChanged.
		if (stars != null) {
			for (Star st : stars) {
				float cx = st.x;
				float cy = st.y;
				float sz1 = st.size * width / 300;
				float sz2 = st.size * width / 150;
				// Each star's angle runs 0..π every 4 s, offset by its phase, so alpha rises from
				// 0 to 255 and back. The long arms are size × width / 150, and the diagonals are
				// half that. At width 600 and size 1 that is 4 px and 2 px.
				double s = (elapsedTime + 4000f * st.phase) % 4000f * Math.PI / 4000;
				int a = (int) (255 * Math.sin(s));
				starPaint.setAlpha(a);
				canvas.drawLine(cx - sz2, cy, cx + sz2, cy, starPaint);
				canvas.drawLine(cx, cy - sz2, cx, cy + sz2, starPaint);
				canvas.drawLine(cx - sz1, cy - sz1, cx + sz1, cy + sz1, starPaint);
				canvas.drawLine(cx + sz1, cy - sz1, cx - sz1, cy + sz1, starPaint);
			}
		}

		// text animation
		float duration = 5000f;
		// animationP goes 0→1 every 5 s. Over that time the text fades out, sways ±width/40 twice,
		// and rises from the horizon by half the view height.
		float animationP = ((elapsedTime + duration) % duration) / duration;
		textPaint.setAlpha((int) (255 * (1 - animationP)));
		float ox = (float) (width / 40.0f * Math.sin(4 * Math.PI * animationP));
		canvas.drawText("Zzz", width2 + ox, horizon - animationP * height * 0.5f, textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		Random r = new Random();
		stars = new Star[30];
		for (int i = 0; i < stars.length; i++) {
			Star star = new Star();
			// nextInt needs a positive bound, so this relies on w and 66% of h being at least 1.
			star.x = r.nextInt(w);
			star.y = r.nextInt((int) (h * 0.66f));
			star.size = 0.5f + 0.5f * r.nextFloat();
			star.phase = r.nextFloat();
			stars[i] = star;
		}
		// The text size tracks the width: a thirtieth of it.
		textPaint.setTextSize(w / 30f);
	}

	@Override
	public void setVisibility(int visibility) {
		int previousVisibility = getVisibility();
		super.setVisibility(visibility);
		if (attached) {
			if (previousVisibility != VISIBLE && visibility == VISIBLE) {
				refreshRunnable.run();
			} else if (previousVisibility == VISIBLE && visibility != VISIBLE) {
				removeCallbacks(refreshRunnable);
			}
		}
	}
}
