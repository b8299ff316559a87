/*
 * Loads pictures into Fresco drawee views from url strings. The tag-based methods keep the last
 * url on the view as its tag and skip a repeat, while the others load every time. Controller-based
 * loads hand over the view's current controller and add autoplay, circle rounding, ratio sizing or
 * a blur on top. Every method returns without loading when the view is null, and most also return
 * on an empty url.
 */
package com.lorridor.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.bean.Image;

/**
 * Loads pictures into Fresco views.
 */
public class FrescoUtils {

    /**
     * Loads the url unless the view already shows it (the url is kept as the view's tag), so a
     * rebound row does not flash.
     */
    public static void loadSimpleDraweeViewByTag(SimpleDraweeView view, String url) {
        // Only loads made through the two tag methods set the tag. A load through
        // loadSimpleDraweeView leaves the old tag in place, so a later tag call with that old url
        // is still skipped.
        if (view == null || TextUtils.isEmpty(url) || url.equals(view.getTag())) {
            return;
        }
        // The tag is set before loading, so a rebind with the same url hits the early return
        // above.
        view.setTag(url);
        view.setImageURI(Uri.parse(url));
    }

    /**
     * Like loadSimpleDraweeViewByTag(view, url); an animated picture plays when autoPlay is set,
     * and the picture is cut to a circle when asCircle is set.
     */
    public static void loadSimpleDraweeViewByTag(SimpleDraweeView view, String url, boolean autoPlay,
                                                 boolean asCircle) {
        if (view == null || TextUtils.isEmpty(url) || url.equals(view.getTag())) {
            return;
        }
        view.setTag(url);
        // Passing null when asCircle is false clears a circle left by an earlier url, since
        // recycled views keep their hierarchy.
        view.getHierarchy().setRoundingParams(asCircle ? RoundingParams.asCircle() : null);
        // Passing the view's current controller as the old one lets Fresco reuse it rather than
        // build a new one for each load.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build());
    }

    /**
     * Keeps no tag, so the same url is requested again on every call.
     */
    public static void loadSimpleDraweeView(String url, SimpleDraweeView view) {
        if (view != null && !TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
    }

    public static void loadCircleDraweeView(String url, SimpleDraweeView view) {
        if (view == null) {
            return;
        }
        // The rounding stays on the view's hierarchy, so later loads into this view are also
        // circular. It is set even when the url is empty and nothing loads.
        view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        loadSimpleDraweeView(url, view);
    }

    /**
     * Loads the picture and sets the view's height so that it keeps the picture's ratio at the
     * view's width.
     */
    public static void loadMaxWidthDraweeView(String url, final SimpleDraweeView view) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The ratio is only known once the final image arrives. Until then the view keeps whatever
        // height its layout gives it.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // The ratio is width over height. For example, a 750×500 picture gives
                        // 1.5, so a 300px-wide view becomes 200px high. The height check keeps a
                        // zero height out of the division.
                        if (info != null && info.getHeight() > 0) {
                            view.setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .build());
    }

    /**
     * A feed's tip badge, at the badge's own size.
     */
    public static void loadFeedTip(Image tip, SimpleDraweeView view) {
        if (tip == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Both sides are halved and then converted from dp to px. For example, a 60×40 badge at
        // density 2 becomes dip2px(30)=60 by dip2px(20)=40 px. The layout size is left as is when
        // there are no params or a side is not positive.
        if (lp != null && tip.getWidth() > 0 && tip.getHeight() > 0) {
            lp.width = ScreenUtils.instance(view.getContext()).dip2px(tip.getWidth() / 2f);
            lp.height = ScreenUtils.instance(view.getContext()).dip2px(tip.getHeight() / 2f);
            view.setLayoutParams(lp);
        }
        loadSimpleDraweeView(tip.getSrc(), view);
    }

    public static void loadBlurSimpleDraweeView(SimpleDraweeView view, float radius, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The cast truncates the radius, so 7.8 becomes 7. The blur runs as a postprocessor on the
        // decoded image before it is shown.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostProcessor((int) radius, view.getContext()))
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }
}
