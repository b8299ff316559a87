/*
 * Binds one FeedItem into a single-image topic row from R.layout.item_topic_vh. The constructor
 * caches every child view, and bindData then drives them from the item. It sets the image ratio
 * and load, a click that opens the item link, the title with read-state colour and an optional
 * pinned label, a media-role badge, the video icon and duration, either the author row or a plain
 * name, a tip image and three counters. Most views get an explicit visibility on each call, so a
 * recycled holder does not keep the previous item's state for them.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.FeedItem;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.LabelTextView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

/**
 * 首页
 * 话题
 * 单个样式:
 *
 */

public class FeedSingleViewHolder extends BaseViewHolder {

    public ImageView     ivVideoPlay;
    public TextView      tvVideoTime;
    public CheckBox      checkBox;
    public LinearLayout  llItemContent;
    public LinearLayout  llUserInfo;//用户名头像

    public SimpleDraweeView image;
    public SimpleDraweeView avatar;
    public LabelTextView    title;
    public TextView         itemCount;//商品个数
    public TextView         res;
    public TextView         commentCount;
    public TextView         readCount;
    public SimpleDraweeView tip;
    public TextView         tvUserName;
    public ImageView ivMediaRole;

    public FeedSingleViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_topic_vh);
        ivVideoPlay=(ImageView)itemView.findViewById(R.id.iv_play_video);
        tvVideoTime=(TextView)itemView.findViewById(R.id.tv_video_time);
        checkBox=(CheckBox)itemView.findViewById(R.id.cb_item);
        llItemContent=(LinearLayout)itemView.findViewById(R.id.ll_item_content);
        llUserInfo=(LinearLayout)itemView.findViewById(R.id.ll_user_info);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_image);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar);
        title = (LabelTextView) itemView.findViewById(R.id.tv_title);
        itemCount = (TextView) itemView.findViewById(R.id.tv_item_count);
        res = (TextView) itemView.findViewById(R.id.tv_topic_res);
        commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
        readCount = (TextView) itemView.findViewById(R.id.tv_read_count);
        tip=(SimpleDraweeView)itemView.findViewById(R.id.tip);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        ivMediaRole=(ImageView)itemView.findViewById(R.id.iv_media_role);
    }

    /**
     * feedItem is dereferenced at once, so it must not be null. changeTitleColor turns on the grey
     * title for items in read history and on click. When it is false, any non-empty title gets
     * text_color_1.
     */
    public void bindData(final FeedItem feedItem, final boolean changeTitleColor){

        // Image work runs only when there is an image with a non-empty src; otherwise the image
        // view keeps its previous ratio and content. The ratio is computed in float, so a 600x400
        // image gives 1.5 and the drawee height follows its width. The play icon gets a height of
        // 0.8 of its layout width, e.g. 50 px wide becomes 40 px tall.
        if (null != feedItem.getImage() && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {
            image.setAspectRatio(1.0f * feedItem.getImage().getW() / feedItem.getImage().getH());
            ivVideoPlay.getLayoutParams().height = (int) (ivVideoPlay.getLayoutParams().width * .8f);
            FrescoUtils.loadSimpleDraweeViewByTag(image, feedItem.getImage().getSrc());
        }
        // Setting a listener replaces the earlier one, so a click always refers to the item bound
        // last. It opens the item link, greys the title right away when changeTitleColor is set,
        // then reports the item id to statistics.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startActivity(context, feedItem.getLink());
                if (changeTitleColor) {
                    title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                }
                StatisticsUtils.clickFeedListItem(context, feedItem.getId());
            }
        });




            // The title text falls back to the item content when the title is empty. If both are
            // empty, the title view is not touched and keeps its previous text and colour.
            String content = feedItem.getTitle();
            if(TextUtils.isEmpty(content)){
                content = feedItem.getContent();
            }
            if(!TextUtils.isEmpty(content)){
                title.setTextSize(16.0f);
                // Grey (text_color_4) marks an item that HistoryFeedDao reports as read, and that
                // check is made only when changeTitleColor is true. Every other item gets
                // text_color_1.
                if (changeTitleColor && HistoryFeedDao.getInstance().getItemById(feedItem.getId())) {
                    title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                } else {
                    title.setTextColor(context.getResources().getColor(R.color.text_color_1));
                }
                // Pinned items get the setToTop string as a label before the content. Other items
                // clear the label and set the plain content. Only when that content contains a
                // closing </a> tag does RichTextUtil attach links to the title.
                if (feedItem.isTop()) {
                    title.setLabelAndContent(context.getResources().getString(R.string.setToTop), content);
                } else {
                    title.setLabelAndContent(null, content);

                    title.setText(content);
                    if (content.contains("</a>")) {
                        RichTextUtil.attachHtmlLink(title);
                    }
                }
            }
        // Roles 1, 2 and 4 each show their own badge drawable. Any other value, including 3, hides
        // the badge.
        switch (feedItem.getMediaRole()){
            case 1:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_04_1);
                break;
            case 2:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_04_2);
                break;
            case 4:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_04_4);
                break;
            default:
                ivMediaRole.setVisibility(View.GONE);
                break;
        }

        // Without a video both the play icon and tvVideoTime are hidden.
        if (feedItem.isHasVideo()) {
            ivVideoPlay.setVisibility(View.VISIBLE);
            // The duration appears only when the item has a video and a non-empty duration string,
            // shown exactly as given.
            if (!TextUtils.isEmpty(feedItem.getVideoDur())) {
                tvVideoTime.setVisibility(View.VISIBLE);
                tvVideoTime.setText(feedItem.getVideoDur());
            } else {
                tvVideoTime.setVisibility(View.GONE);
            }
        } else {
            ivVideoPlay.setVisibility(View.GONE);
            tvVideoTime.setVisibility(View.GONE);
        }

        // Role 3 shows the name alone in res and hides the avatar row. Every other role loads the
        // avatar, puts the name in the user row and hides res, so exactly one of the two is
        // visible.
        if (feedItem.getMediaRole() != 3) {
            FrescoUtils.loadSimpleDraweeView(feedItem.getAvatar(), avatar);
            tvUserName.setText(feedItem.getName());
            llUserInfo.setVisibility(View.VISIBLE);
            res.setVisibility(View.GONE);
        } else {
            res.setText(feedItem.getName());
            llUserInfo.setVisibility(View.GONE);
            res.setVisibility(View.VISIBLE);
        }

        // Only a null tips object hides the tip. Any non-null value is handed to
        // FrescoUtils.loadFeedTip.
        if (null != feedItem.getTips()) {
            tip.setVisibility(View.VISIBLE);
            FrescoUtils.loadFeedTip(feedItem.getTips(), tip);
        } else {
            tip.setVisibility(View.GONE);
        }

        // Each counter shows only for a positive value, so a zero or negative count hides it. For
        // example, itemCount 3 shows "3".
        if (feedItem.getItemCount() > 0) {
            itemCount.setVisibility(View.VISIBLE);
            itemCount.setText(String.valueOf(feedItem.getItemCount()));
        } else {
            itemCount.setVisibility(View.GONE);
        }
        if (feedItem.getCmtCount() > 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(feedItem.getCmtCount()));
        } else {
            commentCount.setVisibility(View.GONE);
        }
        if (feedItem.getReadCount() > 0) {
            readCount.setVisibility(View.VISIBLE);
            readCount.setText(String.valueOf(feedItem.getReadCount()));
        } else {
            readCount.setVisibility(View.GONE);
        }

        // Writes the comment count even when it is zero and the view was hidden above, leaving "0"
        // as its text.
        commentCount.setText(String.valueOf(feedItem.getCmtCount()));
    }
}
