package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.utils.FrescoUtils;

/**
 * One slide of an InfiniteIndicatorLayout: an image loaded from a url, a tap listener and its
 * position in the carousel. Subclasses build the slide's view in getView and finish it with
 * bindEventAndShow.
 */
public abstract class BaseSliderView {

    protected Context mContext;

    /** Height of the image divided by its width, 0 while unknown. */
    protected float ratio;

    private String url;

    private ScaleType scaleType;

    private int position;

    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the url of the image the slide shows.
     */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    /**
     * Records the image size so that the slide height can follow its ratio.
     */
    public void setImageRatio(int width, int height) {
        ratio = width > 0 ? height * 1.0f / width : 0;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    /**
     * Makes a tap on the slide reach the click listener and loads the image into target.
     */
    protected void bindEventAndShow(View v, SimpleDraweeView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (target != null) {
            FrescoUtils.loadSimpleDraweeView(url, target);
        }
    }

    /**
     * Builds a new view for this slide; called each time the carousel shows it.
     */
    public abstract View getView();

    /**
     * How the image fits the slide. None leaves the scaling of the slide's layout.
     */
    public enum ScaleType {
        None
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
