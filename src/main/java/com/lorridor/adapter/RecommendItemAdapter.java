/*
 * Pages a list of recommended media accounts through a PagerAdapter, three accounts per page, each
 * with a follow button. getCount splits the source list once into page-sized groups held in
 * mediasArray. instantiateItem inflates one view per page, fills it through bindData and caches it
 * in views, so later visits reuse the view without binding it again. A follow button click sends a
 * follow request, or an unfollow request after a confirm dialog, through HttpConnection. The
 * callbacks update the shared MediaInfo and the button on the UI thread, then broadcast the
 * change; the context is cast to BaseActivity throughout, so it must be one.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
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
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.MediaInfo;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is grouped when the adapter is built; the grouping first happens when the ViewPager
 * calls getCount.
 */
public class RecommendItemAdapter extends PagerAdapter {

    /**
     * Cast to BaseActivity for navigation, dialogs, toasts and runOnUiThread, so a context that is
     * not a BaseActivity fails with ClassCastException on those paths.
     */
    private Context context;
    /**
     * Maps each page index to that page's media, filled by getCount; every list holds three items
     * except possibly the last, which holds the remainder.
     */
    private SparseArray<List<MediaInfo>> mediasArray = new SparseArray<>();
    /**
     * Source list; only getCount reads it, and only on its first call.
     */
    private List<MediaInfo> mediaInfos;
    /**
     * -1 means not yet computed; getPagerItemsCount returns the field as it stands, so it reads -1
     * until getCount has run.
     */
    private int count = -1;  //pager 的总数，一个pager 显示最多3个media

    /**
     * Holds one inflated view per page index; entries are never removed, so each page is inflated
     * and bound once for the adapter's lifetime.
     */
    private SparseArray<View> views = new SparseArray<>();

    /**
     * Keeps the list reference only; a list changed before the first getCount call is grouped as
     * it stands at that moment.
     */
    public RecommendItemAdapter(Context context, List<MediaInfo> mediaInfos) {
        this.context = context;
        this.mediaInfos = mediaInfos;
    }

    @Override
    public int getCount() {
        // Computes only on the first call; later calls return the cached count even if mediaInfos
        // has changed since.
        if (count < 0) {
            count = 0;
            // A null or empty list leaves count at 0 and mediasArray empty.
            if (mediaInfos != null && mediaInfos.size() > 0) {
                // Ceiling of size / 3: for 7 items, 7 % 3 is 1, so count is 7 / 3 + 1 = 3; for 6
                // items it is exactly 2.
                count = mediaInfos.size() % 3 == 0 ? mediaInfos.size() / 3 : mediaInfos.size() / 3 + 1;
                // itemCount is shared across pages, so each page continues where the previous one
                // stopped: for 7 items page 0 gets indexes 0 to 2, page 1 gets 3 to 5 and page 2
                // gets 6.
                for (int i = 0, itemCount = 0; i < count; i++) {
                    List<MediaInfo> mInfos = new ArrayList<>();
                    while (itemCount < mediaInfos.size()) {
                        // The post-increment moves the shared cursor even when this item fills the
                        // page, so the next page starts on the following item.
                        MediaInfo mInfo = mediaInfos.get(itemCount++);
                        mInfos.add(mInfo);
                        // Stops once the page holds three items; on the last page the while
                        // condition ends the loop earlier when the list runs out.
                        if (mInfos.size() > 2) {
                            break;
                        }
                    }
                    // Every page index from 0 to count - 1 gets a list, so instantiateItem finds
                    // an entry for each valid position.
                    mediasArray.put(i, mInfos);
                }
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // Tells the ViewPager that every page is gone after notifyDataSetChanged, so it
        // instantiates them again; because views keeps the old page views and count stays cached,
        // the same bound views come back.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only a page not seen before is inflated and bound; a page destroyed earlier is
        // reattached as it is and keeps any follow state set on its buttons.
        if (views.get(position) == null) {
            // Inflated without a parent; the view is attached by the addView call below instead.
            View view = LayoutInflater.from(context).inflate(R.layout.vh_recommend_media, null, false);
            views.put(position, view);
            // Relies on getCount having already filled mediasArray for this position.
            List<MediaInfo> mediaInfos = mediasArray.get(position);
            bindData(view, mediaInfos);
        }
        // Runs on every instantiation, because destroyItem detaches the cached view from the
        // container.
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * Fills the three fixed slots of a page layout from medias, which holds one to three items.
     * Slot n shows medias.get(n - 1) and is hidden when the list is shorter, so the last page of 7
     * items shows slot 1 and hides slots 2 and 3.
     */
    private void bindData(View view, List<MediaInfo> medias) {
        ImageView ivMediaRole1 = (ImageView) view.findViewById(R.id.iv_media_role_1);
        ImageView ivMediaRole2 = (ImageView) view.findViewById(R.id.iv_media_role_2);
        ImageView ivMediaRole3 = (ImageView) view.findViewById(R.id.iv_media_role_3);
        SimpleDraweeView avatar1 = (SimpleDraweeView) view.findViewById(R.id.avatar_1);
        SimpleDraweeView avatar2 = (SimpleDraweeView) view.findViewById(R.id.avatar_2);
        SimpleDraweeView avatar3 = (SimpleDraweeView) view.findViewById(R.id.avatar_3);
        TextView tvName1 = (TextView) view.findViewById(R.id.tv_name_1);
        TextView tvName2 = (TextView) view.findViewById(R.id.tv_name_2);
        TextView tvName3 = (TextView) view.findViewById(R.id.tv_name_3);
        TextView tvLikeCount1 = (TextView) view.findViewById(R.id.tv_like_count_1);
        TextView tvLikeCount2 = (TextView) view.findViewById(R.id.tv_like_count_2);
        TextView tvLikeCount3 = (TextView) view.findViewById(R.id.tv_like_count_3);
        TextView tvArticlesCount1 = (TextView) view.findViewById(R.id.tv_article_count_1);
        TextView tvArticlesCount2 = (TextView) view.findViewById(R.id.tv_article_count_2);
        TextView tvArticlesCount3 = (TextView) view.findViewById(R.id.tv_article_count_3);
        TextView tvReason1 = (TextView) view.findViewById(R.id.tv_recommend_reason_1);
        TextView tvReason2 = (TextView) view.findViewById(R.id.tv_recommend_reason_2);
        TextView tvReason3 = (TextView) view.findViewById(R.id.tv_recommend_reason_3);
        TextView tvFollowerCount1 = (TextView) view.findViewById(R.id.tv_follower_count_1);
        TextView tvFollowerCount2 = (TextView) view.findViewById(R.id.tv_follower_count_2);
        TextView tvFollowerCount3 = (TextView) view.findViewById(R.id.tv_follower_count_3);
        TextView tvFollow1 = (TextView) view.findViewById(R.id.tv_follow_1);
        TextView tvFollow2 = (TextView) view.findViewById(R.id.tv_follow_2);
        TextView tvFollow3 = (TextView) view.findViewById(R.id.tv_follow_3);
        LinearLayout llMedia1 = (LinearLayout) view.findViewById(R.id.media_1);
        LinearLayout llMedia2 = (LinearLayout) view.findViewById(R.id.media_2);
        LinearLayout llMedia3 = (LinearLayout) view.findViewById(R.id.media_3);

        //media 1
        if (medias.size() > 0) {
            // Set explicitly because the else branch hides the slot.
            llMedia1.setVisibility(View.VISIBLE);
            // Final so the listeners below read this same object at click time; that is how they
            // see isFollowed changes made by the network callbacks.
            final MediaInfo mediaInfo = medias.get(0);
            llMedia1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the media's link through the page's activity.
                    UIHelper.jumpByUri((BaseActivity) context, mediaInfo.getLink());
                }
            });
            // Roles 1, 2 and 4 show their badge drawable; roles 0 and 3, and any other value, hide
            // the badge.
            switch (mediaInfo.getMediaRole()) {
                case 0:
                case 3:
                    ivMediaRole1.setVisibility(View.GONE);
                    break;
                case 1:
                    ivMediaRole1.setVisibility(View.VISIBLE);
                    ivMediaRole1.setImageResource(R.drawable.ic_media_role_02_1);
                    break;
                case 2:
                    ivMediaRole1.setVisibility(View.VISIBLE);
                    ivMediaRole1.setImageResource(R.drawable.ic_media_role_02_2);
                    break;
                case 4:
                    ivMediaRole1.setVisibility(View.VISIBLE);
                    ivMediaRole1.setImageResource(R.drawable.ic_media_role_02_4);
                    break;
                default:
                    ivMediaRole1.setVisibility(View.GONE);
                    break;
            }
            // Each label is built as the localized word, a space, then the number.
            tvArticlesCount1.setText(context.getResources().getString(R.string.article) + " " + mediaInfo.getCount());
            tvLikeCount1.setText(context.getResources().getString(R.string.like) + " " + mediaInfo.getLikeCount());

            // A non-empty recommendation reason is formatted into the recommend_reason string;
            // with no reason the media description is shown instead.
            if (!TextUtils.isEmpty(mediaInfo.getReason())) {
                tvReason1.setText(String.format(context.getString(R.string.recommend_reason), mediaInfo.getReason()));
            } else {
                tvReason1.setText(mediaInfo.getDesc());
            }

            FrescoUtils.loadSimpleDraweeView(mediaInfo.getAvatar(), avatar1);

            tvName1.setText(mediaInfo.getName());

            // Same word, space, number pattern for the follower count.
            String fansCount = context.getResources().getString(R.string.fans) + " " + mediaInfo.getFollowerCount();

            tvFollowerCount1.setText(fansCount);

            // Initial button state mirrors isFollowed. When followed it shows the already-followed
            // text in the muted color, with no icon, and is selected. Otherwise it shows the
            // follow text in the accent color with the plus icon and is unselected. followMedia
            // and cancelFollowMedia apply the same two states.
            if (mediaInfo.isFollowed()) {
                tvFollow1.setText(context.getResources().getString(R.string.follow_already));
                tvFollow1.setTextColor(context.getResources().getColor(R.color.text_color_3));
                tvFollow1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFollow1.setSelected(true);
            } else {
                tvFollow1.setSelected(false);
                tvFollow1.setText(context.getResources().getString(R.string.follow));
                tvFollow1.setTextColor(context.getResources().getColor(R.color.color_8));
                tvFollow1.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
            }
            // One listener handles both directions; which branch runs depends on the model's state
            // at the moment of the click.
            tvFollow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfollowing needs confirmation in a dialog that is three quarters of the
                    // display width wide and three quarters of that tall, using integer division:
                    // a 1080-wide display gives 1080 / 4 * 3 = 810 by 810 / 4 * 3 = 606.
                    if (mediaInfo.isFollowed()) {
                        //取消关注
                        new TipDialog.Builder(context, R.style.reportdialog,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3)
                                    .cancelable(true)
                                    .tip(context.getString(R.string.unfollow_tip))
                                    .tipColor(context.getResources().getColor(R.color.text_color_1))
                                    .leftText(context.getString(R.string.cancel))
                                    .leftTextColor(context.getResources().getColor(R.color.text_color_3))
                                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            // Cancel only closes the dialog; no request is sent.
                                            builder.dismiss();
                                        }
                                    })
                                    .rightText(context.getString(R.string.confirm))
                                    .rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            // The request is sent before the dialog closes; the
                                            // button changes only if the server reports success.
                                            cancelFollowMedia(mediaInfo, tvFollow1, mediaInfo.getMediaId());
                                            builder.dismiss();
                                        }
                                    })
                                    .show();
                    } else {
                        // Following requires a logged-in user; otherwise the login screen opens
                        // and no request is sent.
                        if (XsjApp.getInstance().isLogin()) {
                            followMedia(mediaInfo, tvFollow1, mediaInfo.getMediaId());
                        } else {
                            UIHelper.jumpToLoginIndex((BaseActivity) context);
                        }
                    }
                }
            });

        } else {
            llMedia1.setVisibility(View.GONE);
        }

        // Slot 2 repeats slot 1's binding and follow flow for the second item of the page, with
        // its own views.
        if (medias.size() > 1) {
            llMedia2.setVisibility(View.VISIBLE);
            final MediaInfo mediaInfo = medias.get(1);
            llMedia2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri((BaseActivity) context, mediaInfo.getLink());
                }
            });
            tvArticlesCount2.setText(context.getResources().getString(R.string.article) + " " + mediaInfo.getCount());
            tvLikeCount2.setText(context.getResources().getString(R.string.like) + " " + mediaInfo.getLikeCount());
            if (!TextUtils.isEmpty(mediaInfo.getReason())) {
                tvReason2.setText(String.format(context.getString(R.string.recommend_reason), mediaInfo.getReason()));
            } else {
                tvReason2.setText(mediaInfo.getDesc());
            }
            switch (mediaInfo.getMediaRole()) {
                case 0:
                case 3:
                    ivMediaRole2.setVisibility(View.GONE);
                    break;
                case 1:
                    ivMediaRole2.setVisibility(View.VISIBLE);
                    ivMediaRole2.setImageResource(R.drawable.ic_media_role_02_1);
                    break;
                case 2:
                    ivMediaRole2.setVisibility(View.VISIBLE);
                    ivMediaRole2.setImageResource(R.drawable.ic_media_role_02_2);
                    break;
                case 4:
                    ivMediaRole2.setVisibility(View.VISIBLE);
                    ivMediaRole2.setImageResource(R.drawable.ic_media_role_02_4);
                    break;
                default:
                    ivMediaRole2.setVisibility(View.GONE);
                    break;
            }
            FrescoUtils.loadCircleDraweeView(mediaInfo.getAvatar(), avatar2);
            tvName2.setText(mediaInfo.getName());
            String fansCount = context.getResources().getString(R.string.fans) + " " + mediaInfo.getFollowerCount();
            tvFollowerCount2.setText(fansCount);

            if (mediaInfo.isFollowed()) {
                tvFollow2.setText(context.getResources().getString(R.string.follow_already));
                tvFollow2.setTextColor(context.getResources().getColor(R.color.text_color_3));
                tvFollow2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFollow2.setSelected(true);
            } else {
                tvFollow2.setSelected(false);
                tvFollow2.setText(context.getResources().getString(R.string.follow));
                tvFollow2.setTextColor(context.getResources().getColor(R.color.color_8));
                tvFollow2.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
            }

            tvFollow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same confirm-then-unfollow flow as slot 1, acting on tvFollow2.
                    if (mediaInfo.isFollowed()) {
                        //取消关注
                        new TipDialog.Builder(context, R.style.reportdialog,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3)
                                    .cancelable(true)
                                    .tip(context.getString(R.string.unfollow_tip))
                                    .tipColor(context.getResources().getColor(R.color.text_color_1))
                                    .leftText(context.getString(R.string.cancel))
                                    .leftTextColor(context.getResources().getColor(R.color.text_color_3))
                                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            builder.dismiss();
                                        }
                                    })
                                    .rightText(context.getString(R.string.confirm))
                                    .rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            cancelFollowMedia(mediaInfo, tvFollow2, mediaInfo.getMediaId());
                                            builder.dismiss();
                                        }
                                    })
                                    .show();
                    } else {
                        // Same login check as slot 1 before sending a follow request.
                        if (XsjApp.getInstance().isLogin()) {
                            followMedia(mediaInfo, tvFollow2, mediaInfo.getMediaId());
                        } else {
                            UIHelper.jumpToLoginIndex((BaseActivity) context);
                        }
                    }
                }
            });
        } else {
            llMedia2.setVisibility(View.GONE);
        }

        // Slot 3 is filled only on a full page of three.
        if (medias.size() > 2) {
            llMedia3.setVisibility(View.VISIBLE);
            final MediaInfo mediaInfo = medias.get(2);
            llMedia3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri((BaseActivity) context, mediaInfo.getLink());
                }
            });
            if (!TextUtils.isEmpty(mediaInfo.getReason())) {
                tvReason3.setText(String.format(context.getString(R.string.recommend_reason), mediaInfo.getReason()));
            } else {
                tvReason3.setText(mediaInfo.getDesc());
            }

            switch (mediaInfo.getMediaRole()) {
                case 0:
                case 3:
                    ivMediaRole3.setVisibility(View.GONE);
                    break;
                case 1:
                    ivMediaRole3.setVisibility(View.VISIBLE);
                    ivMediaRole3.setImageResource(R.drawable.ic_media_role_02_1);
                    break;
                case 2:
                    ivMediaRole3.setVisibility(View.VISIBLE);
                    ivMediaRole3.setImageResource(R.drawable.ic_media_role_02_2);
                    break;
                case 4:
                    ivMediaRole3.setVisibility(View.VISIBLE);
                    ivMediaRole3.setImageResource(R.drawable.ic_media_role_02_4);
                    break;
                default:
                    ivMediaRole3.setVisibility(View.GONE);
                    break;
            }

            tvArticlesCount3.setText(context.getResources().getString(R.string.article) + " " + mediaInfo.getCount());
            tvLikeCount3.setText(context.getResources().getString(R.string.like) + " " + mediaInfo.getLikeCount());

            FrescoUtils.loadCircleDraweeView(mediaInfo.getAvatar(), avatar3);

            tvName3.setText(mediaInfo.getName());
            String fansCount = context.getResources().getString(R.string.fans) + " " + mediaInfo.getFollowerCount();
            tvFollowerCount3.setText(fansCount);

            if (mediaInfo.isFollowed()) {
                tvFollow3.setText(context.getResources().getString(R.string.follow_already));
                tvFollow3.setTextColor(context.getResources().getColor(R.color.text_color_3));
                tvFollow3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFollow3.setSelected(true);
            } else {
                tvFollow3.setText(context.getResources().getString(R.string.follow));
                tvFollow3.setTextColor(context.getResources().getColor(R.color.color_8));
                tvFollow3.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
                tvFollow3.setSelected(false);
            }
            // Same follow and unfollow flow as the other slots, acting on tvFollow3.
            tvFollow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaInfo.isFollowed()) {
                        //取消关注
                        new TipDialog.Builder(context, R.style.reportdialog,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3)
                                    .cancelable(true)
                                    .tip(context.getString(R.string.unfollow_tip))
                                    .tipColor(context.getResources().getColor(R.color.text_color_1))
                                    .leftText(context.getString(R.string.cancel))
                                    .leftTextColor(context.getResources().getColor(R.color.text_color_3))
                                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            builder.dismiss();
                                        }
                                    })
                                    .rightText(context.getString(R.string.confirm))
                                    .rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog builder) {
                                            cancelFollowMedia(mediaInfo, tvFollow3, mediaInfo.getMediaId());
                                            builder.dismiss();
                                        }
                                    })
                                    .show();
                    } else {
                        if (XsjApp.getInstance().isLogin()) {
                            followMedia(mediaInfo, tvFollow3, mediaInfo.getMediaId());
                        } else {
                            UIHelper.jumpToLoginIndex((BaseActivity) context);
                        }
                    }
                }
            });
        } else {
            // Hidden on any page with fewer than three items, which can only be the last page.
            llMedia3.setVisibility(View.GONE);
        }

    }

    /**
     * Sends a follow request carrying mediaId and, on success, moves the model and the given
     * button to the followed state. The statistics event is recorded when the request is sent,
     * before any response arrives. The success path posts its view changes through runOnUiThread
     * so they run on the UI thread.
     */
    private void followMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        StatisticsUtils.mediaDeteilClickFollow(context, mediaId);
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSucc, Object obj) {
                // On failure, the string form of obj is shown as a toast and neither the model nor
                // the button changes.
                if (isSucc) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updating the shared MediaInfo makes the button's next click take the
                            // unfollow branch.
                            media.setFollowed(true);
                            textView.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            textView.setText(context.getResources().getString(R.string.follow_already));
                            // Broadcasts follow_action with the id under bundle_media_id for any
                            // registered receivers.
                            context.sendBroadcast(new Intent("follow_action").putExtra("bundle_media_id", mediaId));
                            ((BaseActivity) context).showToast(context.getString(R.string.follow_success));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(obj.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Unfollow counterpart of followMedia: it sends MEDIA_UNFOLLOW and, on success, restores the
     * unfollowed model and button state and broadcasts unfollow_action. Unlike followMedia it
     * records no statistics event and shows no success toast.
     */
    private void cancelFollowMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSucc, Object obj) {
                if (isSucc) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting isFollowed sends the next click back to the follow branch,
                            // which needs no dialog.
                            media.setFollowed(false);
                            textView.setSelected(false);
                            textView.setText(context.getString(R.string.follow));
                            textView.setTextColor(context.getResources().getColor(R.color.color_8));
                            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
                            // Carries the id under the same bundle_media_id key as the follow
                            // broadcast.
                            context.sendBroadcast(new Intent("unfollow_action").putExtra("bundle_media_id", mediaId));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(obj.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Returns the cached page count without computing it: -1 before the first getCount call, the
     * page total after it.
     */
    public int getPagerItemsCount() {
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only detaches the view; it stays in views for reuse by instantiateItem, so pages are
        // neither bound again nor released while the adapter lives.
        if (views.get(position) != null) {
            container.removeView(views.get(position));
        }
    }
}
