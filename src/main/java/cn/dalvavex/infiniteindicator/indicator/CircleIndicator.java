/*
 * Draws one dot per distinct page of a bound ViewPager and keeps the filled dot in step with the
 * pager's current page. setViewPager attaches a page listener and an adapter-change listener, and
 * observe keeps one DataSetObserver registered on whichever adapter the pager holds, so page count
 * changes trigger a new measure and draw. count() prefers a realCount set from outside and falls
 * back to the adapter's count. onDraw reduces the raw pager position modulo that count, so a pager
 * that repeats its pages still lights one of the real dots.
 */
package cn.dalvavex.infiniteindicator.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorridor.R;

/**
 * Row of dots under a ViewPager, one per page, with the current page's dot filled in the
 * highlight colour. It follows page swipes and page count changes of the bound pager. When the
 * pager repeats its pages (an endless carousel), the real page count is given with setRealCount
 * and positions are taken modulo it.
 */
public class CircleIndicator extends View {

    /**
     * Fill for every dot except the current one.
     */
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Outline drawn over every dot after its fill, one pixel wide.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radius and gap come from dimension resources in pixels; onMeasure and onDraw both use them,
     * so the measured width and the drawn row agree.
     */
    private final float radius;

    private final float gap;

    private ViewPager viewPager;

    private PagerAdapter observedAdapter;

    /**
     * 0 means no real count was given and the adapter's count is used.
     */
    private int realCount;

    /**
     * Raw pager position, which may be larger than the dot count in a repeating pager; it is only
     * reduced when drawing.
     */
    private int current;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The width depends on the page count, so a count change needs a new layout and not
            // just a redraw.
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The raw position is stored; onDraw maps it to a dot.
            current = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Moves the observer to the new adapter so changes in the old one no longer redraw
            // these dots.
            observe(newAdapter);
            current = pager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(ContextCompat.getColor(context, R.color.indicator_dot_normal));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.indicator_dot_selected));
        strokePaint.setColor(ContextCompat.getColor(context, R.color.indicator_dot_stroke));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        radius = getResources().getDimension(R.dimen.circle_indicator_radius);
        gap = getResources().getDimension(R.dimen.circle_indicator_gap);
    }

    /**
     * Binds the dots to the pager's pages.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page swipes stop moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            pager.addOnAdapterChangeListener(adapterListener);
            observe(pager.getAdapter());
            current = pager.getCurrentItem();
        } else {
            // Unregisters the observer from the previous pager's adapter.
            observe(null);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Binds the dots to the pager's pages and shows the given page as the current one.
     */
    public void setViewPager(ViewPager pager, int initialPosition) {
        setViewPager(pager);
        setCurrentItem(initialPosition);
    }

    /**
     * Number of distinct pages when the pager repeats them; 0 uses the adapter's count.
     */
    public void setRealCount(int realCount) {
        // For example, 3 slides repeated 200 times give the pager 600 pages, and a real count of 3
        // keeps the row at 3 dots.
        this.realCount = realCount;
        requestLayout();
        invalidate();
    }

    /**
     * Moves the bound pager to the page and fills its dot.
     */
    public void setCurrentItem(int item) {
        current = item;
        if (viewPager != null) {
            // The pager's own page-selected callback then sets current to the same value again.
            viewPager.setCurrentItem(item);
        }
        invalidate();
    }

    private void observe(PagerAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * The count of dots: realCount when above 0, else the bound adapter's page count, else 0 when
     * nothing is bound.
     */
    private int count() {
        if (realCount > 0) {
            return realCount;
        }
        if (viewPager != null && viewPager.getAdapter() != null) {
            return viewPager.getAdapter().getCount();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // With 3 dots, radius 4 and gap 6 the row is 3*8 + 2*6 = 36 pixels plus 2 for the outline,
        // plus padding; Math.max keeps the gap term at 0 when there are no pages.
        int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 2);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        // resolveSize keeps the wanted size within an exact or at-most limit from the parent.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        // No pages, no dots; this also avoids the modulo by zero below.
        if (count <= 0) {
            return;
        }
        // The double modulo keeps the index in 0..count-1 even for negative positions: current 7
        // with count 3 gives 1, current -1 gives 2.
        int selected = ((current % count) + count) % count;
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the row over the whole view width; the first dot's centre sits one radius in
        // from the row's left edge.
        float x = (getWidth() - total) / 2 + radius;
        // Vertical centre of the area inside the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == selected ? selectedPaint : normalPaint);
            canvas.drawCircle(x, y, radius, strokePaint);
            x += 2 * radius + gap;
        }
    }
}
