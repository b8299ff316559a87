package com.lorridor.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorridor.R;

/**
 * The countdown of a group-buy deal: shows the time left until the deal starts (status 1) or ends
 * (status 2), ticking each second once started, and tells its {@link OnTimingOverListener} when the
 * time runs out. Other statuses show no countdown.
 */
public class TimingTextView extends TextView {

    private static final int STATUS_SOON = 1;
    private static final int STATUS_ON_SALE = 2;

    /**
     * Told once when a started countdown reaches zero.
     */
    public interface OnTimingOverListener {
        void onTimeOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long seconds;
    private long endAt;
    private int status;
    private OnTimingOverListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endAt - SystemClock.elapsedRealtime();
            seconds = Math.max(0, (left + 999) / 1000);
            show();
            if (left > 0) {
                handler.postDelayed(this, Math.min(1000, left));
            } else if (listener != null) {
                listener.onTimeOver();
            }
        }
    };

    public TimingTextView(Context context) {
        super(context);
    }

    public TimingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnTimingOverListener listener) {
        this.listener = listener;
    }

    /**
     * @param countDown seconds left
     */
    public void setTime(long countDown) {
        this.seconds = Math.max(0, countDown);
        show();
    }

    public void setStatus(int status) {
        this.status = status;
        show();
    }

    /**
     * Counts down from the time set; nothing happens when no time is left.
     */
    public void startTiming() {
        handler.removeCallbacks(tick);
        if (seconds <= 0) {
            return;
        }
        endAt = SystemClock.elapsedRealtime() + seconds * 1000;
        handler.postDelayed(tick, 1000);
    }

    public void cancelTimer() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        String time = TimeCountDownView.formatLeft(getContext(), seconds * 1000);
        if (status == STATUS_SOON) {
            setText(getContext().getString(R.string.timing_start_in, time));
        } else if (status == STATUS_ON_SALE) {
            setText(getContext().getString(R.string.timing_end_in, time));
        } else {
            setText("");
        }
    }
}
