/*
 * Flattens recommended topics and grouped topics into one RecyclerView list that ends with a
 * footer row. getItemCount rebuilds position-keyed caches of view types and items whenever count
 * is -1. Every list setter and adder resets count to -1. getItemViewType and the bind methods read
 * only these caches, so they depend on getItemCount having run after the last data change. Topic
 * ids are tracked in a set so that repeated pages do not add the same topic twice.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.activity.MainActivity;
import com.lorridor.bean.BrandTopic;
import com.lorridor.bean.RecBrand;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.LabelTextView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Topic rows take their view type from BrandTopic.getType(), so those values have to match
     * these constants for onCreateViewHolder to build a holder.
     */
    private static final int TYPE_COVER = 1;
    private static final int TYPE_TOPIC = 2;
    private static final int TYPE_TITLE_WITHOUT_DIVIDER = 3;
    public static final int TYPE_TITLE = 4;
    public static final int TYPE_FOOT = 5;
    private Context context;
    private List<RecBrand> recBrands = new ArrayList<>();
    private List<BrandTopic> recTopics = new ArrayList<>();
    private List<BrandTopic> topics = new ArrayList<>();
    /**
     * Ids of every topic in topics; addTopics skips any incoming topic whose id is already here.
     */
    private Set<String> ids = new HashSet<>();
    /**
     * Position to view type, filled only by getItemCount.
     */
    private SparseArray<Integer> typesCache = new SparseArray<>();
    private SparseArray<RecBrand> recBrandCache = new SparseArray<>();
    /**
     * Position to the topic bound there, or to a synthetic topic that carries only the time title
     * for a title row.
     */
    private SparseArray<BrandTopic> topicCache = new SparseArray<>();
    /**
     * -1 marks the caches as stale; any other value is the cached row count, including the footer.
     */
    private int count = -1;
    /**
     * Chooses the footer text only; changing it does not mark the caches stale.
     */
    private boolean isEnd;
    private String intro;
    public BrandAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_COVER:
                holder = new BrandCoverVH(LayoutInflater.from(context).inflate(R.layout.item_brand_cover, parent, false));
                break;
            case TYPE_TOPIC:
                holder = new BrandTopicVH(LayoutInflater.from(context).inflate(R.layout.item_brand_topic, parent, false));
                break;
            case TYPE_TITLE_WITHOUT_DIVIDER:
                holder = new BrandTitleWithoutDivider(LayoutInflater.from(context).inflate(R.layout.item_brand_without_divider, parent, false));
                break;
            case TYPE_TITLE:
                holder = new BrandTitleVH(LayoutInflater.from(context).inflate(R.layout.item_brand_title, parent, false));
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, and each binder checks the holder class again
        // before casting.
        switch (holder.getItemViewType()){
            case TYPE_COVER:
                bindBrandCoverVH(holder, position);
                break;
            case TYPE_TOPIC:
                bindBrandTopicVH(holder, position);
                break;
            case TYPE_TITLE_WITHOUT_DIVIDER:
                bindBrandTitleWithoutDividerVH(holder, position);
                break;
            case TYPE_TITLE:
                bindBrandTitleVH(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Rebuild the position caches: recommended topics, then topics with a title row before each later group, then the footer
        if(count < 0){
            // Cleared first so that entries from a longer previous layout do not survive past the
            // new count.
            recBrandCache.clear();
            typesCache.clear();
            topicCache.clear();
            count = 0;
            if(recTopics != null && recTopics.size() > 0){
                for(BrandTopic recTopic : recTopics){
                    typesCache.put(count, recTopic.getType());
                    topicCache.put(count, recTopic);
                    count++;
                }
            }

            if(topics != null && topics.size() > 0){
                // Example: with two recommended topics and topics in groups A, A, B, positions 0–1
                // are the recommended topics, 2–3 are group A, 4 is the title row for B, 5 is B, 6
                // is the footer, and count is 7.
                String currentId = "";
                for(int i = 0; i < topics.size(); i++){
                    BrandTopic topic = topics.get(i);
                    if(!currentId.equals(topic.getGroupId())){
                        // The title row gets its own object holding only the time title of the
                        // group's first topic.
                        BrandTopic t = new BrandTopic();
                        t.setTimeTitle(topic.getTimeTitle());
                        // The first group gets no title row; each later group gets a TYPE_TITLE
                        // row before its first topic.
                        if(i > 0){
                            typesCache.put(count, TYPE_TITLE);
                            topicCache.put(count, t);
                            count++;
                        }
                        typesCache.put(count, topic.getType());
                        topicCache.put(count, topic);
                        count++;
                        currentId = topic.getGroupId();
                    } else {
                        typesCache.put(count, topic.getType());
                        topicCache.put(count, topic);
                        count++;
                    }
                }
            }

            // The footer is always the last row, even when both lists are empty, so count is at
            // least 1.
            typesCache.put(count, TYPE_FOOT);
            count++;
         }
         return count;
    }

    @Override
    public int getItemViewType(int position) {
        return typesCache.get(position);
    }

    private void bindBrandCoverVH(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof BrandCoverVH){
            BrandCoverVH vh = (BrandCoverVH) holder;
            final BrandTopic topic = topicCache.get(position);
            if(topic != null){
                vh.title.setText(topic.getTitle());
                vh.time.setText(topic.getPublishTime());
                // Fixes the cover image width at about 2.14 times its height.
                vh.image.setAspectRatio(2.142857f);
                if(topic.getImageSrc() != null) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, topic.getImageSrc());
                }
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's context must be a MainActivity, or this cast fails on
                        // click.
                        UIHelper.jumpByUri((MainActivity) context, topic.getLink());
                    }
                });
                Logger.i("BrandAdapter", topic.getTitle());
            }
        }
    }

    private void bindBrandTopicVH(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof BrandTopicVH){
            BrandTopicVH vh = (BrandTopicVH) holder;
            final BrandTopic topic = topicCache.get(position);
            if(topic != null){
                if(!TextUtils.isEmpty(topic.getTag())) {
                    vh.title.setLabelAndContent(topic.getTag(), topic.getTitle());
                } else {
                    // Clears any label left by a recycled holder before the plain title is set.
                    vh.title.clearText();
                    vh.title.setText(topic.getTitle());
                }
                vh.time.setText(topic.getPublishTime());
                vh.originPrice.setText(topic.getOriginPrice());
                vh.originPrice.getPaint().setAntiAlias(true);
                // The strike-through flag is ORed into the paint's existing flags, so the other
                // paint flags are kept.
                vh.originPrice.getPaint().setFlags(vh.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.price.setText(topic.getCurPrice());
                vh.info.setText(topic.getTips());
                // Both branches set visibility because holders are reused between rows.
                if(topic.isSoldOut()){
                    vh.soldOut.setVisibility(View.VISIBLE);
                } else {
                    vh.soldOut.setVisibility(View.GONE);
                }
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, topic.getImageSrc());
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.clickBrandListItem(context, XsjApp.getInstance().getUserIdIfisLogin(), topic.getId());
                        UIHelper.jumpByUri((MainActivity) context, topic.getLink());
                    }
                });
                Logger.i("BrandAdapter", topic.getTitle());
            }
        }
    }

    private void bindBrandTitleVH(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof BrandTitleVH){
            BrandTitleVH vh = (BrandTitleVH) holder;
            BrandTopic topic = topicCache.get(position);
            if(topic != null){
                // The brand_update resource is used as a format string with the group's time title
                // as its argument.
                vh.title.setText(String.format(context.getResources().getString(R.string.brand_update), topic.getTimeTitle()));
                Logger.i("BrandAdapter", topic.getTimeTitle());
            }
        }
    }

    private void bindBrandTitleWithoutDividerVH(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof BrandTitleWithoutDivider){
            BrandTitleWithoutDivider vh = (BrandTitleWithoutDivider) holder;
            BrandTopic topic = topicCache.get(position);
            if(topic != null){
                vh.title.setText(topic.getTimeTitle());
                Logger.i("BrandAdapter", topic.getTimeTitle());
            }
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder){
        if(holder instanceof FooterViewHolder){
            FooterViewHolder vh = (FooterViewHolder) holder;
            // topicCache holds recommended topics, topics and title rows, so the footer is hidden
            // only when there are no rows above it at all.
            if(topicCache == null || topicCache.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                // While more pages may follow, the footer shows a spinner and the load-more text;
                // at the end it shows the no-more text.
                if(!isEnd){
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later addRecBrands appends to the
     * caller's list.
     */
    public void setRecBrands(List<RecBrand> rbs){
        recBrands.clear();
        count = -1;
        recBrands = rbs;
    }

    public void addRecBrands(List<RecBrand> rbs){
        count = -1;
        recBrands.addAll(rbs);
    }

    /**
     * Like setRecBrands, this keeps the passed list, and getItemCount iterates it directly.
     */
    public void setRecTopics(List<BrandTopic> rts){
        recTopics.clear();
        count = -1;
        recTopics = rts;
    }

    public void addRecTopics(List<BrandTopic> rts){
        count = -1;
        recTopics.addAll(rts);
    }

    /**
     * Copies the topics and rebuilds the id set, so duplicate checks in addTopics start from this
     * page.
     */
    public void setTopics(List<BrandTopic> ts){
        count = -1;
        ids.clear();
        topics.clear();
        topics.addAll(ts);
        for(BrandTopic t : ts){
            ids.add(t.getId());
        }
    }

    /**
     * Returns the live list; changes made through it do not reset count, so the caches stay stale
     * until a setter runs.
     */
    public List<BrandTopic> getTopics(){
        return topics;
    }

    public List<BrandTopic> getRecTopics(){
        return recTopics;
    }

    /**
     * Appends only topics whose id is not yet known and logs each duplicate; order within the
     * batch is kept.
     */
    public void addTopics(List<BrandTopic> ts){
        count = -1;
        for(BrandTopic t : ts){
            if(!ids.contains(t.getId())){
                topics.add(t);
                ids.add(t.getId());
            } else {
                Logger.e("setTopics", "the same id " + t.getId());
            }
        }
    }

    public void setIsEnd(boolean isEnd){
        this.isEnd = isEnd;
    }

    class BrandCoverVH extends RecyclerView.ViewHolder{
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

    class BrandTopicVH extends RecyclerView.ViewHolder{
        private SimpleDraweeView image;
        private LabelTextView title;
        private TextView info;
        private TextView price;
        private TextView originPrice;
        private TextView time;
        private ImageView soldOut;

        public BrandTopicVH(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_image);
            title = (LabelTextView) itemView.findViewById(R.id.tv_title);
            info = (TextView) itemView.findViewById(R.id.tv_info);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            originPrice = (TextView) itemView.findViewById(R.id.tv_origin_price);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            soldOut = (ImageView) itemView.findViewById(R.id.iv_sold_out);
        }
    }

    class BrandTitleVH extends RecyclerView.ViewHolder{
        private TextView title;

        public BrandTitleVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    class BrandTitleWithoutDivider extends RecyclerView.ViewHolder{
        private TextView title;

        public BrandTitleWithoutDivider(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
