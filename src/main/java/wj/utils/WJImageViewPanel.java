/*
 * Each touch event updates the view's own translation and scale; lastX/lastY and lastDistance
 * carry the previous pointer state from one event to the next.
 */
package wj.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

// Holds a picture; when enabled one finger moves it and two fingers scale it.
public class WJImageViewPanel extends ImageView {
	private float lastX, lastY, lastDistance;

	public WJImageViewPanel(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view itself moves, which would shift
				// view-relative coordinates.
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastDistance = distance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the finger that stays moves the picture from where it is next
				lastX = Float.NaN;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					float distance = distance(event);
					if (lastDistance > 0) {
						// Scale changes by the ratio of finger distances: going from 100 to 150
						// pixels apart turns scale 1.0 into 1.5. The lastDistance check avoids
						// dividing by zero.
						float scale = getScaleX() * distance / lastDistance;
						setScaleX(scale);
						setScaleY(scale);
					}
					lastDistance = distance;
				} else if (!Float.isNaN(lastX)) {
					setTranslationX(getTranslationX() + event.getRawX() - lastX);
					setTranslationY(getTranslationY() + event.getRawY() - lastY);
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
