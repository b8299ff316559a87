/*
 * Shows one feed's detail page. It fetches the feed named by the feedId URI parameter, fills the
 * bottom bar (favorite, like, comment count, share) and hands the response to
 * FeedDetailPageAdapter. The adapter draws the content and comments and calls back here to play
 * video, load more comments or start a reply. Comment paging carries the wp cursor and isEnd flag
 * from the first response into each later page request. Video progress is stored per URL in
 * RecentMediaStorage on pause and read back on resume, while onStop releases the player and marks
 * it so onResume reopens it. Posting a reply broadcasts comment_add_action, and the FeedReceiver
 * registered in onCreate adjusts the comment counter for add and delete broadcasts that name this
 * feed.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swipebacklayout.SwipeBackLayout;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.FeedDetailPageAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Comment;
import com.lorridor.bean.ShareInfo;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.database.greenDao.LikeInfo;
import com.lorridor.database.greenDao.helper.LikeDaoHelper;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.ijkplayer.content.RecentMediaStorage;
import com.lorridor.ijkplayer.utils.MediaPlayerHelper;
import com.lorridor.ijkplayer.widget.media.AndroidMediaController;
import com.lorridor.ijkplayer.widget.media.IjkVideoView;
import com.lorridor.ijkplayer.widget.media.MediaController;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.AllCommentsResp;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.bean.FeedDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.callback.NetworkCallbackWithCode;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.favutils.DealFeedFavUtil;
import com.lorridor.ui.favutils.DealLikeUtil;
import com.lorridor.ui.widget.SCRelativeLayout;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;

/**
 * @desc 帖子详情页
 */
public class FeedDetailActivity extends BaseActivity {
    /**
     * Read from the URI parameters in onCreate and left null when there is no URI. It keys the
     * history entry, the local favorite and like lookups for guests, the statistics calls and the
     * matching of incoming broadcasts.
     */
    private String feedId;
    //帖子评论列表
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    /**
     * Receives the whole FeedDetailResp through setResp and later comment pages through
     * addComments; it also owns the play, reply and load-more callbacks set up in init.
     */
    private FeedDetailPageAdapter adapter;

    //playView
    private AndroidMediaController controller;
    private IjkVideoView videoView;
    /**
     * Set only by the adapter's onPlay callback, so it stays null until playback is first
     * requested. onPause, onResume and the full-screen button all key on it.
     */
    private String videoPath;

    /**
     * Holds the position taken from getCurrentPosition in onPause. onPlay reads stored progress
     * only while this is 0, so a position captured by an earlier pause is used directly.
     */
    private int currentPosition = 0;
    /**
     * Set after onStop releases the player and cleared in onResume once the path has been handed
     * to the view again.
     */
    private boolean playerStopped;
    /**
     * 用于计算帖子被评论的数量
     */
    private int commentCalculateCount;
    private RelativeLayout bottomBar;
    private LinearLayout llPlay;
    private LinearLayout llFav;
    private LinearLayout llCmt;
    private LinearLayout llShare;
    //保存喜欢帖子标志图片
    private ImageView ivFav;
    private ImageView ivLike;
    private FrameLayout flFav;
    private TextView tvLikeCount;
    private TextView tvComment;

    private RecentMediaStorage recentMediaStorage;

    private FeedReceiver receiver;

    /**
     * Target of a reply. It is set when the user taps another user's comment and cleared after a
     * successful send; while empty, sendReply sends no replyId.
     */
    private String commentId;
    /**
     * Comment object id from the detail response. sendReply does nothing while it is empty, so
     * replies are blocked until the detail has loaded.
     */
    private String objId;
    /**
     * Paging cursor. Each load-more request sends it as "wp", and each successful page replaces it
     * with the cursor returned.
     */
    private String wp;
    private int commentType;
    private boolean isEnd;
    private LinearLayout llLeft;
    private TextView reply;
    private TextView send;
    private EditText realReply;
    private LinearLayout llRealReply;

    private SCRelativeLayout scRelativeLayout;

    private ProgressBar mProgressBar;
    private LinearLayout noneTip;
    private TextView tvNoneTip;
    private ImageView ivNightCover;
    /**
     * Creation timestamp. onDestroy reports the elapsed milliseconds as the time the page was
     * shown.
     */
    private long time;
    /**
     * Allows only one load-more request at a time. The callback clears it before checking the
     * result, so a failed page can be requested again.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
        //初始化播放器
        MediaPlayerHelper.initPlayer();
        recentMediaStorage = RecentMediaStorage.getInstance(this);
        receiver = new FeedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("comment_add_action");
        intentFilter.addAction("comment_del_action");
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so this registration must stay unconditional.
        registerReceiver(receiver, intentFilter);
        if (getUri() != null) {
            feedId = mUriParams.get("feedId");
            // With no URI or an empty feedId, nothing is recorded or loaded, and the bottom bar
            // keeps the hidden state set in init.
            if (!TextUtils.isEmpty(feedId)) {
                //保存最近浏览
                HistoryFeedDao.getInstance().insertItem(feedId);
                loadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the controller showing, playback stays paused. Otherwise it restarts from the
        // progress last stored for videoPath. A player released in onStop is opened again first.
        if (videoView != null && playerStopped && !TextUtils.isEmpty(videoPath)) {
            MediaPlayerHelper.initPlayer();
            videoView.setVideoPath(videoPath);
            playerStopped = false;
        }
        if (controller != null && controller.isShowing()) {
            controller.pause();
        } else {
            if (videoView != null) {
                // The position comes from storage rather than the field, so whatever onPause saved
                // for this path decides where playback resumes.
                currentPosition = recentMediaStorage.getProgressByUrl(videoPath);
                videoView.start();
                videoView.seekTo(currentPosition);
            }
        }
    }

    /**
     * Requests FEED_DETAIL with feedId added to the page's URI parameters. On success it fills the
     * bottom bar, wires its buttons to the returned response and refreshes the adapter. On failure
     * it hides the list, video area and bottom bar.
     */
    private void loadData() {
        showProgressPink();
        HttpConnection.getInstance().sendReq(NetworkApi.FEED_DETAIL, FeedDetailResp.class, new NetworkCallbackWithCode() {
            @Override
            public void onResponse(boolean result, int code, Object msgOrBean) {
                if (result) {
                    noneTip.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    final FeedDetailResp resp = (FeedDetailResp) msgOrBean;
                    if (resp != null) {
                        objId = resp.getCommentObjId();
                        commentType = resp.getCommentType();
                        // Logged-in users get the server's favorite state. Guests get the local
                        // TopicFavDao state, written back into resp so later taps see it. For
                        // example, a server favCount of 10 with a local favorite becomes 11 and
                        // isFavorited true.
                        if (XsjApp.getInstance().isLogin()) {
                            //设置是否喜欢并设置drawable
                            if (resp.isFavorited()) {
                                ivFav.setImageResource(R.drawable.ic_star_pro_large);
                            } else {
                                ivFav.setImageResource(R.drawable.ic_star_nor_large);
                            }
                        } else {
                            if (TopicFavDao.getInstance().getFavorByItemId(feedId)) {
                                //设置是否喜欢并设置drawable
                                ivFav.setImageResource(R.drawable.ic_star_pro_large);
                                resp.setFavCount(resp.getFavCount() + 1);
                                resp.setIsFavorited(true);
                            } else {
                                //设置是否喜欢并设置drawable
                                ivFav.setImageResource(R.drawable.ic_star_nor_large);
                                resp.setIsFavorited(false);
                            }
                        }

                        //设置喜欢
                        dealLike(resp);

                        //设置is_like
                        if (resp.isLiked()) {
                            ivLike.setSelected(true);
                        } else {
                            if (!XsjApp.getInstance().isLogin()) {
                                LikeInfo likeInfo = LikeDaoHelper.getLikeInfoById(feedId);
                                if (likeInfo != null) {
                                    //点过
                                    ivLike.setSelected(true);
                                } else {
                                    //没点过
                                    ivLike.setSelected(false);
                                }
                            } else {
                                ivLike.setSelected(false);
                            }
                        }

                        //喜欢事件
                        bottomBar.findViewById(R.id.ll_like).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (XsjApp.getInstance().isLogin()) {
                                    DealLikeUtil.dealLogin(FeedDetailActivity.this, feedId, resp.getLikeCount(), ivLike, tvLikeCount);
                                } else {
                                    DealLikeUtil.dealNotLogin(FeedDetailActivity.this, feedId, resp.getLikeCount(), ivLike, tvLikeCount);
                                }
                            }
                        });

                        //评论count
                        if (resp.getCmtCount() > 0) {
                            commentCalculateCount = resp.getCmtCount();
                            tvComment.setText(String.valueOf(resp.getCmtCount()));
                        } else {
                            tvComment.setText(getResources().getString(R.string.comment_tip));
                        }

                        //播放视频UI相关
                        if (resp.getVideo() != null && !TextUtils.isEmpty(resp.getVideo().getSrc())) {
                            toolbar.setVisibility(View.GONE);
                        } else if (resp.getCoverImage() != null && !TextUtils.isEmpty(resp.getCoverImage().getSrc())) {
                            setToolbarAlphaWithAnim(0);
                            toolbar.setVisibility(View.VISIBLE);
                        } else {
                            setToolbarAlphaWithAnim(255);
                            toolbar.setVisibility(View.VISIBLE);
                        }

                        //收藏事件
                        llFav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (resp.isFavorited()) {
                                    StatisticsUtils.addTopicFavCancel(FeedDetailActivity.this, feedId);
                                    DealFeedFavUtil.deal(FeedDetailActivity.this, feedId, resp, null, flFav, ivFav, 300, 0, 90);
                                } else {
                                    StatisticsUtils.addTopicFavAdd(FeedDetailActivity.this, feedId);
                                    DealFeedFavUtil.deal(FeedDetailActivity.this, feedId, resp, null, flFav, ivFav, 300, 0, -90);
                                }
                            }
                        });
						// Opens the comment link carried in the response through UIHelper rather
						// than the inline reply box.
						llCmt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatisticsUtils.feedDetailClickComment(FeedDetailActivity.this, feedId);
								UIHelper.jumpByUri(FeedDetailActivity.this, resp.getCmtLink());
							}
						});

						// The dialog is built once per response. Without share info, no share
						// listener is attached by this method.
						ShareInfo shareInfo = resp.getShareInfo();
						if(shareInfo != null){
							final String shareDesc = shareInfo.getDesc();
							final String shareImage = shareInfo.getImage();
							final String shareTitle = shareInfo.getTitle();
							final String shareLink = shareInfo.getLink();

							final ShareDialog shareDialog = new ShareDialog(FeedDetailActivity.this, "share_from_feed");
							shareDialog.setShareImgUrl("" + shareImage);
							shareDialog.setShareLink("" + shareLink);
							shareDialog.setShareTitle("" + shareTitle);
							shareDialog.setShareDes("" + shareDesc);

							llShare.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StatisticsUtils.feedDetailClickShare(FeedDetailActivity.this, feedId);
									shareDialog.dialogShow();
								}
							});
						}

						// The adapter gets the response before the refresh. wp and isEnd are
						// seeded from the embedded first comment page, and they keep their
						// previous values when that page is absent.
						adapter.setResp(resp);
                        if (resp.getComments() != null) {
                            wp = resp.getComments().getWp();
                            isEnd = resp.getComments().isEnd();
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    llPlay.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    // A code of 40400 shows the returned message in the inline tip. Any other
                    // failure shows it as a toast and keeps the tip hidden.
                    if (code == 40400) {
                        noneTip.setVisibility(View.VISIBLE);
                        tvNoneTip.setText(msgOrBean.toString());
                    } else {
                        showToast(msgOrBean.toString());
                        noneTip.setVisibility(View.GONE);
                    }
                }
                // Runs after both branches, so the progress indicator clears whether or not the
                // request succeeded.
                hideProgressPink();
            }
        }, getUriParams(new BasicNameValuePair("feedId", feedId)));
    }

    /**
     * Shows the like count, adding one for a guest who liked locally. For example, a server count
     * of 7 shows "8" for such a guest and "7" when logged in. A count of 0 shows the zan text even
     * if a guest liked the feed locally.
     */
    private void dealLike(FeedDetailResp resp) {
        //设置喜欢的数量
        if (resp.getLikeCount() > 0) {
            if (!XsjApp.getInstance().isLogin()) {
                LikeInfo likeInfo = LikeDaoHelper.getLikeInfoById(feedId);
                if (likeInfo != null) {
                    tvLikeCount.setText(String.valueOf(resp.getLikeCount() + 1));
                } else {
                    tvLikeCount.setText(String.valueOf(resp.getLikeCount()));
                }
            } else {
                tvLikeCount.setText(String.valueOf(resp.getLikeCount()));
            }
        } else {
            tvLikeCount.setText(getResources().getString(R.string.zan));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ivLike = ((ImageView) findViewById(R.id.iv_like));
        ivNightCover = ((ImageView) findViewById(R.id.iv_night_cover));
        noneTip = ((LinearLayout) findViewById(R.id.none_tip));
        tvNoneTip = ((TextView) findViewById(R.id.tv_none_tip));
        noneTip.setVisibility(View.GONE);
        llPlay = ((LinearLayout) findViewById(R.id.ll_play));
        llPlay.setVisibility(View.VISIBLE);
        bottomBar = ((RelativeLayout) findViewById(R.id.bottom_bar));
        // Stays hidden until a detail request succeeds.
        bottomBar.setVisibility(View.GONE);

        scRelativeLayout = ((SCRelativeLayout) findViewById(R.id.sc_relative_layout));
        llShare = ((LinearLayout) findViewById(R.id.ll_share));
        llLeft = ((LinearLayout) findViewById(R.id.ll_left));
        llRealReply = ((LinearLayout) findViewById(R.id.ll_real_reply));
        // The real input row stays hidden until the placeholder or a comment is tapped.
        llRealReply.setVisibility(View.GONE);
        send = ((TextView) findViewById(R.id.send));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        reply = ((TextView) findViewById(R.id.tv_reply));
        realReply = ((EditText) findViewById(R.id.et_real_reply));
        // Swaps the left buttons and share button for the input row, focuses it and forces the
        // soft keyboard open.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llLeft.setVisibility(View.GONE);
                llShare.setVisibility(View.GONE);
                llRealReply.setVisibility(View.VISIBLE);
                realReply.requestFocus();
                InputMethodManager imm = (InputMethodManager) realReply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(realReply, InputMethodManager.SHOW_FORCED);
            }
        });

        // While the input row is active (llLeft gone), a layout that grows taller, for example
        // from 900 to 1600, is taken as the keyboard closing and restores the normal bar.
        // Shrinking changes nothing.
        scRelativeLayout.setOnSizeChangedListener(new SCRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (llLeft.getVisibility() == View.GONE) {
                    if (h > oldh) {
                        llRealReply.setVisibility(View.GONE);
                        llLeft.setVisibility(View.VISIBLE);
                        llShare.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mProgressBar = ((ProgressBar) findViewById(R.id.video_progress_bar));
        mProgressBar.setVisibility(View.GONE);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        controller = new AndroidMediaController(this, true);
        videoView.setMediaController(controller);
        //render type 2
        videoView.setRender(2);
        //底部
        llFav = ((LinearLayout) findViewById(R.id.ll_fav));
        llCmt = ((LinearLayout) findViewById(R.id.ll_comment));
        llShare = ((LinearLayout) findViewById(R.id.ll_share));
        ivFav = ((ImageView) findViewById(R.id.iv_goods_like));
        flFav = ((FrameLayout) findViewById(R.id.fl_fav_icon_layout));
        //喜欢评论数量
        tvLikeCount = ((TextView) findViewById(R.id.tv_like_num));
        tvComment = ((TextView) findViewById(R.id.tv_comment_num));
        //播放器评论等
        recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
        recyclerView.setVisibility(View.VISIBLE);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new FeedDetailPageAdapter(this);
        // Only logged-in users can start a reply. Tapping one's own comment opens the input but
        // leaves commentId and the hint as they were.
        adapter.setOnCommentReplyListener(new OnCommentReplyListener() {
            @Override
            public void onCommentClick(Comment comment) {
                if (XsjApp.getInstance().isLogin()) {
                    llLeft.setVisibility(View.GONE);
                    llShare.setVisibility(View.GONE);
                    llRealReply.setVisibility(View.VISIBLE);
                    realReply.requestFocus();
                    if (XsjApp.getInstance().isLogin()) {
                        if (!XsjApp.getInstance().userInfo.getUserId().equals(comment.getUserId())) {
                            commentId = comment.getCommentId();
                            realReply.setHint("回复：" + comment.getName());
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) realReply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(realReply, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        // Ignored when the path is empty or the view is already playing. Otherwise it sets the
        // path, sizes the video and night cover (the cover to full screen width), starts playback
        // and seeks. For example, after a pause stored 30000, currentPosition is already 30000 and
        // is used without reading storage.
        adapter.setOnPlayVideoListener(new FeedDetailPageAdapter.OnPlayVideoListener() {
            @Override
            public void onPlay(int height, String videoPath) {
                if (!TextUtils.isEmpty(videoPath)) {
                    if (!videoView.isPlaying()) {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setRender(2);

                        if (SharedPreferencesUtils.getBoolean("night_mode", false)) {
                            ivNightCover.setVisibility(View.VISIBLE);
                            ivNightCover.setBackgroundResource(R.drawable.ic_night_image_cover);
                        } else {
                            ivNightCover.setVisibility(View.GONE);
                        }

                        FeedDetailActivity.this.videoPath = videoPath;
                        videoView.setVideoPath(videoPath);
                        videoView.getLayoutParams().height = height;

                        ivNightCover.getLayoutParams().height = height;
                        ivNightCover.getLayoutParams().width = ScreenUtils.instance(getApplicationContext()).getScreenWidth();

                        videoView.start();
                        if (currentPosition == 0) {
                            //获取上次的进度
                            currentPosition = recentMediaStorage.getProgressByUrl(videoPath);
                        }
                        if (currentPosition > 0) {
                            videoView.seekTo(currentPosition);
                        }
                    }
                }
            }
        });
        adapter.setChangeTitleColor(true);
        // Sends the current wp. On success it stores the new cursor and end flag and tells the
        // adapter. A non-empty page is appended, while an empty one only refreshes the last row.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                BaseReq baseReq = new BaseReq();
                baseReq.addContent("wp", wp);
                HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_LIST, HttpType.POST, AllCommentsResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        loadingMore = false;
                        if (result) {
                            AllCommentsResp allCommentsResp = (AllCommentsResp) msgOrBean;
                            // The new comments go after the loaded ones, before the footer and
                            // the "more" rows, so the whole list is redrawn.
                            wp = allCommentsResp.getWp();
                            isEnd = allCommentsResp.isEnd();
                            adapter.setIsEnd(isEnd);
                            if (allCommentsResp.getComments() != null && allCommentsResp.getComments().size() > 0) {
                                adapter.addComments(allCommentsResp.getComments());
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                    }
                }, baseReq.getContent());
            }
        });
        recyclerView.setAdapter(adapter);
        // Any swipe-back state change hides the media controller.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                //当从EDGE向中间滑动时隐藏播放器
                controller.hide();
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
        // Opens full-screen playback in VideoActivity with the current path and the stored
        // night-mode flag.
        controller.setFullScreenClickListener(new MediaController.FullScreenClickListener() {
            @Override
            public void onFullScreen(boolean isFullScreen) {
                VideoActivity.intentTo(FeedDetailActivity.this, videoPath, true, SharedPreferencesUtils.getBoolean("night_mode", false));
            }
        });
        // Mirrors the controller in the thin progress bar: the bar shows when the controller
        // hides, hides when it shows, and follows its progress.
        controller.setSeekListener(new MediaController.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onHide() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onShow() {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        //夜间模式
        controller.setNightMode(SharedPreferencesUtils.getBoolean("night_mode", false));
        controller.setOnBackListener(new MediaController.OnBackListener() {
            @Override
            public void onBack() {
                FeedDetailActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Does nothing when the text or objId is empty. Guests are sent to login. For logged-in users
     * it posts objId, content, type and, when replying, replyId, and keeps the send button
     * unclickable until the response arrives.
     */
    private void sendReply() {
        if (!TextUtils.isEmpty(realReply.getText().toString()) && !TextUtils.isEmpty(objId)) {
            if (XsjApp.getInstance().isLogin()) {
                BaseReq req = new BaseReq();
                req.addContent("objId", objId);
                req.addContent("content", realReply.getText().toString());
                req.addContent("type", String.valueOf(commentType));
                if (!TextUtils.isEmpty(commentId)) {
                    req.addContent("replyId", commentId);
                }
                send.setClickable(false);
                showProgress();
                HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_ADD, HttpType.POST, CommentResultResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        hideProgress();
                        if (result) {
                            showToast(getString(R.string.comment_success));
                            // A success resets the reply target, text and hint, so the next send
                            // is a top-level comment unless another comment is tapped.
                            commentId = null;
                            realReply.setText("");
                            realReply.setHint(getResources().getString(R.string.say_something));
                            CommentResultResp resp = (CommentResultResp) msgOrBean;
                            if (resp.getComment() != null) {
                                // Broadcasts 50 ms later through the input view's handler.
                                // FeedReceiver counts it only if objId equals feedId.
                                realReply.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("comment_add_action");
                                        intent.putExtra("bundle_topic_id", objId);
                                        sendBroadcast(intent);
                                    }
                                }, 50);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        send.setClickable(true);
                    }
                }, req.getContent());
            } else {
                UIHelper.jumpToLoginIndex(FeedDetailActivity.this);
                send.setClickable(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
            recentMediaStorage.saveUrl(videoPath, currentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate, broadcasts destroy_blank_action and reports the
        // time shown. For example, a page destroyed 45000 ms after onCreate reports 45000.
        super.onDestroy();
        unregisterReceiver(receiver);
        sendBroadcast(new Intent("destroy_blank_action"));
        StatisticsUtils.addFeedPagerShowTime(getApplicationContext(), feedId, System.currentTimeMillis() - time);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_detail;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    /**
     * Implemented in init and handed to the adapter, which calls it when a comment is tapped.
     */
    public interface OnCommentReplyListener {
        void onCommentClick(Comment comment);
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();
        videoView.stopBackgroundPlay();
        videoView.release(true);
        playerStopped = true;
        if (controller != null) {
            controller.stop();
        }
        MediaPlayerHelper.stopPlayer();
    }

    /**
     * Acts only on broadcasts whose bundle_topic_id equals feedId. With a counter of 3, an add
     * shows "4". With a counter of 1, a delete drops it to 0 and shows the comment_tip text
     * instead of a number.
     */
    class FeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String id = intent.getStringExtra("bundle_topic_id");
                switch (action) {
                    case "comment_add_action":
                        //评论
                        if (!TextUtils.isEmpty(id) && id.equals(feedId)) {
                            commentCalculateCount++;
                            tvComment.setText(String.valueOf(commentCalculateCount));
                        }
                        break;
                    case "comment_del_action":
                        //评论
                        if (!TextUtils.isEmpty(id) && id.equals(feedId)) {
                            commentCalculateCount--;
                            if (commentCalculateCount <= 0) {
                                tvComment.setText(getResources().getString(R.string.comment_tip));
                            } else {
                                tvComment.setText(String.valueOf(commentCalculateCount));
                            }
                        }
                        break;
                }
            }
        }
    }
}
