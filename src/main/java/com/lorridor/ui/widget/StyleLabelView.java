/*
 * Places a text label beside a DotView at a point in its parent. setDirectionAndText chooses the
 * left text, the right text or the dot alone, caps the text width from the screen width and stores
 * the point. onMeasure then turns that point into the inner LinearLayout's left and top margins,
 * using measured sizes. Clicks go to the inner label, and index is only kept for callers.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.utils.ScreenUtils;

public class StyleLabelView extends FrameLayout {

    /**
     * Direction codes are compared with equals, so callers must pass these exact strings; any
     * other value, null included, falls into the dot-only case.
     */
    public static final String STYLE_DIRECTION_LEFT = "1";
    public static final String STYLE_DIRECTION_RIGHT = "0";
    public static final String STYLE_DIRECTION_NONE = "-1";
    private LinearLayout llStyleLabel;
    private TextView tvLeftText;
    private TextView tvRightText;
    private DotView ivDot;
    private String direction;
    private int locationX;
    private int locationY;
    /**
     * Read once as the view is built; a field initialiser runs after the FrameLayout constructor,
     * so getContext() is already set here.
     */
    private int sWidth = ScreenUtils.instance(getContext()).getScreenWidth();
    private int index;

    public StyleLabelView(Context context) {
        this(context, null);
    }

    public StyleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both texts start hidden, so only the dot shows until setDirectionAndText runs.
        LayoutInflater.from(context).inflate(R.layout.style_label, this);
        llStyleLabel = (LinearLayout) findViewById(R.id.ll_style_label);
        tvLeftText = (TextView) findViewById(R.id.tv_style_left_label);
        tvLeftText.setVisibility(GONE);
        tvRightText = (TextView) findViewById(R.id.tv_style_right_label);
        tvRightText.setVisibility(GONE);
        ivDot = (DotView) findViewById(R.id.iv_style_dot);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (locationX < 0 || locationY < 0) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) llStyleLabel.getLayoutParams();
        // Margins are computed after super.onMeasure because they need measured sizes, and nothing
        // is set while direction is still null. The left case runs only while leftMargin is 0, so
        // it is set once. Example: x=500, label 200 wide and dot 20 wide give 500-(200-10)=310,
        // which puts the label's right edge at 510, half a dot past x.
        if (STYLE_DIRECTION_LEFT.equals(direction) && lp.leftMargin == 0) {
            lp.leftMargin = locationX - (llStyleLabel.getMeasuredWidth() - ivDot.getMeasuredWidth() / 2);
            lp.topMargin = locationY - (llStyleLabel.getMeasuredHeight() - ivDot.getMeasuredHeight() / 2);
        } else if (STYLE_DIRECTION_RIGHT.equals(direction) || STYLE_DIRECTION_NONE.equals(direction)) {
            lp.leftMargin = locationX - ivDot.getMeasuredWidth() / 2;
            lp.topMargin = locationY - (llStyleLabel.getMeasuredHeight() - ivDot.getMeasuredHeight() / 2);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Empty text still shows the chosen side but keeps its old text and width cap. Right cap
     * example: screen 1080, x 700 and space_50px of 50 give 330. The side that is not chosen keeps
     * its current visibility.
     */
    public void setDirectionAndText(String direc, String text, int x, int y) {
        if (STYLE_DIRECTION_RIGHT.equals(direc)) {
            tvRightText.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                int calcWidth = sWidth - x - getContext().getResources().getDimensionPixelSize(R.dimen.space_50px);
                tvRightText.setMaxWidth(calcWidth);
                tvRightText.setText(text);
            }
            direction = direc;
        } else if (STYLE_DIRECTION_LEFT.equals(direc)) {
            tvLeftText.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                int calcWidth = Math.min(x - getContext().getResources().getDimensionPixelSize(R.dimen.space_20px),
                        sWidth - getContext().getResources().getDimensionPixelSize(R.dimen.space_50px));
                tvLeftText.setMaxWidth(calcWidth);
                tvLeftText.setText(text);
            }
            direction = direc;
        } else {
            tvRightText.setVisibility(GONE);
            tvLeftText.setVisibility(GONE);
            direction = STYLE_DIRECTION_NONE;
            //just dot
        }
        locationX = x;
        locationY = y;
        invalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        llStyleLabel.setOnClickListener(l);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
