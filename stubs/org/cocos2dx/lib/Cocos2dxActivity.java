/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is a host program and is not
 * part of this project). It only lays out what the game's Java side relies on: a frame layout
 * holding the GL view that the subclass makes in onCreateView().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the cocos2d-x class, this loads no native library and starts no engine.
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        ScreenSizeConvertUtils.convert(this, size);
        mFrameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(size.x, size.y));
        setContentView(mFrameLayout);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
