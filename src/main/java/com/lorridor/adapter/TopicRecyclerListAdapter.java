/*
 * Binds a list of topic items plus one trailing footer row into a RecyclerView. getItemCount
 * reports the list size plus one, getItemViewType marks the position equal to the list size as the
 * footer, and onCreateViewHolder and onBindViewHolder branch on that type. Topic rows scale the
 * cover image to the screen width and reveal the label only after the image finishes loading. Long
 * titles are shortened with a shared Paint, and any bracketed part is split across three text
 * views. The caller supplies the list with setTopicItems before the first layout and sets isEnd to
 * choose the footer text; neither setter notifies the adapter.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorridor.R;
import com.lorridor.bean.TopicItem;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.TopicItemViewHolder;

import java.util.List;

public class TopicRecyclerListAdapter  extends RecyclerView.Adapter{

    /**
     * View type for the footer row; topic rows use the value from super.getItemViewType, which
     * returns 0, so the two must differ.
     */
    private static final  int FOOTER = 1;
    private Context context;
    private List<TopicItem> topicItems;
    /**
     * Widest title in pixels before truncation; 0 means not yet computed, and it is filled on the
     * first topic bind and reused afterwards.
     */
    private int titleMaxWidth = 0;
    /**
     * Shared by every title measurement; its text size is set on each bind before measuring.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TopicRecyclerListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == FOOTER){
            vh = new FooterViewHolder(context, parent);
        }else {
           vh = new TopicItemViewHolder(context, parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if(itemType == FOOTER){
            FooterViewHolder viewHolder = (FooterViewHolder)holder;
            // isEnd is read at bind time, so a change takes effect only when the footer is
            // rebound.
            if(isEnd){
                viewHolder.pb.setVisibility(View.GONE);
                viewHolder.tipText.setText(R.string.no_more);
            }else{
                viewHolder.pb.setVisibility(View.VISIBLE);
                viewHolder.tipText.setText(R.string.load_more);
            }
        }else{
            // Positions below the list size are topic rows, so this index is always in range here.
            final TopicItem item = topicItems.get(position);
            final TopicItemViewHolder viewHolder = (TopicItemViewHolder)holder;
            // The label stays hidden until Fresco reports the final image, so a recycled row does
            // not show its label over a placeholder or over the previous item's image.
            viewHolder.rlTopicLabel.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(item.getImageSrc())){
                ViewGroup.LayoutParams params = viewHolder.ivTopicImage.getLayoutParams();
                // Image width is the screen width less one margin on each side, and the height
                // keeps the item's aspect ratio with integer division. For example, a screen of
                // 1080 with a margin of 20 gives a width of 1040, and a 600x400 item gets a height
                // of 400*1040/600 = 693.
                int sWidth = ScreenUtils.instance(context).getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.space_20px) * 2;
                params.height = item.getHeight() * sWidth / item.getWidth();
                params.width = sWidth;
                // The border view gets the same computed height, so it matches the image.
                viewHolder.border.getLayoutParams().height = item.getHeight() * sWidth / item.getWidth();
                viewHolder.ivTopicImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on an item without a link does nothing, and no statistics event is
                        // recorded.
                        if(!TextUtils.isEmpty(item.getLink())){
                            StatisticsUtils.addTopicOnclickEvent(context, item);
                            UIHelper.startActivity(context, item.getLink());
                       }
                    }
                });
                if(!TextUtils.isEmpty(item.getImageSrc())){
                    ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>(){
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            viewHolder.rlTopicLabel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                        }
                    };
                    // Passing the old controller lets Fresco reuse it for the recycled view
                    // instead of building a fresh one.
                    DraweeController controller =  Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setOldController(viewHolder.ivTopicImage.getController())
                            .setUri(Uri.parse(item.getImageSrc())).build();
                    viewHolder.ivTopicImage.getHierarchy().setPlaceholderImage(R.drawable.default_cover_image);
                    viewHolder.ivTopicImage.setController(controller);
                }
            } else {
                // With no image, clearing the controller and the listener stops a recycled view
                // from showing or opening the previous item's image.
                viewHolder.ivTopicImage.setController(null);
                viewHolder.ivTopicImage.setOnClickListener(null);
            }
            if(!item.isHidden()){
                viewHolder.tvTopicReadCount.setVisibility(View.VISIBLE);
                viewHolder.tvTopicReadCount.setText(String.valueOf(item.getReadCount()));
            }else{
                viewHolder.tvTopicReadCount.setVisibility(View.GONE);
            }
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
            if (titleMaxWidth <= 0){
                // Display width minus two 30px margins, two 20px margins and a 90dp area, computed
                // once and cached in the field for all later rows.
                titleMaxWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelOffset(R.dimen.space_30px) * 2
                        - context.getResources().getDimensionPixelOffset(R.dimen.space_20px) * 2 - context.getResources().getDimensionPixelOffset(R.dimen.space_90dp);
            }
            if (!TextUtils.isEmpty(item.getTitle())){
                int textWidth = (int) paint.measureText(item.getTitle());
                if (textWidth > titleMaxWidth) { //标题过长，需剪裁！
                    String newTitle = ""; //临时变量，用于装载剪裁后的字符串
                    char[] titleChar = item.getTitle().toCharArray();
                    // Builds the title one character at a time until its measured width reaches
                    // titleMaxWidth. If exactly one character remains after that point, it is
                    // appended in full. If more remain, the ellipsis string is appended, and if
                    // none remain nothing is added. For "abcdef", stopping at "abc" gives "abc"
                    // plus the ellipsis, while stopping at "abcde" gives "abcdef".
                    for (int i = 0; i < titleChar.length; i++){
                        newTitle = newTitle + titleChar[i];
                        int nowLength = (int)paint.measureText(newTitle);
                        if(nowLength >= titleMaxWidth){
                            if (i+1 == titleChar.length - 1){
                                newTitle = newTitle + titleChar[i + 1];
                            } else if (i + 1 < titleChar.length - 1){
                                newTitle = newTitle + context.getResources().getString(R.string.ellipsis);// 省略号
                            }
                            i = titleChar.length + 1; // 相当于 break
                        }
                    }
                    // The shortened title is written back into the item, so later binds of the
                    // same item measure the already shortened text.
                    item.setTitle(newTitle+"");
                }
                if (item.getTitle().contains("[") && item.getTitle().contains("]")) {
                    try {
                        viewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvTopicTitleBody.setVisibility(View.VISIBLE);
                        viewHolder.tvTopicTitleEnd.setVisibility(View.VISIBLE);
                        // Splits "a[b]c" into a prefix, a bracket body and a suffix shown in three
                        // views: s is ["a","b]c"] and str is ["b","c"]. When "]" ends the title,
                        // split drops the trailing empty string and str[1] throws. The catch then
                        // shows the title with its brackets removed in one view. The same happens
                        // when "]" comes before "[".
                        String[] s = item.getTitle().split("\\[");
                        viewHolder.tvTopicTitle.setText(String.valueOf(s[0]));
                        String[] str = s[1].split("\\]");
                        viewHolder.tvTopicTitleBody.setText(String.valueOf(str[0]));
                        viewHolder.tvTopicTitleEnd.setText(String.valueOf(str[1]));
                    } catch (Exception e) {
                        String title = "" + item.getTitle();
                        title = title.replaceAll("\\[", "");
                        title = title.replaceAll("\\]", "");
                        viewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                        viewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
                        viewHolder.tvTopicTitle.setText(String.valueOf(title));
                    }
                } else {
                    viewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                    viewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
                    viewHolder.tvTopicTitle.setText(String.valueOf(item.getTitle()));
                }
            }else{
                // Without a title the label background is cleared and the read count gets its own
                // background.
                viewHolder.rlTopicLabel.setBackgroundResource(0);
                viewHolder.tvTopicReadCount.setBackgroundResource(R.drawable.read_count_background);
                viewHolder.tvTopicTitle.setVisibility(View.GONE);
                viewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                viewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
            }
            // Runs after the isHidden branch, so the read count's final visibility depends only on
            // whether the count is non-negative.
            if (item.getReadCount() >= 0){
                viewHolder.tvTopicReadCount.setVisibility(View.VISIBLE);
                viewHolder.tvTopicReadCount.setText(String.valueOf(item.getReadCount()));
            }else{
                viewHolder.tvTopicReadCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position is reserved for the footer. A null list yields 0 rows, so
        // getItemViewType is not asked about any position before setTopicItems runs.
        return topicItems == null ? 0 : topicItems.size() + 1;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up here and
     * addTopicItems appends into it.
     */
    public void setTopicItems(List<TopicItem> topicItems) {
        this.topicItems = topicItems;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == topicItems.size()) {
            return FOOTER;
        }else{
            return super.getItemViewType(position);
        }
    }

    /**
     * Appends only when both lists are non-null; null input, or no earlier setTopicItems call, is
     * ignored. No notify call is made, so the caller must notify the adapter.
     */
    public void addTopicItems(List<TopicItem> topicItems){
        if (topicItems != null && this.topicItems != null){
            this.topicItems.addAll(topicItems);
        }
    }

    /**
     * Set by the caller when no more pages exist; chooses between the no-more and load-more footer
     * text.
     */
    private boolean isEnd;

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

}
