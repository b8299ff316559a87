package cn.dalvavex.infiniteindicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lorridor.R;

import java.util.ArrayList;
import java.util.List;

import cn.dalvavex.infiniteindicator.indicator.CircleIndicator;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;

/**
 * Image carousel: a ViewPager of slides with a row of dots over its bottom edge. Slides are
 * collected with addSlider/addSliders and shown on notifyDataChange. When infinite, swiping past
 * the last slide comes back to the first; auto scroll moves to the next slide at a fixed interval
 * and can pause while the carousel is touched.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    /** How many times the slides are repeated in an endless carousel. */
    private static final int LOOP = 200;

    private static final int DEFAULT_INTERVAL = 2500;

    /** With this border mode, a drag past the first or last slide goes to the parent. */
    private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private final ViewPager viewPager;

    private final CircleIndicator indicator;

    private final List<BaseSliderView> pendingSliders = new ArrayList<>();

    private final SliderAdapter adapter = new SliderAdapter();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean infinite;

    private boolean autoScroll;

    private int interval = DEFAULT_INTERVAL;

    private boolean stopScrollWhenTouch = true;

    private boolean onTouch;

    private int slideBorderMode;

    private float downX;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= count) {
                    next = infinite ? adapter.middle() : 0;
                    viewPager.setCurrentItem(next, false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
            }
            scheduleNext();
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_infinite_indicator, this, true);
        viewPager = (ViewPager) findViewById(R.id.infinite_view_pager);
        indicator = (CircleIndicator) findViewById(R.id.default_center_bottom_indicator);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    public void addSlider(BaseSliderView slider) {
        pendingSliders.add(slider);
    }

    public void addSliders(List<? extends BaseSliderView> sliders) {
        pendingSliders.addAll(sliders);
    }

    public void removeAllSliders() {
        pendingSliders.clear();
    }

    /**
     * Whether swiping past the last slide comes back to the first.
     */
    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns auto scroll on or off; off stops it at once.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (!autoScroll) {
            handler.removeCallbacks(scrollTask);
        }
    }

    public void startAutoScroll() {
        startAutoScroll(interval);
    }

    /**
     * Moves to the next slide every intervalMillis until auto scroll is turned off.
     */
    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        scheduleNext();
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * True while a finger is down on the carousel.
     */
    public boolean isOnTouch() {
        return onTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * Places the dots at the bottom centre or the bottom right.
     */
    public void setIndicatorPosition(IndicatorPosition position) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (position == IndicatorPosition.Right_Bottom) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        indicator.setLayoutParams(lp);
    }

    /**
     * Shows the slides added since the last call and starts from the first one. The dots are
     * hidden when there is only one slide.
     */
    public void notifyDataChange() {
        adapter.setSliders(pendingSliders);
        indicator.setRealCount(adapter.realCount());
        indicator.setVisibility(adapter.realCount() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setCurrentItem(infinite ? adapter.middle() : 0, false);
    }

    private void scheduleNext() {
        handler.removeCallbacks(scrollTask);
        if (autoScroll && !(onTouch && stopScrollWhenTouch)) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouch = true;
                downX = ev.getX();
                if (stopScrollWhenTouch) {
                    handler.removeCallbacks(scrollTask);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && !infinite) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        float dx = ev.getX() - downX;
                        int item = viewPager.getCurrentItem();
                        boolean atBorder = (item == 0 && dx > 0) || (item == adapter.getCount() - 1 && dx < 0);
                        parent.requestDisallowInterceptTouchEvent(!atBorder);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouch = false;
                scheduleNext();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    public enum IndicatorPosition {
        Center_Bottom,
        Right_Bottom
    }

    /**
     * Pages of the carousel; an endless carousel repeats the slides LOOP times.
     */
    private class SliderAdapter extends PagerAdapter {

        private final List<BaseSliderView> sliders = new ArrayList<>();

        void setSliders(List<BaseSliderView> list) {
            sliders.clear();
            sliders.addAll(list);
            notifyDataSetChanged();
        }

        int realCount() {
            return sliders.size();
        }

        /** A page in the middle of an endless carousel that shows the first slide. */
        int middle() {
            int n = realCount();
            return n > 1 ? n * (LOOP / 2) : 0;
        }

        @Override
        public int getCount() {
            int n = realCount();
            return infinite && n > 1 ? n * LOOP : n;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = sliders.get(position % realCount()).getView();
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
