/*
 * Draws links between equal-height rows: each one is a line from a row's centre on the left edge
 * to a row's centre on the right edge. reset(n) must come first. It sizes the arrays and the row
 * grid for n links. Each addLink then appends a pair and redraws, and more than n calls overflow
 * the arrays. Lines and end dots are drawn in white over wider black copies, which gives them an
 * outline.
 */
package net.aldaro.baby_games.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.aldaro.baby_games.R;

public class LinkView extends View {
	private int[] startIndices;
	private int[] endIndices;
	private int linkCount;
	private int addedCount;
	private Paint paint;
	private float strokeWidth;

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.shadows_link_width);
	}

	public void reset(int linkCount) {
		this.linkCount = linkCount;
		addedCount = 0;
		startIndices = new int[linkCount];
		endIndices = new int[linkCount];
		invalidate();
	}

	public void addLink(int start, int end) {
		startIndices[addedCount] = start;
		endIndices[addedCount] = end;
		addedCount += 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before reset, or after reset(0), nothing is drawn, which also avoids dividing by zero
		// below.
		if (linkCount == 0) {
			return;
		}

		int w = getWidth();
		int h = getHeight();

		// Row i is centred at cellHeight2 + i × cellHeight. With h 400 and 4 links, rows are 100
		// px tall with centres at 50, 150, 250 and 350.
		int cellHeight = h / linkCount;
		int cellHeight2 = h / (2 * linkCount);
		for (int i = 0; i < addedCount; i++) {
			int startPosition = startIndices[i];
			int endPosition = endIndices[i];

			float startY = cellHeight2 + startPosition * cellHeight;
			float endY = cellHeight2 + endPosition * cellHeight;

			// The black pass at double stroke width, followed by the white one, leaves a black
			// edge of half the stroke width on each side.
			paint.setColor(0xff000000);
			paint.setStrokeWidth(2 * strokeWidth);
			canvas.drawLine(0, startY, w, endY, paint);

			paint.setColor(0xffffffff);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawLine(0, startY, w, endY, paint);

			paint.setColor(0xff000000);
			// Dots use the same layering: a black radius of 3× the stroke under a white radius of
			// 2×.
			canvas.drawCircle(0, startY, strokeWidth * 3, paint);
			canvas.drawCircle(w, endY, strokeWidth * 3, paint);

			paint.setColor(0xffffffff);
			canvas.drawCircle(0, startY, strokeWidth * 2, paint);
			canvas.drawCircle(w, endY, strokeWidth * 2, paint);
		}
	}
}
