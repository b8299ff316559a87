/*
 * Lays out a brand shop page as one flat RecyclerView list. The list holds a head row and an
 * optional intro row, then the brand's topics grouped under date title rows and closed by a
 * footer; with no topics a single empty row takes the place of topics and footer. getItemCount
 * builds this row plan lazily into typesCache and topicCache, and getItemViewType and the bind
 * methods read those caches by position. The setters only mark the plan stale and never notify, so
 * callers must set data and then refresh the adapter so that getItemCount runs before any type or
 * bind lookup.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.BrandInfo;
import com.lorridor.bean.BrandTopic;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.LabelTextView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BrandShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. Topic rows take their type straight from BrandTopic.getType(), so a topic
     * type outside these values is created as a BlankVH and left unbound.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_COVER = 1;
    private static final int TYPE_TOPIC = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_FOOT = 4;
    private static final int TYPE_EMPTY = 5;
    private static final int TYPE_INTRO = 6;

    /**
     * Application context, used for inflation, resources and statistics; the activity is kept
     * separately for navigation and for finishing the page.
     */
    private Context context;
    private Activity activity;
    private BrandInfo brandInfo;
    private List<BrandTopic> topics = new ArrayList<>();
    /**
     * Row plan rebuilt by getItemCount, mapping position to view type and position to the topic
     * shown there. Title rows get synthetic topics; head, intro, footer and empty rows have no
     * topic entry.
     */
    private SparseArray<Integer> typesCache = new SparseArray<>();
    private SparseArray<BrandTopic> topicCache = new SparseArray<>();
    /**
     * Cached row count, where -1 means the plan is stale. It starts at 0, so getItemCount reports
     * no rows until a setter has run.
     */
    private int count;
    /**
     * Whether the last page has been loaded; it only changes the footer text and is read on the
     * next footer bind.
     */
    private boolean isEnd;

    public BrandShopAdapter(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEAD:
                holder = new BrandHeadVH(LayoutInflater.from(context).
                        inflate(R.layout.item_brand_head, parent, false));
                break;
            case TYPE_COVER:
                holder = new BrandCoverVH(LayoutInflater.from(context).
                        inflate(R.layout.item_brand_cover, parent, false));
                break;
            case TYPE_TOPIC:
                holder = new BrandTopicVH(LayoutInflater.from(context).
                        inflate(R.layout.item_brand_topic, parent, false));
                break;
            case TYPE_TITLE:
                holder = new BrandTitleVH(LayoutInflater.from(context).
                        inflate(R.layout.item_brand_title, parent, false));
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case TYPE_EMPTY:
                holder = new EmptyViewHolder(context, parent);
                break;
            case TYPE_INTRO:
                holder = new IntroVH(context, parent);
                break;
            // Unknown types, such as a topic type other than cover or topic, get a blank holder,
            // and onBindViewHolder has no case for them.
            default:
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEAD:
                bindHeadVH(holder, position);
                break;
            case TYPE_COVER:
                bindBrandCoverVH(holder, position);
                break;
            case TYPE_TOPIC:
                bindBrandTopicVH(holder, position);
                break;
            case TYPE_TITLE:
                bindBrandTitleVH(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            case TYPE_EMPTY:
                bindBrandEmpty(holder, position);
                break;
            case TYPE_INTRO:
                bindIntroVH(holder);
                break;
        }
    }

    private void bindIntroVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof IntroVH) {
            IntroVH vh = (IntroVH) holder;
            // brandInfo is non-null here as long as the plan was built after the last
            // setBrandInfo, because the intro row only exists when brandInfo has a non-empty
            // intro.
            vh.tvIntro.setText(brandInfo.getIntro());
        }
    }

    private void bindBrandEmpty(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyVH = (EmptyViewHolder) holder;
            // The empty row stands in for the topic list when there are none; tapping anywhere on
            // it closes the activity.
            emptyVH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns the cached count unless a setter marked it stale with -1. The rebuild below also
        // refills both caches, which getItemViewType and the bind methods depend on.
        if (count != -1) {
            return count;
        }
        count = 0;
        typesCache.clear();
        topicCache.clear();

        // The head row is always at position 0, even when brandInfo is null; bindHeadVH then hides
        // it.
        typesCache.put(count, TYPE_HEAD);
        count++;

        if (brandInfo != null && !TextUtils.isEmpty(brandInfo.getIntro())) {

            typesCache.put(count, TYPE_INTRO);
            count++;
        }

        // Worked example: with an intro and topics A and B in group "3-5" followed by C in "3-6",
        // the plan is 0 head, 1 intro, 2 title, 3 A, 4 B, 5 title, 6 C, 7 footer, so count is 8.
        if (topics != null && topics.size() > 0) {
            // Starts empty so the first topic opens a group. Only consecutive topics with equal
            // group ids share a title, so a group id that reappears later gets a second title row.
            String currentId ="";
            for (BrandTopic topic:topics) {
                if (currentId.equals(topic.getGroupId())) {
                    typesCache.put(count, topic.getType());
                    topicCache.put(count, topic);
                    count++;
                } else {

                    // A new group starts with a title row; a group id of today's "month-day" gets the "today" title
                    BrandTopic t = new BrandTopic();
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, hence +1 to compare it with the month part
                        // of the group id.
                        int month = calendar.get(Calendar.MONTH)+1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // On March 5, group id "3-5" gets the "today" title. "3-6", a single-part
                        // id, or a non-numeric part (a NumberFormatException, caught below) keeps
                        // the topic's own time title.
                        String[] content = topic.getGroupId().split("-");
                        if (content.length > 1) {
                            String first = content[0].trim();
                            String second = content[1].trim();
                            if (Integer.parseInt(first) != month || Integer.parseInt(second) != day) {
                                t.setTimeTitle(topic.getTimeTitle());
                            } else {
                                t.setTimeTitle(context.getResources().getString(R.string.today_recommend));
                            }
                        } else {
                            t.setTimeTitle(topic.getTimeTitle());
                        }
                    } catch (Exception e) {
                        t.setTimeTitle(topic.getTimeTitle());
                    }
                    // The title row gets a synthetic BrandTopic that carries only the time title,
                    // which bindBrandTitleVH reads back from topicCache.
                    typesCache.put(count, TYPE_TITLE);
                    topicCache.put(count, t);
                    count++;

                    typesCache.put(count, topic.getType());
                    topicCache.put(count, topic);
                    count++;
                    currentId = topic.getGroupId();
                }
            }

            // The footer is added only when there are topics; with none, the empty row replaces
            // it.
            typesCache.put(count, TYPE_FOOT);
            count++;
        } else {
            typesCache.put(count, TYPE_EMPTY);
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Unboxes the cached Integer, so position must lie within the plan built by the last
        // getItemCount.
        return typesCache.get(position);
    }

    private void bindHeadVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandHeadVH) {
            BrandHeadVH vh = (BrandHeadVH) holder;
            // With no brand info the head row stays in the list but is collapsed to GONE.
            if (brandInfo != null) {
                vh.itemView.setVisibility(View.VISIBLE);
                // Each field is set only when it is non-empty, so an empty field leaves whatever
                // the view already shows.
                if (!TextUtils.isEmpty(brandInfo.getBackground())) {
                    vh.ivHead.setAspectRatio(2.2727273f);
                    FrescoUtils.loadSimpleDraweeView(brandInfo.getBackground(), vh.ivHead);
                }
                if (!TextUtils.isEmpty(brandInfo.getImageSrc())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.ivLogo, brandInfo.getImageSrc());
                }
                if (!TextUtils.isEmpty(brandInfo.getTips())) {
                    vh.tips.setText(brandInfo.getTips());
                }
                if (!TextUtils.isEmpty(brandInfo.getName())) {
                    vh.name.setText(brandInfo.getName());
                }
            } else {
                vh.itemView.setVisibility(View.GONE);
            }
        }
    }

    private void bindBrandCoverVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandCoverVH) {
            BrandCoverVH vh = (BrandCoverVH) holder;
            // Reads the topic stored when the plan was built; a null entry leaves the row unbound.
            final BrandTopic topic = topicCache.get(position);
            if (topic != null) {
                vh.title.setText(topic.getTitle());
                vh.time.setText(topic.getPublishTime());
                vh.image.setAspectRatio(2.142857f);
                if (topic.getImageSrc() != null) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, topic.getImageSrc());
                }
                // A tap on a cover row navigates first, then records a banner click with the topic
                // id.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.jumpByUri(activity, topic.getLink());
                        StatisticsUtils.addBannerOnclickEvent(context, topic.getId());
                    }
                });
                Logger.i("BrandAdapter", topic.getTitle());
            }
        }
    }

    private void bindBrandTopicVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandTopicVH) {
            BrandTopicVH vh = (BrandTopicVH) holder;
            final BrandTopic topic = topicCache.get(position);
            if (topic != null) {
                if (!TextUtils.isEmpty(topic.getTag())) {
                    vh.title.setLabelAndContent(topic.getTag(),topic.getTitle());
                } else {
                    vh.title.setText(topic.getTitle());
                }
                vh.time.setText(topic.getPublishTime());
                vh.originPrice.setText(topic.getOriginPrice());
                // OR-ing in the strike-through flag keeps the paint's other flags; setting it
                // again on a recycled holder changes nothing.
                vh.originPrice.getPaint().setAntiAlias(true);
                vh.originPrice.getPaint().setFlags(vh.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.price.setText(topic.getCurPrice());
                vh.info.setText(topic.getTips());
                // Both branches set visibility because holders are recycled and may still show the
                // sold-out badge from another topic.
                if (topic.isSoldOut()) {
                    vh.ivSoldOut.setVisibility(View.VISIBLE);
                } else {
                    vh.ivSoldOut.setVisibility(View.GONE);
                }
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, topic.getImageSrc());
                // A tap on a topic row records the click with a fixed source label before
                // navigating, the reverse order of cover rows.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.addBrandListItemOnClickEvent(context, topic.getId(), "brand_from_shop_list");
                        UIHelper.jumpByUri(activity, topic.getLink());
                    }
                });
                Logger.i("BrandAdapter", topic.getTitle());
            }
        }
    }

    private void bindBrandTitleVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandTitleVH) {
            BrandTitleVH vh = (BrandTitleVH) holder;
            final BrandTopic topic = topicCache.get(position);
            if (topic != null) {
                // A title lands at position 1 only when there is no intro row, directly under the
                // head, so both dividers are hidden there. With an intro, the first title is at
                // position 2 and shows them.
                if (position < 2) {
                    vh.divider.setVisibility(View.GONE);
                    vh.topDivider.setVisibility(View.GONE);
                    vh.title.setText(topic.getTimeTitle());
                } else {
                    vh.divider.setVisibility(View.VISIBLE);
                    vh.topDivider.setVisibility(View.VISIBLE);
                    vh.title.setText(topic.getTimeTitle());
                }
                Logger.i("BrandAdapter", topic.getTimeTitle());
            }
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            // The footer exists only when topics are present, and then topicCache holds at least
            // one title and one topic, so this branch shows it; the hidden branch covers an empty
            // cache.
            if (topicCache != null && topicCache.size() >= 1) {
                vh.rvFooter.setVisibility(View.VISIBLE);
                // Shows the spinner with "load more" until setIsEnd(true), then the no-more tip
                // without the spinner.
                if (!isEnd) {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            } else {
                vh.rvFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the plan stale so the next getItemCount adds or drops the intro row; callers still
     * need to notify.
     */
    public void setBrandInfo(BrandInfo brandInfo) {
        this.brandInfo = brandInfo;
        count = -1;
    }

    public void setTopics(List<BrandTopic> newTopics) {
        // Empties the previously held list object before dropping it, then keeps the caller's list
        // itself, so later addTopics calls append into that caller-owned list. Passing null shows
        // the empty row.
        topics.clear();
        topics = newTopics;
        count = -1;
    }

    public void addTopics(List<BrandTopic> newTopics) {
        // Appends to the list last passed to setTopics, keeping its order, which the grouping
        // relies on. If a new page's first topic continues the last group id, it gets no extra
        // title.
        topics.addAll(newTopics);
        count = -1;
    }

    /**
     * Does not reset count, since the row plan is unchanged; only the footer text differs on its
     * next bind.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    class BrandHeadVH extends RecyclerView.ViewHolder {
        SimpleDraweeView ivHead;
        SimpleDraweeView ivLogo;
        TextView tips;
        TextView name;

        public BrandHeadVH(View itemView) {
            super(itemView);
            ivHead = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_img);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_logo);
            tips = (TextView) itemView.findViewById(R.id.tv_tips);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    class BrandCoverVH extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView title;
        private TextView time;

        public BrandCoverVH(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover_image);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    class BrandTopicVH extends RecyclerView.ViewHolder {

        private ImageView ivSoldOut;
        private SimpleDraweeView image;
        private LabelTextView title;
        private TextView info;
        private TextView price;
        private TextView originPrice;
        private TextView time;

        public BrandTopicVH(View itemView) {
            super(itemView);
            ivSoldOut = (ImageView) itemView.findViewById(R.id.iv_sold_out);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_image);
            title = (LabelTextView) itemView.findViewById(R.id.tv_title);
            info = (TextView) itemView.findViewById(R.id.tv_info);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            originPrice = (TextView) itemView.findViewById(R.id.tv_origin_price);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    class BrandTitleVH extends RecyclerView.ViewHolder {

        private TextView title;
        private View divider;
        private View topDivider;

        public BrandTitleVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.divider);
            topDivider = itemView.findViewById(R.id.top_divider);
        }
    }

    /**
     * This holder and IntroVH are built through BaseViewHolder from a layout id, while the other
     * holders are inflated in onCreateViewHolder.
     */
    class EmptyViewHolder extends BaseViewHolder {
        LinearLayout llBrandEmpty;

        public EmptyViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_brand_empty);
            llBrandEmpty = (LinearLayout) itemView.findViewById(R.id.ll_brand_empty);
        }
    }

    class IntroVH extends BaseViewHolder {
        TextView tvIntro;

        public IntroVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.brand_shop_intro);
            tvIntro = (TextView) itemView.findViewById(R.id.tv_intro);
        }
    }

}
