/*
 * Feeds a RecyclerView home feed with three row kinds: one header at position 0 holding a banner
 * carousel and a category grid, one card per Topic, and a footer in the last position showing
 * either a load-more spinner or an end-of-list message. Topics live in items, with itemsIds as a
 * parallel list of their ids, so setItems and addItems can drop duplicate ids. Banner and category
 * lists are only stored by their setters and read when the header binds, and none of the setters
 * notify the view. Banner, category and card clicks each record a statistics event and navigate
 * through UIHelper.jumpByUri, casting context to MainActivity.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorridor.R;
import com.lorridor.activity.MainActivity;
import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.Topic;
import com.lorridor.database.dao.HasReadDao;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter implements BaseSliderView.OnSliderClickListener {

    /**
     * getItemViewType hands out these values: 0 for the header, the last position for the footer,
     * and card for every position between them.
     */
    public static final int HOME_TYPE_HEAD = 0;
    public static final int HOME_TYPE_CARD = 1;
    public static final int HOME_TYPE_FOOT = 2;

    private Context context;
    /*首页专题数据*/
    private List<Topic> items = new ArrayList<>();
    /**
     * Ids of the topics in items, kept in the same order; contains() scans the whole list, so each
     * added topic costs a linear check.
     */
    private List<String> itemsIds = new ArrayList<>();
    /*首页横幅数据*/
    private List<BannerInfo> bannerInfos;
    /*首页类目*/
    private List<CategoryItem> categoryItems;
    /**
     * When true, the footer shows the no-more tip; otherwise it shows the progress view and the
     * load-more text.
     */
    private boolean isEnd;

    /**
     * Title width limit in pixels, computed on the first card that has a title and then cached; 0
     * means not yet computed.
     */
    private int titleMaxWidth = 0;
    /**
     * Used only to measure title text, with its size set just before each measurement.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HomeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case HOME_TYPE_HEAD:
                holder = createHeadViewHolder(parent);
                break;
            case HOME_TYPE_CARD:
                holder = createCardViewHolder(parent);
                break;
            case HOME_TYPE_FOOT:
                holder = createFootViewHolder(parent);
                break;
            default:
                // Only the three declared view types can reach here; any other value is rejected.
                throw new IllegalStateException("Illegal type");
        }
        return holder;
    }

    public RecyclerView.ViewHolder createHeadViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.index_head, parent, false);
        return new HeadHolder(v);
    }

    public RecyclerView.ViewHolder createCardViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_card, parent, false);
        return new CardHolder(v);
    }

    public RecyclerView.ViewHolder createFootViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_view_footer, parent, false);
        return new FootHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw adapter position is passed on unchanged, and the card binder subtracts the
        // header slot itself.
        switch (holder.getItemViewType()) {
            case HOME_TYPE_HEAD:
                onCreateHeadView(holder, position);
                break;
            case HOME_TYPE_CARD:
                onCreateCardView(holder, position);
                break;
            case HOME_TYPE_FOOT:
                onCreateFootView(holder, position);
                break;
        }
    }

    private void onCreateHeadView(RecyclerView.ViewHolder holder, int position) {

        final HeadHolder headHolder = (HeadHolder) holder;

        // If both the banner list and the category list are null or empty, the header collapses
        // with GONE and nothing else is bound.
        if ((bannerInfos != null && bannerInfos.size() >= 1) ||
                (categoryItems != null && categoryItems.size() >= 1)) {
            headHolder.headView.setVisibility(View.VISIBLE);
        } else {
            headHolder.headView.setVisibility(View.GONE);
            return;
        }

        if (bannerInfos != null && bannerInfos.size() > 0) {
            // Old sliders are removed first so that rebinding the header does not stack a second
            // set of banners.
            headHolder.banner.removeAllSliders();
            headHolder.banner.setInfinite(true);
            headHolder.banner.setStopScrollWhenTouch(false);
            for (int i = 0; i < bannerInfos.size(); i++) {
                BannerInfo info = bannerInfos.get(i);
                DefaultSliderView textSliderView = new DefaultSliderView(context);
                textSliderView.setPosition(i);
                textSliderView.setInfo(info);
                textSliderView.image(info.getImageSrc());
                textSliderView.setScaleType(BaseSliderView.ScaleType.None);
                textSliderView.setOnSliderClickListener(this);
                headHolder.banner.addSlider(textSliderView);
            }
            // Auto-scroll advances every 2500 ms.
            headHolder.banner.startAutoScroll(2500);

            ViewGroup.LayoutParams params = headHolder.banner.getLayoutParams();
            int width = ScreenUtils.instance(context).getScreenWidth();
            int height = 0;
            // Banner height follows the first banner's aspect ratio, e.g. screen 1080 wide and a
            // 750x300 banner gives 1080*300/750 = 432. Multiplying before dividing keeps integer
            // precision; a first width of 0 leaves the height at 0.
            if (bannerInfos.get(0).getWidth() > 0) {
                height = width * bannerInfos.get(0).getHeight() / bannerInfos.get(0).getWidth();
            }
            params.width = width;
            params.height = height;
            headHolder.banner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
            headHolder.banner.setStopScrollWhenTouch(true);
            headHolder.banner.notifyDataChange();
        }

        if (categoryItems != null && categoryItems.size() > 0) {
            // A new category adapter is built on every header bind.
            IndexCategoryAdapter categoryAdapter = new IndexCategoryAdapter(context, categoryItems);
            headHolder.myGridView.setAdapter(categoryAdapter);
            headHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener reads the categoryItems field at click time, so a list replaced
                    // since the bind is checked against the position here.
                    if (categoryItems == null || position >= categoryItems.size()) {
                        return;
                    }
                    CategoryItem item = categoryItems.get(position);
                    StatisticsUtils.addIndexCategoryItemClickEvent(context, item);
                    UIHelper.jumpByUri((MainActivity) context, item.getLink());
                }
            });
        }
    }

    private void onCreateCardView(RecyclerView.ViewHolder holder, int position) {

        // The header occupies adapter position 0, so the card at position 1 shows items[0].
        position -= 1;
        final CardHolder cardHolder = (CardHolder) holder;
        // The title bar stays invisible until the image listener reports the final image; it also
        // stays hidden when the image fails or there is no image source.
        cardHolder.rlTitle.setVisibility(View.INVISIBLE);

        if (items == null || items.size() <= 0 || position < 0 || position >= items.size()) {
            return;
        }
        final Topic topic = items.get(position);

        if (topic == null) {
            return;
        }

        // Card width is the screen width minus a 13px margin on each side. Height keeps the image
        // ratio, e.g. width 1040 and an 800x600 image gives 600*1040/800 = 780. With an image
        // width of 0, the height keeps whatever the recycled layout params held.
        final int sWidth = ScreenUtils.instance(context).getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.space_13px) * 2;
        cardHolder.edge.getLayoutParams().width = sWidth;
        if (topic.getImage().getW() > 0) {
            cardHolder.edge.getLayoutParams().height = topic.getImage().getH() * sWidth / topic.getImage().getW();
        }

        if (!TextUtils.isEmpty(topic.getImage().getSrc())) {

            if (topic.getImage().getH() > 0) {
                // Aspect ratio is width over height as a float, set only when the height is
                // positive to avoid dividing by zero.
                cardHolder.simpleDraweeView.setAspectRatio((topic.getImage().getW() * 1.0f) / topic.getImage().getH());
            }

            ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                            @Nullable Animatable anim) {
                    cardHolder.rlTitle.setVisibility(View.VISIBLE);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };

            // Passing the recycled view's old controller lets Fresco reuse it rather than build
            // every part anew.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setOldController(cardHolder.simpleDraweeView.getController())
                    .setUri(Uri.parse(topic.getImage().getSrc()))
                    .build();
            cardHolder.simpleDraweeView.setController(controller);
        } else {
            // Clearing the controller stops a recycled card from showing the previous topic's
            // picture.
            cardHolder.simpleDraweeView.setController(null);
        }

        // With a title, the title bar carries the background and the read count has none; without
        // one, this is reversed, so the read count stays legible over the bare image.
        if (!TextUtils.isEmpty(topic.getTitle())) {

            //set title background
            cardHolder.rlTitle.setBackgroundResource(R.drawable.bkg_index_item_title);
            cardHolder.readCount.setBackgroundResource(0);
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
            // Computed once: display width minus two 13px margins, two 20px spacings and 90dp.
            if (titleMaxWidth <= 0) {
                titleMaxWidth = context.getResources().getDisplayMetrics().widthPixels
                        - context.getResources().getDimensionPixelOffset(R.dimen.space_13px) * 2
                        - context.getResources().getDimensionPixelOffset(R.dimen.space_20px) * 2
                        - context.getResources().getDimensionPixelOffset(R.dimen.space_90dp);
            }
            int width = (int) paint.measureText(topic.getTitle());
            // Characters are added until the measured text reaches the limit at index i. If
            // exactly one character is left, it is kept instead of an ellipsis; if more are left,
            // the ellipsis string is appended; if i was the last character, nothing is added. For
            // a 10-character title reaching the limit at i=5, the result is the first 6 characters
            // plus the ellipsis. Setting i past the end stops the loop.
            if (width > titleMaxWidth) {
                String text = "";
                char[] c = topic.getTitle().toCharArray();
                for (int i = 0; i < c.length; i++) {
                    text += c[i];
                    int nowLength = (int) paint.measureText(text);
                    if (nowLength >= titleMaxWidth) {
                        if ((i + 1) == c.length - 1) {
                            text += c[i + 1];
                        } else if ((i + 1) < c.length - 1) {
                            text += context.getResources().getString(R.string.ellipsis);
                        }
                        // ends the loop
                        i = c.length + 1;
                    }
                }
                // The shortened text is written back into the topic, so later binds of the same
                // topic start from it.
                topic.setTitle(text + "");
            }
            // The first bracket pair splits the title into three views: "abc[new]def" gives "abc",
            // "new" and "def". With "a[b]c[d]e", the end view shows only "c". The -1 limit keeps a
            // trailing empty part, so "abc[new]" gives an empty end view.
            if (topic.getTitle().contains("[") && topic.getTitle().contains("]")) {
                try {
                    cardHolder.title.setVisibility(View.VISIBLE);
                    cardHolder.titleTag.setVisibility(View.VISIBLE);
                    cardHolder.titleEnd.setVisibility(View.VISIBLE);
                    String[] title1 = topic.getTitle().split("\\[");
                    cardHolder.title.setText("" + title1[0]);

                    String[] title2 = title1[1].split("\\]", -1);
                    cardHolder.titleTag.setText("" + title2[0]);

                    cardHolder.titleEnd.setText("" + title2[1]);
                } catch (Exception err) {
                    // This branch is reached when "]" comes before "[". For example, "a]b[c"
                    // leaves "c" with no second part, and indexing it throws. The brackets are
                    // then stripped and the whole text is shown as a plain title.
                    String s = "" + topic.getTitle();
                    s = s.replaceAll("\\[", "");
                    s = s.replaceAll("\\]", "");
                    cardHolder.title.setVisibility(View.VISIBLE);
                    cardHolder.titleTag.setVisibility(View.GONE);
                    cardHolder.titleEnd.setVisibility(View.GONE);
                    cardHolder.title.setText(s + "");
                }
            } else {
                cardHolder.title.setVisibility(View.VISIBLE);
                cardHolder.titleTag.setVisibility(View.GONE);
                cardHolder.titleEnd.setVisibility(View.GONE);
                cardHolder.title.setText("" + topic.getTitle());
            }
        } else {
            cardHolder.rlTitle.setBackgroundResource(0);
            cardHolder.readCount.setBackgroundResource(R.drawable.read_count_background);
            cardHolder.title.setVisibility(View.GONE);
            cardHolder.titleTag.setVisibility(View.GONE);
            cardHolder.titleEnd.setVisibility(View.GONE);
        }

        if (topic.isNew()) {
            // The new tag shows only for topics flagged new whose id HasReadDao does not already
            // hold.
            if (HasReadDao.getInstance().getByItemId(topic.getId())) {
                cardHolder.newTag.setVisibility(View.GONE);
            } else {
                cardHolder.newTag.setVisibility(View.VISIBLE);
            }
        } else {
            cardHolder.newTag.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(topic.getReadCount())) {
            cardHolder.readCount.setVisibility(View.VISIBLE);
            cardHolder.readCount.setText("" + topic.getReadCount());
        } else {
            cardHolder.readCount.setVisibility(View.GONE);
        }

        cardHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click event is recorded even when the link is empty; navigation and marking
                // as read happen only when there is a link.
                StatisticsUtils.addIndexTopicClickEvent(context, topic.getLink());
                if (!TextUtils.isEmpty(topic.getLink())) {
                    UIHelper.jumpByUri((MainActivity) context, topic.getLink());
                    HasReadDao.getInstance().insertItem(topic.getId());
                    // The delayed full refresh rebinds the cards, so this card's new tag
                    // disappears now that its id is stored as read.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 200);
                }
            }
        });
    }

    private void onCreateFootView(RecyclerView.ViewHolder holder, int position) {

        FootHolder foorHolder = (FootHolder) holder;
        // With no topics, the footer is hidden, so an empty feed shows no loading text.
        if (items == null || items.size() < 1) {
            foorHolder.footView.setVisibility(View.GONE);
        } else {
            foorHolder.footView.setVisibility(View.VISIBLE);

            if (!isEnd) {
                foorHolder.progressBar.setVisibility(View.VISIBLE);
                foorHolder.footText.setText(context.getResources().getString(R.string.load_more));
            } else {
                foorHolder.progressBar.setVisibility(View.GONE);
                foorHolder.footText.setText(context.getResources().getString(R.string.no_more_tip));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With no topics, the count is 2, so position 0 is the header and position 1 the footer.
        if (position == 0) {
            return HOME_TYPE_HEAD;
        } else if (position == getItemCount() - 1) {//最后一个是foot
            return HOME_TYPE_FOOT;
        }
        return HOME_TYPE_CARD;
    }


    @Override
    public int getItemCount() {
        // Topics plus one header and one footer slot, so the count is at least 2 even when items
        // is null.
        int i = 0;
        if (items != null) {
            i += items.size();
        }
        i += 1;//headView
        i += 1;//footerView
        return i;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * The list is stored as given and first read on the next header bind; the caller has to
     * refresh the view to show it.
     */
    public void setBanners(List<BannerInfo> banners) {
        this.bannerInfos = banners;
    }

    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the id de-duplication.
     */
    public List<Topic> getItems() {
        return items;
    }

    /**
     * Null or empty input leaves the current topics untouched rather than clearing them. Otherwise
     * the lists are replaced, and repeated ids within the input keep only their first topic and
     * are logged.
     */
    public void setItems(List<Topic> tItems) {
        if (tItems != null && tItems.size() > 0) {
            items.clear();
            itemsIds.clear();
            for (Topic tItem : tItems) {
                if (!itemsIds.contains(tItem.getId())) {
                    items.add(tItem);
                    itemsIds.add(tItem.getId());
                } else {
                    Logger.i(getClass().getSimpleName(), "the same item " + tItem.getId());
                }
            }
        }
    }

    /**
     * Appends topics in order, skipping and logging any id already present from earlier calls or
     * earlier in this input.
     */
    public void addItems(List<Topic> tItems) {
        if (tItems != null && tItems.size() > 0) {
            for (Topic tItem : tItems) {
                if (!itemsIds.contains(tItem.getId())) {
                    items.add(tItem);
                    itemsIds.add(tItem.getId());
                } else {
                    Logger.i(getClass().getSimpleName(), "the same item " + tItem.getId());
                }
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // Only DefaultSliderView carries a BannerInfo, and those are the sliders built in the
        // header bind.
        if (slider instanceof DefaultSliderView) {

            BannerInfo bannerInfo = ((DefaultSliderView) slider).getInfo();
            StatisticsUtils.addBannerItemClickEvent(context, bannerInfo);
            UIHelper.jumpByUri((MainActivity) context, bannerInfo.getLink());
        }
    }

    /**
     * Holds the header's container, banner carousel and category grid, looked up once per inflated
     * header.
     */
    class HeadHolder extends RecyclerView.ViewHolder {

        public LinearLayout headView;
        public InfiniteIndicatorLayout banner;
        public MyGridView myGridView;

        public HeadHolder(View itemView) {
            super(itemView);
            headView = (LinearLayout) itemView.findViewById(R.id.headView);
            banner = (InfiniteIndicatorLayout) itemView.findViewById(R.id.infinite_banner);
            myGridView = (MyGridView) itemView.findViewById(R.id.gv_category);
        }
    }


    class CardHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item;

        public RelativeLayout edge;
        //图片
        public SimpleDraweeView simpleDraweeView;

        public RelativeLayout rlTitle;
        public TextView title;//标题
        public TextView titleTag;
        public TextView titleEnd;

        public TextView comment;
        public TextView like;
        public ImageView newTag;//new标签

        public TextView readCount;

        public LinearLayout content;

        public CardHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.rl_home_item);

            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.iv_home_item_pic);

            // The card edge is looked up inside the item layout rather than the whole item view.
            edge = (RelativeLayout) item.findViewById(R.id.rl_card_edge);

            rlTitle = (RelativeLayout) itemView.findViewById(R.id.rl_iv_home_item_title);
            title = (TextView) itemView.findViewById(R.id.tv_iv_home_item_title);
            titleTag = (TextView) itemView.findViewById(R.id.tv_iv_home_item_title_with_tag);
            titleEnd = (TextView) itemView.findViewById(R.id.tv_iv_home_item_title_end);

            readCount = (TextView) itemView.findViewById(R.id.tv_iv_home_item_eye);

            newTag = (ImageView) itemView.findViewById(R.id.iv_home_item_new_tag);
        }
    }

    /**
     * Holds the footer container, progress view and status text, which onCreateFootView switches
     * between loading and end states.
     */
    class FootHolder extends RecyclerView.ViewHolder {

        public LinearLayout footView;
        public SunProgress progressBar;
        public TextView footText;

        public FootHolder(View itemView) {
            super(itemView);
            footView = (LinearLayout) itemView.findViewById(R.id.rl_footer);
            progressBar = (SunProgress) itemView.findViewById(R.id.pb_footer);
            footText = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }
}
