/*
 * Small working replacement for the ProgressWheel view library (com.todddavies.components.progressbar),
 * which no registry here serves: the members that this project calls. It draws its rim, its bar
 * for the progress (0 to 360 degrees) or spinning, and its text in the middle.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressWheel extends View {
    private static final int SPIN_BAR_LENGTH = 60;
    private static final int DELAY_MILLIS = 16;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barWidth = 20;
    private int rimWidth = 20;
    private int spinSpeed = 2;
    private int progress;
    private boolean spinning;
    private String text = "";

    /**
     * Only a Context constructor exists, so this view can be built in code but not inflated from a
     * layout, unlike the library's view, which takes an AttributeSet and reads its XML attributes.
     */
    public ProgressWheel(Context context) {
        super(context);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xAADDDDDD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(0xAA000000);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(1);
        contourPaint.setColor(0xAA000000);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarWidth(int width) {
        barWidth = width;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
    }

    public int getRimColor() {
        return rimPaint.getColor();
    }

    public void setRimWidth(int width) {
        rimWidth = width;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSpinSpeed(int speed) {
        spinSpeed = speed;
    }

    public boolean isSpinning() {
        return spinning;
    }

    /** The bar's length in degrees, 0 to 360. */
    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        float inset = Math.max(barWidth, rimWidth) / 2f;
        bounds.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        rimPaint.setStrokeWidth(rimWidth);
        barPaint.setStrokeWidth(barWidth);
        canvas.drawArc(bounds, 360, 360, false, rimPaint);
        canvas.drawArc(bounds, 360, 360, false, contourPaint);
        if (spinning) {
            canvas.drawArc(bounds, progress - 90, SPIN_BAR_LENGTH, false, barPaint);
            progress = (progress + spinSpeed) % 360;
            postInvalidateDelayed(DELAY_MILLIS);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The text is drawn as a single line, whereas the library splits it at newline characters
        // and draws each line.
        canvas.drawText(text, getWidth() / 2f, textY, textPaint);
    }
}
