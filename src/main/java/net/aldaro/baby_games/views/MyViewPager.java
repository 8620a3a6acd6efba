package net.aldaro.baby_games.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pager whose children are its pages, in order. Each page fills the pager and page i is laid out
 * at x = i * width; the current page is shown by scrolling to it. A horizontal swipe turns the
 * page, without animation, while taps still reach the views on the page.
 */
public class MyViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public interface PageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		public void onPageSelected(int position);
		public void onPageScrollStateChanged(int state);
	}

	private int currentItem;
	private PageChangeListener listener;
	private int touchSlop;
	private boolean dragging;
	private float downX;
	private float downY;
	private float dragStartX;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The item is kept between the first and the last page. onPageSelected is only called when the
	 * page changes.
	 */
	public void setCurrentItem(int item) {
		item = clampItem(item);
		if (item != currentItem) {
			currentItem = item;
			scrollToCurrent();
			if (listener != null) {
				listener.onPageSelected(item);
			}
		}
	}

	/**
	 * To be called after the pages were added or removed.
	 */
	public void refreshPages() {
		currentItem = clampItem(currentItem);
		requestLayout();
		scrollToCurrent();
	}

	private int clampItem(int item) {
		return Math.max(0, Math.min(item, getChildCount() - 1));
	}

	private void scrollToCurrent() {
		scrollTo(currentItem * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Every page gets exactly the pager's size, whatever its layout params say.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		if (!dragging) {
			scrollToCurrent();
		}
	}

	/**
	 * Starts a drag once the finger moved past the touch slop, more horizontally than vertically.
	 */
	private boolean checkStartDrag(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			// The page follows the finger from here, so it does not jump by the slop.
			dragStartX = event.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (listener != null) {
				listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					checkStartDrag(event);
				}
				break;
		}
		// Until a drag starts the events go on to the page's views, so taps still work.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN was recorded by onInterceptTouchEvent, which the ViewGroup always calls first.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (dragging || checkStartDrag(event)) {
					dragTo(event.getX());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag ends where it started, on the current page.
				if (dragging) {
					endDrag(event.getActionMasked() == MotionEvent.ACTION_UP ? event.getX() : downX);
				}
				break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	private void dragTo(float x) {
		int width = getWidth();
		if (width == 0 || getChildCount() == 0) {
			return;
		}
		// The scroll stays between the first and the last page.
		int maxScroll = (getChildCount() - 1) * width;
		int scroll = (int) (currentItem * width + dragStartX - x);
		scroll = Math.max(0, Math.min(scroll, maxScroll));
		scrollTo(scroll, 0);

		if (listener != null) {
			int position = scroll / width;
			int offsetPixels = scroll - position * width;
			listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
		}
	}

	/**
	 * A finger moved over a fifth of the width since touch down turns one page in its direction;
	 * a shorter move goes back to the current page.
	 */
	private void endDrag(float x) {
		dragging = false;
		float dx = downX - x;
		int item = currentItem;
		if (dx > getWidth() / 5f) {
			item++;
		} else if (dx < -getWidth() / 5f) {
			item--;
		}
		item = clampItem(item);
		boolean changed = item != currentItem;
		currentItem = item;
		scrollToCurrent();

		if (listener != null) {
			if (changed) {
				listener.onPageSelected(item);
			}
			listener.onPageScrolled(item, 0, 0);
			listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
	}
}
