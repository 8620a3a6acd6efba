/*
 * A ScrollView that hands touches straight to its children, with the y coordinate shifted by the
 * scroll offset. The child that accepts ACTION_DOWN is remembered in touchedChild, and the rest of
 * that gesture goes to it alone. Downs no child accepts, and gestures with no remembered child,
 * fall through to normal ScrollView handling, including scrolling.
 */
package net.aldaro.baby_games.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MarginScrollView extends ScrollView {
	private View touchedChild;

	public MarginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// forward touch events to children even if they do not fill the visible scrollview width
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchedChild = null;

			// Only downs strictly between the left and right padding are offered to children.
			if (x > getPaddingLeft() && x < getWidth() - getPaddingRight()) {
				// Adding getScrollY() converts the y coordinate to content coordinates; x is
				// passed unchanged.
				MotionEvent errorCorrectedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
						event.getAction(), x, event.getY() + getScrollY(), event.getMetaState());

				// Children are tried from the last one, which is drawn topmost, and the first that
				// accepts wins.
				for (int i = getChildCount() - 1; i >= 0; i--) {
					View c = getChildAt(i);
					if (c.dispatchTouchEvent(errorCorrectedEvent)) {
						touchedChild = c;
						return true;
					}
				}
			}
			return super.dispatchTouchEvent(event);
		} else {
			// Follow-up events skip ScrollView's own handling while a child holds the gesture, so
			// it does not scroll.
			if (touchedChild != null) {
				MotionEvent errorCorrectedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
						event.getAction(), x, event.getY() + getScrollY(), event.getMetaState());
				return touchedChild.dispatchTouchEvent(errorCorrectedEvent);
			} else {
				return super.dispatchTouchEvent(event);
			}
		}
	}
}
