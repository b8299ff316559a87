package com.lorridor.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorridor.R;

/**
 * A TextView that counts down to a point in time, showing a prefix text followed by the time left
 * (days, then hh:mm:ss), updated every second. When the time is reached it shows zero and tells its
 * {@link OnTimeCountDownListener}.
 */
public class TimeCountDownView extends TextView {

    /**
     * Told once when the countdown reaches its end time.
     */
    public interface OnTimeCountDownListener {
        void onTimeFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String prefix = "";
    private long endTime;
    private OnTimeCountDownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - System.currentTimeMillis();
            showLeft(left);
            if (left > 0) {
                handler.postDelayed(this, Math.min(1000, left));
            } else if (listener != null) {
                listener.onTimeFinish();
            }
        }
    };

    public TimeCountDownView(Context context) {
        super(context);
    }

    public TimeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts a new countdown (replacing any running one and its listener).
     *
     * @param text    shown in front of the time left
     * @param endTime the end, in milliseconds since the epoch; a past time (e.g. 0) shows zero
     */
    public void setTextAndTotalTime(String text, long endTime) {
        handler.removeCallbacks(tick);
        this.prefix = text == null ? "" : text;
        this.endTime = endTime;
        this.listener = null;
        long left = endTime - System.currentTimeMillis();
        showLeft(left);
        if (left > 0) {
            handler.postDelayed(tick, Math.min(1000, left));
        }
    }

    public void setOnTimeCountDownListener(OnTimeCountDownListener listener) {
        this.listener = listener;
    }

    public void setLeftDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    private void showLeft(long leftMillis) {
        setText(prefix + formatLeft(getContext(), leftMillis));
    }

    /**
     * "hh:mm:ss", or "N天hh:mm:ss" from one day up; negative times count as zero.
     */
    static String formatLeft(Context context, long leftMillis) {
        long seconds = Math.max(0, (leftMillis + 999) / 1000);
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (days > 0) {
            return context.getString(R.string.countdown_days_format, days, hours, minutes, secs);
        }
        return context.getString(R.string.countdown_format, hours, minutes, secs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime > System.currentTimeMillis()) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
