/*
 * Shows a brand topic detail as a scrolling list: one head row, then one image row per detail
 * image. The head row is built from the response's cover images, prices, texts and brand block.
 * getItemCount builds position-keyed type and image maps on its first call with a non-null
 * response. getItemViewType and bindImage read those maps, so the count must be asked for before
 * types or binds, which RecyclerView does. The head's banner is sized from the screen width and
 * the cover's aspect ratio, and taps on the banner or the brand block open links through UIHelper.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;
import cn.dalvavex.infiniteindicator.slideview.ItemDetailSliderView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Image;
import com.lorridor.network.bean.BrandTopicDetailResp;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;

import java.util.ArrayList;
import java.util.List;

public class BrandDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held for the adapter's lifetime and read on every bind and click; the row maps are built
     * from it once.
     */
    private BrandTopicDetailResp resp;
    private Context context;
    private Activity activity;

    private static final int TYPE_HEAD = 1;
    private static final int TYPE_IMAGE = 2;

    /**
     * Row total that also marks whether the maps are built: while it is below 1, getItemCount
     * rebuilds them. Once built, it returns the stored value even if the response's image list
     * later changes.
     */
    private int count = 0;

    /**
     * Both maps are keyed by adapter position; the type map covers every row, the image map only
     * the image rows.
     */
    private SparseArray<Integer> typeCaches = new SparseArray<>();
    private SparseArray<Image> detailImagesCache = new SparseArray<>();

    public BrandDetailAdapter(Activity activity, BrandTopicDetailResp resp) {
        this.activity = activity;
        this.context = activity;
        this.resp = resp;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEAD:
                holder = new BrandDetailHeadVH(context, parent);
                break;
            case TYPE_IMAGE:
                holder = new ImageVH(context, parent);
                break;
            default:
                // Any type other than the two constants gets an empty holder, so an unexpected
                // type still yields a view.
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type that getItemViewType gave this holder; the head bind needs no
        // position because there is only one head.
        switch (holder.getItemViewType()) {
            case TYPE_HEAD:
                bindBrandHead(holder);
                break;
            case TYPE_IMAGE:
                bindImage(holder, position);
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        if(resp != null) {
            // Build the position -> type / image caches once: head first, then one row per detail image
            if (count < 1) {
                count = 0;
                typeCaches.clear();
                detailImagesCache.clear();
                // The head always takes position 0. With three detail images the loop stores types
                // at 1, 2 and 3, and stores each image under count - 1, which is its own position;
                // count ends at 4.
                typeCaches.put(count++, TYPE_HEAD);
                if (resp.getDetailImages() != null && resp.getDetailImages().size() > 0) {
                    for (Image image : resp.getDetailImages()) {
                        typeCaches.put(count++, TYPE_IMAGE);
                        detailImagesCache.put(count - 1, image);
                    }
                }
            }
        }else {
            // With no response there are no rows, not even the head.
            count = 0;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Assumes getItemCount already filled the map for this position; RecyclerView asks for the
        // count before the types.
        return typeCaches.get(position);
    }

    private void bindBrandHead(RecyclerView.ViewHolder holder) {

        if (holder instanceof BrandDetailHeadVH) {
            BrandDetailHeadVH vh = (BrandDetailHeadVH) holder;

            // A missing or empty cover list leaves the banner as it was.
            if (resp.getCoverImages() != null && resp.getCoverImages().size() > 0) {
                dealBanner(vh.banner, resp.getCoverImages());
            }

            if (resp.isSoldOut()) {
                vh.ivSoldOut.setVisibility(View.VISIBLE);
            } else {
                vh.ivSoldOut.setVisibility(View.GONE);
            }
            vh.title.setText(resp.getTitle());
            vh.price.setText(resp.getCurPrice());
            vh.originPrice.setText(resp.getOriginPrice());
            // Strikes through the original price so it reads as the pre-discount price beside the
            // current one.
            vh.originPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            vh.fromBrand.setText(resp.getBrandName());
            vh.time.setText(resp.getPublishTime());
            vh.discountInfo.setText(resp.getDesc());
            if (resp.getBrand() != null) {
                if (!TextUtils.isEmpty(resp.getBrand().getLogo())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.ivBrandLogo, resp.getBrand().getLogo());
                }

                // The intro row collapses when there is no intro, so no blank gap is left.
                if(!TextUtils.isEmpty(resp.getBrand().getIntro())){
                    vh.brandIntro.setVisibility(View.VISIBLE);
                    vh.brandIntro.setText(resp.getBrand().getIntro());
                }else {
                    vh.brandIntro.setVisibility(View.GONE);
                }

                vh.rlBrandInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The brand's link is read from the held response at tap time, not at bind
                        // time.
                        UIHelper.startActivity(context, resp.getBrand().getLink());
                    }
                });

                vh.brandName.setText(resp.getBrand().getName());
            }

            // The goods detail heading is hidden when no image rows follow it.
            if(resp.getDetailImages() == null || resp.getDetailImages().size() == 0){
                vh.tvGoodsTitle.setVisibility(View.GONE);
            }

        }

    }

    private void dealBanner(InfiniteIndicatorLayout banner, List<String> urls) {

        // Old slides are removed first so binding the head again does not add a second set.
        banner.removeAllSliders();
        banner.setInfinite(true);
        List<DefaultSliderView> sliderViews = new ArrayList<>(urls.size());


        for (int i = 0; i < urls.size(); i++) {

            ItemDetailSliderView textSliderView = new ItemDetailSliderView(context);

            // Each slide gets its index and the URL at that index.
            textSliderView.setPosition(i);
            textSliderView.image(urls.get(i));
            textSliderView.setScaleType(BaseSliderView.ScaleType.None);
            sliderViews.add(textSliderView);

            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // Every slide opens the same response link, whichever slide was tapped.
                    UIHelper.jumpByUri(activity, resp.getLink());
                }
            });
        }

        banner.addSliders(sliderViews);

        banner.setAutoScroll(false);


        //计算出cover的真正大小
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int width = ScreenUtils.instance(context).getScreenWidth();
        int height = 0;
        int resizeWidth = resp.getCoverW();
        if (resizeWidth > 0) {
            // Height follows the cover's aspect ratio at full screen width, multiplying before
            // dividing so integer division loses less. For example, width 1080 with a 750 by 500
            // cover gives 1080 * 500 / 750 = 720. A cover width of 0 or less leaves the height at
            // 0.
            height = width * resp.getCoverH() / resp.getCoverW();
        }
        // The banner's own params object is changed in place.
        params.width = width;
        params.height = height;

        banner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        banner.notifyDataChange();
    }

    private void bindImage(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageVH) {
            ImageVH vh = (ImageVH) holder;
            // Uses the image cached under this position; rows whose source is empty are left
            // without a load.
            if (!TextUtils.isEmpty(detailImagesCache.get(position).getSrc())) {
                Logger.i("BrandDetailAdapter", "bindImage");
                // 1.0F forces float division: a 600 by 400 image gives a ratio of 1.5, so the
                // row's height follows its width.
                vh.image.setAspectRatio(1.0F * detailImagesCache.get(position).getW() / detailImagesCache.get(position).getH());
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, detailImagesCache.get(position).getSrc());
            }
        }
    }

    /**
     * Looks up each head view once, when the holder is built from brand_detail_head.
     */
    class BrandDetailHeadVH extends BaseViewHolder {

        private InfiniteIndicatorLayout banner = (InfiniteIndicatorLayout) itemView.findViewById(R.id.infinite_banner);
        private ImageView ivSoldOut = (ImageView) itemView.findViewById(R.id.iv_sold_out);
        private TextView title = (TextView) itemView.findViewById(R.id.tv_title);
        private TextView tvGoodsTitle = (TextView) itemView.findViewById(R.id.tv_goods_detail_title);
        private TextView price = (TextView) itemView.findViewById(R.id.tv_price);
        private TextView originPrice = (TextView) itemView.findViewById(R.id.tv_goods_origin_price);
        private TextView fromBrand = (TextView) itemView.findViewById(R.id.tv_brand);
        private TextView time = (TextView) itemView.findViewById(R.id.tv_time);
        private TextView discountInfo = (TextView) itemView.findViewById(R.id.tv_discount_info);
        private TextView brandName = (TextView) itemView.findViewById(R.id.tv_brand_name);
        private TextView brandIntro = (TextView) itemView.findViewById(R.id.tv_brand_intro);
        private SimpleDraweeView ivBrandLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_brand_icon);
        private RelativeLayout rlBrandInfo = (RelativeLayout) itemView.findViewById(R.id.rl_brand_info);


        public BrandDetailHeadVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.brand_detail_head);
        }
    }


    /**
     * Pages cover image URLs, one single_image view per page.
     */
    private class CoverAdapter extends PagerAdapter {

        private List<String> images = new ArrayList<>();

        CoverAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is what instantiateItem returns as the key, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.single_image, container, false);
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            // Only a present, non-empty URL is loaded; otherwise the page keeps an empty image
            // view.
            if (position < images.size() && !TextUtils.isEmpty(images.get(position))) {
                FrescoUtils.loadSimpleDraweeViewByTag(image, images.get(position));
            }
            // Every page shares the cover's width-to-height ratio from the response.
            image.setAspectRatio(resp.getCoverW() * 1.0F / resp.getCoverH());
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }


    /**
     * Holds one image row inflated from single_image.
     */
    class ImageVH extends BaseViewHolder {

        private SimpleDraweeView image = (SimpleDraweeView) itemView.findViewById(R.id.image);

        public ImageVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.single_image);
        }
    }


}
