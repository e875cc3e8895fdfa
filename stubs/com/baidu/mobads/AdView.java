/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here): a banner of
 * WIDTH_DP x HEIGHT_DP that is ready once it is in a window and shows once it is laid out.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {
    public static final int WIDTH_DP = 320;
    public static final int HEIGHT_DP = 50;
    private AdViewListener listener;
    private boolean shown;

    public AdView(Context context, String adPlaceId) {
        super(context);
        setText("Baidu banner " + adPlaceId);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(AdViewListener adViewListener) {
        listener = adViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAdReady(this);
        }
        if (shown) {
            return;
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!shown && getMeasuredHeight() > 0 && listener != null) {
                    shown = true;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onAdShow(new JSONObject());
                }
            }
        });
    }
}
