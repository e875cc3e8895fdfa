/*
 * A TextView that counts down from a configured duration, showing the remaining whole seconds,
 * then switches to a finish text and background and becomes clickable. It is created only through
 * Builder, which copies its settings into the view and then calls init() to build two
 * CountDownTimers from them. An optional delay timer hides the view first and starts the countdown
 * when it finishes. Running flags stop a second start while a timer runs, detaching the view
 * cancels both timers, and the listener hears the countdown's start and finish.
 */
package com.fenvabex.fm.ads.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvabex.utils.LogUtils;

import java.util.Locale;

/**
 * 倒计时按钮。<br>
 * 提供：</p>
 * >可设置倒计时时长（请确保{@code count > interval}）<br>
 * >可设置倒计时文字格式（只支持"%d"）<br>
 * >可设置是否可以在倒计时期间点击<br>
 * >可设置倒计时结束后的文字<br>
 * >可设置倒计时开始/结束后的背景<br>
 * >可设置开始、结束监听<br>
 */
public class CountDownButton extends TextView {

    /**
     * Total countdown duration in milliseconds; init() enables the countdown only when it is at
     * least mInterval.
     */
    private long mCount;//总时间
    /**
     * Delay before the countdown in milliseconds; the Builder leaves it at 0 by default, which
     * disables delayed showing because init() requires at least BASIC_UNIT.
     */
    private long mDelayShowCount;//延迟显示的时间
    private long mInterval;//时间间隔
    /**
     * Passed to String.format with one long argument, the remaining whole seconds.
     */
    private String mCountDownFormat = DEFAULT_COUNT_FORMAT;//倒计时文字格式
    private boolean mClickableInCountdown;//倒计时中是否可点击
    private String mCdFinishText;//倒计时结束文字
    private Drawable mCdStartDrawable;//倒计时开始时的背景
    private Drawable mCdFinishDrawable;//倒计时结束时的背景
    private CountDownTimer mCountDownTimer;//倒计时计时器
    private CountDownTimer mDelayShowCountDownTimer;//延迟计时器
    /**
     * Set before the countdown timer starts and cleared in onFinish or stopCountdown;
     * startCountDown refuses to run while it is true.
     */
    private boolean isCountDownNow;//倒计时是否正在运行
    private boolean isDelayShowCountDownNow;//延迟计时是否正在运行
    private CountDownListener mCountDownListener;//监听回调，监听倒计时开始和结束

    /**
     * Recomputed in init() from mCount and mInterval, so this initial value never survives
     * build().
     */
    private boolean mEnableCountDown = true;//是否启用倒计时
    private boolean mEnableDelayShow = false;//是否启用延迟显示

    /**
     * 缺省的倒计时间隔
     */
    private static final long DEFAULT_INTERVAL = 1000;
    /**
     * 缺省的倒计时(从5到1，默认5秒)
     */
    private static final long DEFAULT_COUNT = 5 * DEFAULT_INTERVAL;
    /**
     * 延迟计时器的计时间隔。
     */
    private static final long BASIC_UNIT = DEFAULT_INTERVAL;
    /**
     * 缺省的倒计时文字格式
     */
    private static final String DEFAULT_COUNT_FORMAT = "%d";

    /**
     * Private so instances come only from Builder.build(), which sets every field before init()
     * runs.
     */
    private CountDownButton(Context context) {
        super(context);
    }

    /**
     * Must run after all fields are set: both timers take mCount, mInterval and mDelayShowCount
     * when constructed, so later field changes do not alter their durations.
     */
    private void init() {
        setTextColor(Color.WHITE); // 设置文字颜色
        setGravity(Gravity.CENTER); // 设置文本居中
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//设置字体加粗
        // The view starts with the finish background; startCountDown swaps in the start
        // background.
        setBackground(mCdFinishDrawable);

        // Equal values pass: count 1000 with interval 1000 enables the countdown, while count 500
        // with interval 1000 disables it and startCountDown then only logs.
        mEnableCountDown = mCount >= mInterval;
        mEnableDelayShow = mDelayShowCount >= BASIC_UNIT;

        mCountDownTimer = new CountDownTimer(mCount, mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Divides by BASIC_UNIT rather than mInterval, so the text is in whole seconds
                // whatever the tick interval; integer division truncates, e.g. 4999 ms left shows
                // 4 with the default format. A fixed locale keeps formatting independent of the
                // device default.
                setText(String.format(Locale.CHINA, mCountDownFormat, millisUntilFinished / BASIC_UNIT));
            }

            @Override
            public void onFinish() {
                isCountDownNow = false;
                // Makes the view clickable again in case mClickableInCountdown disabled clicks at
                // start.
                setClickable(true);
                setText(mCdFinishText);
                setBackground(mCdFinishDrawable);
                if (mCountDownListener != null) {
                    mCountDownListener.onFinish();
                }
            }
        };

        mDelayShowCountDownTimer = new CountDownTimer(mDelayShowCount, BASIC_UNIT) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only logs; the view stays invisible for the whole delay.
                LogUtils.I(String.format(Locale.CHINA, "close button will show after %ds.", millisUntilFinished / BASIC_UNIT));
            }

            @Override
            public void onFinish() {
                // Cleared before startCountDown so the flag is already false when the countdown
                // and its onStart callback run.
                isDelayShowCountDownNow = false;
                startCountDown();
            }
        };
    }

    /**
     * 开启延迟显示计时
     */
    @SuppressWarnings("unused")
    public void startDelayShow() {
        if (isDelayShowCountDownNow) {
            LogUtils.W("start delay show countdown failed. countdownTimer is running.");
            return;
        }
        if (!mEnableDelayShow) {
            LogUtils.E("start delay show countdown failed. please make sured delayShowCount > " + BASIC_UNIT + "L. ");
            return;
        }
        if (mDelayShowCountDownTimer == null) {
            LogUtils.E("start delay show countdown failed. countdownTimer is null. ");
            return;
        }

        // Hides the view for the delay; startCountDown makes it visible again when the delay timer
        // finishes.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }

        isDelayShowCountDownNow = true;
        mDelayShowCountDownTimer.start();
    }

    /**
     * 开启倒计时
     */
    public void startCountDown() {
        if (isCountDownNow) {
            LogUtils.W("start countdown failed. countdownTimer is running.");
            return;
        }
        if (!mEnableCountDown) {
            LogUtils.E("start countdown failed. please make sure count > interval. ");
            return;
        }
        if (mCountDownTimer == null) {
            LogUtils.E("start countdown failed. countdownTimer is null. ");
            return;
        }

        // Set before the timer starts so a repeated call is rejected by the first guard.
        isCountDownNow = true;
        // Clears any finish text until the first onTick writes the remaining seconds.
        setText("");
        setBackground(mCdStartDrawable);
        // Clicks stay enabled during the countdown only when the Builder set clickableInCountdown.
        setClickable(mClickableInCountdown);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        mCountDownTimer.start();
        // onStart fires after the timer has been started.
        if (mCountDownListener != null) {
            mCountDownListener.onStart();
        }
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // Cancelling leaves text, background and clickability in their countdown state and does
        // not call the listener's onFinish; clearing the flag lets startCountDown run again.
        if(mCountDownTimer!=null && isCountDownNow) {
            mCountDownTimer.cancel();
            isCountDownNow = false;
        }
    }

    /**
     * 停止延迟显示计时
     */
    private void stopDelayShow() {
        // If the delay is cancelled before it finishes, the view stays invisible because only
        // startCountDown shows it again.
        if(mDelayShowCountDownTimer!=null && isDelayShowCountDownNow) {
            mDelayShowCountDownTimer.cancel();
            isDelayShowCountDownNow = false;
        }
    }

    /**
     * 倒计时是否正在运行
     */
    public boolean isCountDownNow() {
        return isCountDownNow;
    }

    /**
     * 延迟显示的倒计时是否正在运行
     */
    public boolean isDelayShowCountDownNow() {
        return isDelayShowCountDownNow;
    }

    /**
     * View移除时停止所有计时
     **/
    @Override
    protected void onDetachedFromWindow() {
        // Cancels both timers so their callbacks stop updating the view once it leaves the window.
        super.onDetachedFromWindow();
        stopCountdown();
        stopDelayShow();
    }

    public interface CountDownListener {
        /**
         * 倒计时开始时回调
         */
        void onStart();

        /**
         * 倒计时完成时回调
         */
        void onFinish();
    }

    /**
     * Collects settings; build() copies them into a new view and then calls init(). mCount and
     * mDelayShowCount default to 0, which leaves both the countdown and delayed showing disabled
     * unless set.
     */
    public static class Builder {
        private Context mContext;
        private long mCount;
        private long mDelayShowCount;
        private long mInterval = DEFAULT_INTERVAL;
        private String mCountDownFormat = DEFAULT_COUNT_FORMAT;
        private boolean mClickableInCountdown = false;
        private String mCdFinishText = null;
        private Drawable mCdStartDrawable = null;
        private Drawable mCdFinishDrawable = null;
        private CountDownListener mCountDownListener;//监听回调，监听倒计时开始和结束

        /**
         * 设置上下文
         */
        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * 倒计时总数
         */
        public Builder setCount(long count) {
            this.mCount = count;
            return this;
        }

        /**
         * 倒计时间隔，默认1000毫秒
         */
        public Builder setInterval(long interval) {
            this.mInterval = interval;
            return this;
        }

        /**
         * 倒计时文字格式。目前只支持"%d"格式。
         */
        public Builder setCountDownFormat(String format) {
            this.mCountDownFormat = format;
            return this;
        }

        /**
         * 倒计时期间是否可点击
         */
        public Builder setClickableInCountdown(boolean cl) {
            this.mClickableInCountdown = cl;
            return this;
        }

        /**
         * 倒计时结束文字
         */
        public Builder setCdFinishText(String text) {
            this.mCdFinishText = text;
            return this;
        }

        /**
         * 倒计时开始时的背景
         */
        public Builder setCdStartDrawable(Drawable drawable) {
            this.mCdStartDrawable = drawable;
            return this;
        }

        /**
         * 倒计时结束时的背景
         */
        public Builder setCdFinishDrawable(Drawable drawable) {
            this.mCdFinishDrawable = drawable;
            return this;
        }

        /**
         * 监听倒计时开始和结束
         */
        public Builder setCountDownListener(CountDownListener countDownListener) {
            this.mCountDownListener = countDownListener;
            return this;
        }

        /**
         * 设置延迟时间
         */
        public Builder setDelayShowCount(long count) {
            this.mDelayShowCount = count;
            return this;
        }

        /**
         * Copying must finish before init() because init() derives the enable flags and timer
         * durations from these fields.
         */
        public CountDownButton build() {
            CountDownButton countDownButton = new CountDownButton(mContext);
            countDownButton.mCount = this.mCount;
            countDownButton.mDelayShowCount = this.mDelayShowCount;
            countDownButton.mInterval = this.mInterval;
            countDownButton.mCountDownFormat = this.mCountDownFormat;
            countDownButton.mClickableInCountdown = this.mClickableInCountdown;
            countDownButton.mCdFinishText = this.mCdFinishText;
            countDownButton.mCdStartDrawable = this.mCdStartDrawable;
            countDownButton.mCdFinishDrawable = this.mCdFinishDrawable;
            countDownButton.mCountDownListener = this.mCountDownListener;
            countDownButton.init();
            return countDownButton;
        }
    }
}
