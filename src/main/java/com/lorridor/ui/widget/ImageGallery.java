/*
 * Shows a horizontally paged strip of images where each page is narrower than the screen, so
 * neighbouring pages peek in by the edge width. Page turns come from a touch listener rather than
 * free scrolling. setImages supplies URLs, per-image sizes, label points and a reference width and
 * height; the first call leaves building to onMeasure, and later calls rebind pages through
 * updateUI. Page height and the label coordinates on page 0 are scaled from the reference size to
 * the page width. mPosition and mLastX track the current page and its target scroll offset, and
 * listeners hear about taps and page changes.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleLabelInfo;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery extends FrameLayout {

    private static final float DEFAULT_EDGE_WIDTH = 35;
    private static final float DEFAULT_IMAGE_MARGIN = 20;

    /**
     * Gap before every page and after the last one, and the peek width shown at each side; both
     * are in pixels.
     */
    private float mMargin;
    private float mEdge;
    private int mTouchSlop;
    /**
     * True between gestures. The first DOWN or MOVE after an UP or CANCEL records mDownX and
     * clears this flag, so later moves keep the gesture's starting x.
     */
    private boolean mCanMoveAuto = true;
    private float mDownX = 0;
    private int mPosition = 0;
    /**
     * Target horizontal scroll offset of the current page. gotoNextPage accumulates it and
     * updateUI resets it to 0.
     */
    private int mLastX = 0;
    private List<String> mImageUrls;
    /**
     * Page step chosen by the last UP or CANCEL: -1, 0 or +1.
     */
    private int mChange;
    private Context context;

    /**
     * Reference size that page height and label points are scaled from. Nothing is built while
     * either value is zero or negative.
     */
    private int imageInitWidth;
    private int imageInitHeight;

    /**
     * Pages are kept in position order, so index i is page i. styleLabelViews holds the label
     * views on page 0.
     */
    private List<RelativeLayout> itemViews = new ArrayList<>();
    private List<StyleLabelView> styleLabelViews = new ArrayList<>();
    private ViewGroup.LayoutParams matchParentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private HorizontalScrollView horizontalScrollView;
    /**
     * Page width in pixels from the last measure pass. The touch listener uses it to compute the
     * page step.
     */
    private float itemWidth;
    private LinearLayout llContent;

    private List<StyleImageInfo> styleImages;
    private int sWidth;
    private List<StyleLabelInfo> styleLabelInfos;
    private OnSingleTouchListener onSingleTouchListener;
    private OnScrollListener onScrollListener;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageGallery, 0, 0);
        // getDimension returns pixels, so the defaults are used as 20 px and 35 px.
        mMargin = array.getDimension(R.styleable.ImageGallery_galleryMargin, DEFAULT_IMAGE_MARGIN);
        mEdge = array.getDimension(R.styleable.ImageGallery_galleryEdge, DEFAULT_EDGE_WIDTH);
        array.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        inflate(context, R.layout.image_graller_layout, this);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_content);
        horizontalScrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        llContent = (LinearLayout) findViewById(R.id.ll_content);
        horizontalScrollView.setOnTouchListener(getOnTouchListener());
    }

    public ImageGallery(Context context) {
        this(context, null);
    }

    private OnTouchListener getOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until images are set, the scroll view handles touches on its own.
                if (mImageUrls == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mCanMoveAuto = true;
                    mChange = 0;
                    // Example with a touch slop of 16: down at 500 and up at 300 gives -200, which
                    // is below -16, so mChange becomes +1 and the next page is shown. A drag under
                    // 16 px either way leaves mChange at 0.
                    if (event.getX() - mDownX > mTouchSlop) {
                        mChange--;
                    } else if (event.getX() - mDownX < -mTouchSlop) {
                        mChange++;
                    }
                    // A swipe past the first or last page is consumed with no scroll and no
                    // callback.
                    if ((mPosition == 0 && mChange < 0)
                            || (mChange > 0 && mPosition == mImageUrls.size() - 1)) {
                        return true;
                    }

                    // the first and last pages are offset by the edge width
                    int nextPage = 0;
                    if ((mPosition == 0 && mChange > 0)
                            || (mPosition == 1 && mChange < 0)
                            || (mChange < 0 && mPosition == (mImageUrls.size() - 1))
                            || (mChange > 0 && mPosition == (mImageUrls.size() - 2))) {
                        // Example with screen 1080, margin 20 and edge 35: the page width is 970.
                        // A middle step is 990, and a step to or from an end page is 955. End
                        // pages sit flush against the margin, while middle pages are centred with
                        // both neighbours peeking.
                        nextPage = (int) (itemWidth + mMargin - mEdge);
                    } else {
                        nextPage = (int) (itemWidth + mMargin);
                    }
                    gotoNextPage(nextPage);
                    // Returning true keeps the scroll view from flinging on release, so the only
                    // movement after lifting is the smooth scroll to the computed offset.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mCanMoveAuto) {
                        mDownX = event.getX();
                    }
                    mCanMoveAuto = false;
                    // On the last page, moves are consumed so the finger cannot drag the strip.
                    // Elsewhere, returning false lets the scroll view follow the finger until
                    // release.
                    if (mPosition == mImageUrls.size() - 1) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Builds a 1-based "n/total" indicator, such as "2/5" for position 1 of five images.
     * mImageUrls must already be set.
     */
    private TextView getPageIndicator(int position) {
        TextView tv = new TextView(context);
        tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.page_bg));
        tv.setTextSize(11);
        tv.setPadding(8, 0, 8, 2);
        tv.setText((position + 1) + "/" + mImageUrls.size());
        tv.setTextColor(context.getResources().getColor(R.color.bkg_a));
        return tv;
    }

    /**
     * Builds a new hierarchy on each call, with the default cover image as placeholder.
     */
    private GenericDraweeHierarchy getHierarchy() {
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setPlaceholderImage(getResources().getDrawable(R.drawable.default_cover_image))
                .build();
        return hierarchy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mImageUrls != null && mImageUrls.size() > 0) {
            sWidth = ScreenUtils.instance(context).getScreenWidth();
            int width = 0;
            // A single image has no neighbours, so only the two margins are taken off. With more
            // images, both peek edges are taken off as well.
            if (mImageUrls.size() == 1) {
                width = (int) (sWidth - mMargin * 2);
            } else {
                width = (int) (sWidth - mEdge * 2 - mMargin * 2);
            }
            itemWidth = width;

            if (imageInitHeight > 0 && imageInitWidth > 0) {
                // Uses integer scaling. With a 750 x 1000 reference and a page width of 970, the
                // height is 1000 * 970 / 750 = 1293 after truncation.
                int sHeight = imageInitHeight * width / imageInitWidth;
                ViewGroup.LayoutParams layoutParams = horizontalScrollView
                        .getLayoutParams();
                // These are set before super.onMeasure, so this same pass measures the scroll view
                // at screen width and page height.
                layoutParams.width = sWidth;
                layoutParams.height = sHeight;
                int length = mImageUrls.size();

                // Every measure pass with a valid reference size tears down all pages and rebuilds
                // them. The label list is cleared because its views were removed along with page
                // 0.
                for (View view : itemViews) {
                    llContent.removeView(view);
                }
                styleLabelViews.clear();
                itemViews.clear();
                for (int i = 0; i < length; i++) {
                    addView(i, width, sHeight);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateUI() {
        Logger.i("style_item", "updateUI");
        // Replacing the images returns to page 0 and scroll offset 0 before the pages are rebound.
        mPosition = 0;
        mLastX = 0;
        mCanMoveAuto = true;
        horizontalScrollView.scrollTo(0, 0);
        horizontalScrollView.setOnTouchListener(getOnTouchListener());
        sWidth = ScreenUtils.instance(context).getScreenWidth();
        int width = 0;
        if (mImageUrls.size() == 1) {
            width = (int) (sWidth - mMargin * 2);
        } else {
            width = (int) (sWidth - mEdge * 2 - mMargin * 2);
        }
        // Like onMeasure, nothing is rebuilt without a positive reference size.
        if (imageInitHeight <= 0 || imageInitWidth <= 0) {
            return;
        }
        int sHeight = imageInitHeight * width / imageInitWidth;

        // Pages that already exist are rebound in place with the new URL and indicator. Only the
        // shortfall is inflated, and those pages are appended after the existing ones.
        if (itemViews.size() >= mImageUrls.size()) {
            for (int i = 0; i < mImageUrls.size(); i++) {
                RelativeLayout rlImageGallery = itemViews.get(i);
                RelativeLayout rlLabelLayout = (RelativeLayout) rlImageGallery.findViewById(R.id.rl_label_layout);
                if (i == 0) {
                    // Only page 0 carries labels, so only its label layer is redone.
                    resetFirstViewLabel(width, sHeight, rlLabelLayout);
                }
                resetData(i, rlImageGallery);
            }
        } else {
            int size = mImageUrls.size() - itemViews.size();
            int oldSize = itemViews.size();
            for (int i = 0; i < oldSize; i++) {
                RelativeLayout rlImageGallery = itemViews.get(i);
                RelativeLayout rlLabelLayout = (RelativeLayout) rlImageGallery.findViewById(R.id.rl_label_layout);
                if (i == 0) {
                    resetFirstViewLabel(width, sHeight, rlLabelLayout);
                }
                resetData(i, rlImageGallery);
            }
            for (int i = 0; i < size; i++) {
                addView(i + oldSize, width, sHeight);
            }
        }
    }

    /**
     * Detaches every known label view from page 0, then reuses them in order for the new label
     * infos, scaling each point from the reference size to the page size. With null infos, page 0
     * is left without labels.
     */
    private void resetFirstViewLabel(int width, int height, RelativeLayout rlLabelLayout) {
        Logger.i("style_item", "resetFirstViewLabel");
        for (StyleLabelView styleLabelView : styleLabelViews) {
            rlLabelLayout.removeView(styleLabelView);
        }
        if (styleLabelInfos == null) {
            return;
        }
        if (styleLabelInfos.size() <= styleLabelViews.size()) {
            for (int j = 0; j < styleLabelInfos.size(); j++) {
                StyleLabelInfo styleLabelInfo = styleLabelInfos.get(j);
                StyleLabelView styleLabelView = styleLabelViews.get(j);
                // Example: x of 375 in a 750-wide reference on a 970-wide page lands at 375 * 970
                // / 750 = 485.
                int x = styleLabelInfo.getX() * width / imageInitWidth;
                int y = styleLabelInfo.getY() * height / imageInitHeight;
                // Reused views get direction "-1" and an empty title here. addLabelViews instead
                // passes each info's own direction and title.
                styleLabelView.setDirectionAndText("-1", "", x, y);
                rlLabelLayout.addView(styleLabelView, matchParentLayoutParams);
            }
        } else {
            for (int j = 0; j < styleLabelViews.size(); j++) {
                StyleLabelInfo styleLabelInfo = styleLabelInfos.get(j);
                StyleLabelView styleLabelView = styleLabelViews.get(j);
                int x = styleLabelInfo.getX() * width / imageInitWidth;
                int y = styleLabelInfo.getY() * height / imageInitHeight;
                styleLabelView.setDirectionAndText("-1", "", x, y);
                rlLabelLayout.addView(styleLabelView, matchParentLayoutParams);
            }
            int addSize = styleLabelInfos.size() - styleLabelViews.size();
            int oldSizeF = styleLabelViews.size();
            for (int j = 0; j < addSize; j++) {
                addLabelViews(oldSizeF + j, width, height, rlLabelLayout);
            }
        }
    }

    private void resetData(int i, RelativeLayout rlImageGallery) {
        Logger.i("style_item", "resetData");
        // The label layer is hidden again while the new image loads.
        rlImageGallery.findViewById(R.id.rl_label_layout).setVisibility(INVISIBLE);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) rlImageGallery.findViewById(R.id.iv_image);
        if (!TextUtils.isEmpty(mImageUrls.get(i))) {
            simpleDraweeView.setHierarchy(getHierarchy());
            FrescoUtils.loadSimpleDraweeViewByTag(simpleDraweeView, mImageUrls.get(i));
        }
        TextView tv = (TextView) rlImageGallery.findViewById(R.id.tv_image_indicator);
        // A lone image shows no indicator.
        if (mImageUrls.size() == 1) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText((i + 1) + "/" + mImageUrls.size());
        }
    }

    private void gotoNextPage(int nextPage) {
        // An mChange of 0 leaves mLastX unchanged. The call then scrolls back to the current page
        // and still reports it to the listener.
        mLastX += mChange * nextPage;
        horizontalScrollView.smoothScrollTo(mLastX, 0);
        mPosition += mChange;
        if (onScrollListener != null) {
            onScrollListener.onScroll(mPosition, mLastX);
        }
    }

    /**
     * Inflates the page at the given index, sizes it w by h, and appends it to both the strip and
     * itemViews. styleImages must have an entry at every index whose URL is non-empty.
     */
    private void addView(final int position, int w, int h) {
        RelativeLayout rlImageGallery = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_gallery_item, null);
        final RelativeLayout rl = (RelativeLayout) rlImageGallery.findViewById(R.id.rl_label_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        // Every page gets the margin on its left, and the last page also gets it on its right.
        // This produces the gaps between pages and at both ends of the strip.
        layoutParams.leftMargin = (int) mMargin;
        if (position == mImageUrls.size() - 1) {
            layoutParams.rightMargin = (int) mMargin;
        }
        // Labels and the indicator live in this layer. It stays hidden until Fresco reports the
        // final image, so they never appear over the placeholder.
        rl.setVisibility(INVISIBLE);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) rlImageGallery.findViewById(R.id.iv_image);
        if (!TextUtils.isEmpty(mImageUrls.get(position))) {
            StyleImageInfo imageInfo = styleImages.get(position);
            // The aspect ratio is set only when the stored height is positive.
            if(imageInfo.getImageHegiht()>0) {
                simpleDraweeView.setAspectRatio(imageInfo.getImageWidth() * 1.0f / imageInfo.getImageHegiht());
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(mImageUrls.get(position)))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                            super.onFinalImageSet(id, info, anim);
                            rl.setVisibility(VISIBLE);
                        }
                    });
            AbstractDraweeController controller = controllerBuilder.setImageRequest(request).build();
            simpleDraweeView.setHierarchy(getHierarchy());
            simpleDraweeView.setController(controller);
        }
        TextView tv = (TextView) rl.findViewById(R.id.tv_image_indicator);
        if(mImageUrls.size() == 1){
            tv.setVisibility(GONE);
        }else {
            tv.setVisibility(VISIBLE);
            tv.setText((position + 1) + "/" + mImageUrls.size());
        }
        // Labels are added only when this is page 0.
        addLabelViews(position, w, h, rl);

        itemViews.add(rlImageGallery);

        llContent.addView(rlImageGallery, layoutParams);

        // position is captured per page, so a tap reports the index of the page it was created
        // for.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch(position);
                }
            }
        });
    }

    /**
     * Does nothing unless position is 0. For page 0 it adds one label per info, scaled from the
     * reference size to the page size, and records each view in styleLabelViews.
     */
    private void addLabelViews(int position, int w, int h, RelativeLayout rl) {
        if(position == 0 && styleLabelInfos!= null) {
            for (StyleLabelInfo styleLabelInfo : styleLabelInfos) {
                StyleLabelView labelView = new StyleLabelView(context);
                int x = styleLabelInfo.getX() * w / imageInitWidth;
                int y = styleLabelInfo.getY() * h / imageInitHeight;
                labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), x, y);
                rl.addView(labelView, matchParentLayoutParams);
                styleLabelViews.add(labelView);
            }
        }
    }

    /**
     * w and h are the reference size used for scaling. The first call, made while no images are
     * set, leaves building to the next measure pass. Later calls rebind at once through updateUI,
     * which also returns to page 0.
     */
    public void setImages(List<StyleImageInfo> styleImages, List<String> serverItems,
                          List<StyleLabelInfo> styleLabelInfos, int w, int h) {
        this.styleLabelInfos = styleLabelInfos;

        this.styleImages = styleImages;
        imageInitWidth = w;
        imageInitHeight = h;
        if (mImageUrls != null) {
            mImageUrls = serverItems;
            updateUI();
        } else {
            mImageUrls = serverItems;
            requestLayout();
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    /**
     * position is the new page index, and scrollX is the target offset being scrolled to.
     */
    public interface OnScrollListener {
        void onScroll(int position, int scrollX);
    }

}
