/*
 * Clamps a point's longer side to 1.77 times its shorter side, but only on displays whose real
 * pixel size is at least 1.8 times as long as wide; on any other display the point is left
 * unchanged.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeConvertUtils {

	private static final float RATIO = 1.77F;

	public static void convert(Context context, Point p) {
		if (!isAllScreenDevice(context)) {
			return;
		}
		// The orientation decides which side shrinks: for 2340x1080, x becomes (int)(1080 * 1.77)
		// = 1911, truncated toward zero.
		if (p.x > p.y) {
			p.x = (int) (p.y * RATIO);
		} else {
			p.y = (int) (p.x * RATIO);
		}

	}

    // ---------------------------------------------------------------------------
	// True when the display's long-to-short side ratio is at least 1.8
	// ---------------------------------------------------------------------------
	private static boolean isAllScreenDevice(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display d = windowManager.getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);
			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;
			// Dividing the longer real side by the shorter keeps the ratio independent of
			// orientation and at least 1.
			float ratio = realWidth > realHeight ? realWidth / (float) realHeight : realHeight / (float) realWidth;
			Log.d("utils","ratio is "+ratio);
			return ratio >= 1.8F;
		}
		return false;
	}
}
