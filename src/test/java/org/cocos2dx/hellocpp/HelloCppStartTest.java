/*
 * Checks what setup builds and how pause and resume reach WJUtils. The content view's first child
 * is a FrameLayout holding the Cocos2dxGLSurfaceView at index 0 and an AbsoluteLayout at index 1,
 * which is the one getLayout returns. WJUtils' instance is the Baidu MSSP kind, with this activity
 * stored as activityObj. Pausing the controller sets the app-paused flag, and resuming clears it.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wj.utils.WJUtils;
import wj.utils.WJUtilsBaiduMSSP;

@RunWith(RobolectricTestRunner.class)
public class HelloCppStartTest {
    @Test
    public void startsInItsFrameAndForwardsTheLifeCycle() {
        ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class).setup();
        HelloCpp activity = controller.get();

        FrameLayout frame = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame.getChildAt(1) instanceof AbsoluteLayout);
        assertTrue(WJUtils.getInstance() instanceof WJUtilsBaiduMSSP);
        assertSame(activity, WJUtils.activityObj);
        assertSame(frame.getChildAt(1), activity.getLayout());

        controller.pause();
        assertTrue(WJUtils.getInstance().isAppPaused());
        controller.resume();
        assertEquals(false, WJUtils.getInstance().isAppPaused());
    }
}
