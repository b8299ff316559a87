/*
 * Wraps one styled image as a slider page. The constructor loads the image URL and keeps the
 * image's pixel size and aspect ratio. getView then inflates the page, sizes the image to the
 * screen width and overlays a StyleLabelView for each label, scaling each label's coordinates from
 * image pixels to on-screen pixels. Label taps go to the listener set with
 * setOnMarkItemClickListener, which is read at tap time, so it may be set before or after getView.
 */
package cn.dalvavex.infiniteindicator.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleLabelInfo;
import com.lorridor.ui.widget.StyleLabelView;
import com.lorridor.utils.ScreenUtils;

import java.util.List;

public class StyleSliderView extends BaseSliderView
{

    private final String TAG = "StyleSliderView";

    private OnMarkItemClickListener onMarkItemClickListener;

    private StyleImageInfo styleImageInfo;

    private int imageW;

    private int imageH;

    public StyleSliderView(Context context, StyleImageInfo info)
    {
        super(context);
        this.styleImageInfo = info;
        // With a null info nothing is loaded and imageW/imageH stay 0; getView then skips all
        // sizing and labels.
        if (info != null)
        {
            image(info.getImageUrl());
            this.imageW = info.getImageWidth();
            this.imageH = info.getImageHegiht();
            setImageRatio(info.getImageWidth(),info.getImageHegiht());
        }
    }

    /**
     * Builds the slider view with its labels and calls
     * bindEventAndShow(v, target) at the end.
     *
     * @return return the slider view
     */
    @Override
    public View getView()
    {
        RelativeLayout v = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
        ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(vLayoutParams);
        final SimpleDraweeView target = (SimpleDraweeView)v.findViewById(R.id.slider_image);

        if (styleImageInfo != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)target.getLayoutParams();
            // The image fills the screen width, and its height follows the ratio set in the
            // constructor.
            int sWidth = ScreenUtils.instance(mContext).getScreenWidth();
            params.width = sWidth;
            params.height = (int)(sWidth * ratio);
            List<StyleLabelInfo> styleLabelInfos = styleImageInfo.getStyleLabelInfos();
            if (styleLabelInfos != null && styleLabelInfos.size() > 0)
            {
                for (final StyleLabelInfo info : styleLabelInfos)
                {
                    // These factors map label coordinates from the source image to the displayed
                    // size; e.g. a 750-pixel-wide image on a 1080-pixel screen gives 1.44, so a
                    // label at x = 100 is placed at 144.
                    float locationXRatio = sWidth * 1.0f / (imageW * 1.0f);
                    float locationYRatio =  sWidth * ratio / (imageH * 1.0f);
                    StyleLabelView labelView = new StyleLabelView(mContext);
                    labelView.setIndex(info.getIndex());
                    // The label index also serves as the view id, so labels that share an index
                    // share an id.
                    labelView.setId(info.getIndex());
                    labelView.setDirectionAndText(info.getDirection(), info.getTitle(), (int)(info.getX() * locationXRatio), (int)(info.getY() * locationYRatio));
                    labelView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A tap reports the label's index and title; with no listener set the
                            // tap is ignored.
                            if (onMarkItemClickListener != null)
                                onMarkItemClickListener.onMarkItemClick(info.getIndex(), info.getTitle());
                        }
                    });
                    v.addView(labelView);
                }

            }
        }

        bindEventAndShow(v, target);
        return v;
    }

    public void setOnMarkItemClickListener(OnMarkItemClickListener onMarkItemClickListener)
    {
        this.onMarkItemClickListener = onMarkItemClickListener;
    }

    public interface OnMarkItemClickListener
    {
        /**
         * Receives the tapped label's index and title.
         */
        void onMarkItemClick(int index, String title);
    }
}
