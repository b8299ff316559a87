/*
 * Slide that inflates a layout, finds the SimpleDraweeView with id slider_image in it, and hands
 * both to bindEventAndShow for the tap listener and the image load. The banner given to setInfo is
 * only stored and returned.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.BannerInfo;

/**
 * Slide showing one banner picture filling the slide; it can carry the banner it stands for.
 */
public class DefaultSliderView extends BaseSliderView {

    private BannerInfo info;

    public DefaultSliderView(Context context) {
        super(context);
    }

    public void setInfo(BannerInfo info) {
        this.info = info;
    }

    public BannerInfo getInfo() {
        return info;
    }

    /**
     * Subclasses override this to use another layout; getView looks up slider_image in whatever
     * layout this returns.
     */
    protected int getLayoutResId() {
        return R.layout.render_type_default;
    }

    @Override
    public View getView() {
        // Inflated with no parent, so each call builds a fresh detached view.
        View v = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        SimpleDraweeView target = (SimpleDraweeView) v.findViewById(R.id.slider_image);
        bindEventAndShow(v, target);
        return v;
    }
}
