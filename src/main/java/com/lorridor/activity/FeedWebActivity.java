/*
 * Shows a feed page in a bridge-enabled WebView, with a native bottom bar for like, favourite,
 * share, comment count and an inline reply box. onCreate reads url and feedId from the launch
 * parameters, sets up the WebView in initWebView, asks for feed metadata in initBaseInfo, syncs
 * the login cookie, and then loads the URL after addSystemParams has added parameters for own
 * hosts. Each navigation passes through shouldOverrideUrlLoading and onPageStarted, which keep
 * webUrl current and show the bar only on own-host feed pages. isOwnHost controls request
 * blocking, bridge messages and handler registration. Replies use objId and commentType from the
 * metadata plus the commentId set by onJsClick, and a broadcast receiver adjusts the comment
 * count, reloads the page or closes it.
 */
package com.lorridor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.webview.BridgeWebChromeClient;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.LoginInfo;
import com.lorridor.cache.WhiteDomainsCache;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.database.dao.UserDao;
import com.lorridor.database.greenDao.LikeInfo;
import com.lorridor.database.greenDao.helper.LikeDaoHelper;
import com.lorridor.listener.OnWebViewJsClickListener;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.BridgeWebViewConfig;
import com.lorridor.ui.favutils.DealFeedFavUtil;
import com.lorridor.ui.favutils.DealLikeUtil;
import com.lorridor.ui.widget.SCRelativeLayout;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//带输入法的h5页面
public class FeedWebActivity extends BaseActivity implements OnWebViewJsClickListener {
    /**
     * Holds the reply text that sendReply posts. It is emptied and its hint reset after a
     * successful post.
     */
    private EditText realReply;//输入回复内容
    private RelativeLayout llBottomBar;//bottom按钮
    private String webUrl;
    private ImageView ivLike;
    private ImageView ivFav;
    private FrameLayout flFav;
    private String feedId; //feedID
    private TextView tvLikeCount;
    private BridgeWebView webView;
    private int backCount = 0;
    private boolean otherPage = false;
    /**
     * Own-host suffixes from R.array.host_array. onCreate loads them before initWebView because
     * isOwnHost, which initWebView calls, loops over this list for any parseable URL.
     */
    private List<String> hostArray;
    /**
     * Set only when the metadata request succeeds. The receiver reads its base comment count and
     * adds commentCalculateCount to it.
     */
    private FeedItem feedInfo;  //feed信息
    private boolean isLoginPage; // 是否为淘宝登录页
    private TextView tvComment;
    private FeedWebReceiver receiver;
    /**
     * Net count of comment add and delete broadcasts for this feed, added to feedInfo's count for
     * display. For example, base 5 with two adds and one delete gives 5 + 1 = 6.
     */
    private int commentCalculateCount = 0;
    /**
     * Comment target id and type, both taken from the metadata response. sendReply does nothing
     * while objId is still empty, so no reply can be posted before initBaseInfo succeeds.
     */
    private String objId;
    private int commentType;
    private TextView send;
    private TextView reply; //回复
    private LinearLayout llShare;//分享
    /**
     * Set by onJsClick from the page's JSON. When it is non-empty, sendReply sends it as replyId,
     * which turns the post into a reply to that comment.
     */
    private String commentId;
    private LinearLayout llLeft;//评论数量
    private LinearLayout llRealReply;//输入回复
    private SCRelativeLayout scRelativeLayout;
    /**
     * userId and replyName also come from onJsClick. They decide whether the reply hint names the
     * person being answered.
     */
    private String userId = null;
    private String replyName = null;

    /**
     * Pending chooser callbacks, one taking a single Uri and one taking a Uri array.
     * onActivityResult answers whichever is set and then clears it, so each request is answered
     * once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Request code shared by every file-chooser launch. onActivityResult uses it to tell chooser
     * results apart from login results.
     */
    private final static int FILE_CHOOSER_RESULTCODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered for five actions before anything else happens, and onDestroy
        // unregisters it.
        receiver = new FeedWebReceiver();
        IntentFilter intentFilter = new IntentFilter("comment_add_action");
        intentFilter.addAction("comment_del_action");
        intentFilter.addAction("close_feed_keyword_activity");
        intentFilter.addAction("follow_action");
        intentFilter.addAction("user_login_action");
        registerReceiver(receiver, intentFilter);
        Logger.i("activity", "FeedWebActivity");
        // When there are no URI parameters, webUrl and feedId stay null. No metadata is requested,
        // and because addSystemParams returns null unchanged, nothing is loaded.
        if (mUriParams != null) {
            webUrl = mUriParams.get("url");
            feedId = mUriParams.get("feedId");
        }
        // Must come before initWebView, whose isOwnHost(webUrl) check walks this list.
        hostArray = Arrays.asList(getResources().getStringArray(R.array.host_array));
        initWebView();

        // The history record and the metadata request both need a feed id. A page opened with only
        // a url skips both, and the bar keeps no bound actions.
        if (!TextUtils.isEmpty(feedId)) {
            HistoryFeedDao.getInstance().insertItem(feedId);
            initBaseInfo();
        }

        //判断当前状态，进入时就同步一次Cookie
        if (XsjApp.getInstance().isLogin()) { //已经登录
            LoginInfo loginInfo = UserDao.getInstance().getLoginInfo();
            // App state says logged in, but no stored login info exists. Cookies are cleared the
            // same way as in the logged-out branch.
            if (loginInfo == null) {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                Logger.i(getTag(), "is_login_remove");
                cookieSyncManager.sync();
            } else {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                // Builds a single cookie "key=value;domain=...;path=/" with the value URL-encoded.
                // A value "a b" becomes "a+b". It is set against the raw webUrl, before
                // addSystemParams changes it.
                String cookie = loginInfo.getCookieKey() + "=" + URLEncoder.encode(loginInfo.getCookieValue()) + ";domain=" + ".feedapp.example" + ";path=" + "/";
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(webUrl, cookie);
                Logger.i(getTag(), loginInfo.getCookieKey() + " ");
                // sync flushes the cookie change to storage so the first page load sees it.
                cookieSyncManager.sync();
            }

        } else {//如果没有登录
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            Logger.i(getTag(), "remove");
            cookieSyncManager.sync();
        }
        // Runs after the cookie step, so the cookie is keyed by the URL without added parameters.
        // Only own-host URLs get parameters appended.
        webUrl = addSystemParams(webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            //加载页面
            webView.loadUrl(webUrl);
        }
    }

    /**
     * Posts the reply box text as a comment on objId. It stops quietly on empty text or a missing
     * objId, and sends logged-out users to login. On success it restores the bar and broadcasts
     * the new comment so the count can update.
     */
    private void sendReply() {
        if (TextUtils.isEmpty(realReply.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(objId)) {   //没有获取到objId，无法发表评论
            return;
        }
        if (!XsjApp.getInstance().isLogin()) { //没有登录就跳转到登录页面
            UIHelper.jumpToLoginIndex(FeedWebActivity.this);
            // Clickable is set back to true here because the user returns from login and must be
            // able to press send again.
            send.setClickable(true);
            return;
        }
        BaseReq baseReq = new BaseReq();
        baseReq.addContent("objId", objId);
        baseReq.addContent("content", realReply.getText().toString());
        baseReq.addContent("type", String.valueOf(commentType));
        if (!TextUtils.isEmpty(commentId)) {
            baseReq.addContent("replyId", commentId);
        }
        // Send is disabled for the duration of the request so that repeated taps cannot post
        // duplicates. The callback re-enables it whether the post succeeds or fails.
        send.setClickable(false);
        showProgress();
        HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_ADD, HttpType.POST, CommentResultResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                hideProgress();
                if (success) {
                    // Hides the keyboard and swaps the input row back for the comment count and
                    // share blocks, as the touch listener in init does.
                    realReply.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(realReply.getWindowToken(), 0); //强制隐藏键盘
                    llRealReply.setVisibility(View.INVISIBLE);
                    llLeft.setVisibility(View.VISIBLE);
                    llShare.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.comment_success));
                    realReply.setText("");
                    realReply.setHint(getResources().getString(R.string.say_something));
                    CommentResultResp item = (CommentResultResp) response;
                    if (item.getComment() != null) {
                        // The broadcast carries objId as bundle_topic_id. The receiver only raises
                        // the count when that equals feedId, so a feed whose comment object id
                        // differs from its feed id shows no local increment.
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
                    // On failure the response object's text is shown as the toast message.
                    showToast(response.toString());
                }
                send.setClickable(true);
            }
        }, baseReq.getContent());
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Binds the bar's views and wires the reply flow: reply opens the input, send posts,
        // tapping the page closes the input, and a layout grow restores the bar.
        super.init(savedInstanceState);
        webView = (BridgeWebView) findViewById(R.id.web_view);
        llBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        llBottomBar.setVisibility(View.VISIBLE);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivLike = (ImageView) findViewById(R.id.iv_like);
        ivFav = (ImageView) findViewById(R.id.iv_goods_like);
        flFav = (FrameLayout) findViewById(R.id.fl_fav_icon_layout);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_num);
        tvComment = (TextView) findViewById(R.id.tv_comment_num);
        scRelativeLayout = (SCRelativeLayout) findViewById(R.id.sc_relative_layout);
        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        llRealReply = (LinearLayout) findViewById(R.id.ll_real_reply);
        // The input row starts hidden. Only the reply button or onJsClick shows it.
        llRealReply.setVisibility(View.GONE);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        reply = (TextView) findViewById(R.id.tv_reply);
        realReply = (EditText) findViewById(R.id.et_real_reply);
        //回复按钮点击
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llLeft.setVisibility(View.GONE);
                llShare.setVisibility(View.GONE);
                llRealReply.setVisibility(View.VISIBLE);
                realReply.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);// 强制显示键盘
            }
        });
        //点击空白处
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (realReply.hasFocus()) {
                    realReply.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(realReply.getWindowToken(), 0); //强制隐藏键盘
                    llRealReply.setVisibility(View.INVISIBLE);
                    llLeft.setVisibility(View.VISIBLE);
                    llShare.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // When the keyboard closes, the root layout grows, so h > oldh. If reply mode is still
        // showing (llLeft GONE), the bar is restored. Example: a height change from 900 to 1500
        // while replying hides the input row.
        scRelativeLayout.setOnSizeChangedListener(new SCRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (llLeft.getVisibility() == View.GONE && (h > oldh)) {
                    llRealReply.setVisibility(View.GONE);
                    llLeft.setVisibility(View.VISIBLE);
                    llShare.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches the feed's extra info by feedId. On success it stores the comment target, sets the
     * like and favourite state, binds the like, share, favourite and comment clicks, and shows the
     * bar. A failed request hides the bar.
     */
    private void initBaseInfo() {
        if (!TextUtils.isEmpty(feedId)) {
            HttpConnection.getInstance().sendReq(NetworkApi.FEED_EXTRA_INFO, FeedItem.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean success, final Object response) {
                    if (success) {
                        final FeedItem feedItem = (FeedItem) response;
                        // A successful response with a null item changes nothing, so the bar stays
                        // in whatever state it already had.
                        if (feedItem != null) {
                            feedInfo = feedItem;
                            objId = feedItem.getCommentObjId();
                            commentType = feedItem.getCommentType();
                            dealFav(feedItem);
                            dealLike(feedItem);
                            // The server's liked flag wins. Otherwise a logged-out user's locally
                            // stored like marks the icon. A logged-in user without the server flag
                            // always sees it unselected.
                            if (feedItem.isLiked()) {
                                ivLike.setSelected(true);
                            } else {
                                if (!XsjApp.getInstance().isLogin()) {
                                    LikeInfo likeInfo = LikeDaoHelper.getLikeInfoById(feedId);
                                    if (likeInfo != null) {
                                        ivLike.setSelected(true);
                                    } else {
                                        ivLike.setSelected(false);
                                    }
                                } else {
                                    ivLike.setSelected(false);
                                }
                            }
                            // The like handlers capture the count from this response. Each tap
                            // passes that original count, not a count updated by earlier taps.
                            llBottomBar.findViewById(R.id.ll_like).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (XsjApp.getInstance().isLogin()) {
                                        DealLikeUtil.dealLogin(FeedWebActivity.this, feedId, feedItem.getLikeCount(), ivLike, tvLikeCount);
                                    } else {
                                        DealLikeUtil.dealNotLogin(FeedWebActivity.this, feedId, feedItem.getLikeCount(), ivLike, tvLikeCount);
                                    }
                                }
                            });
                            String shareDesc = feedItem.getShareDesc();
                            String shareImg = feedItem.getShareImage();
                            String shareTitle = feedItem.getShareTitle();
                            String shareUrl = feedItem.getShareLink();
                            // Appending "" converts each share field to a String, so a null value
                            // reaches the dialog as the text "null".
                            final ShareDialog shareDialog = new ShareDialog(FeedWebActivity.this, "share_from_feed");
                            shareDialog.setShareImgUrl(shareImg + "");
                            shareDialog.setShareLink(shareUrl + "");
                            shareDialog.setShareTitle(shareTitle + "");
                            shareDialog.setShareDes(shareDesc + "");
                            llBottomBar.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtils.addTopicShareEvent(FeedWebActivity.this, feedId);
                                    shareDialog.dialogShow();
                                }
                            });

                            // A positive count is shown as a number. Zero or less shows the
                            // comment prompt string instead.
                            if (feedInfo.getCmtCount() > 0) {
                                tvComment.setText(String.valueOf(feedInfo.getCmtCount()));
                            } else {
                                tvComment.setText(getResources().getString(R.string.comment_tip));
                            }
                            // The last argument passed to DealFeedFavUtil is 90 when the item is
                            // already favourited and -90 when it is not. The favourited flag read
                            // here may have been overwritten by dealFav.
                            llBottomBar.findViewById(R.id.ll_fav).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (feedItem.isFavorited()) {
                                        DealFeedFavUtil.deal(FeedWebActivity.this, feedId, feedItem, null, flFav, ivFav, 300, 0, 90);
                                    } else {
                                        DealFeedFavUtil.deal(FeedWebActivity.this, feedId, feedItem, null, flFav, ivFav, 300, 0, -90);
                                    }
                                }
                            });
                            // Opens the comment link from the metadata through the app's URI
                            // routing.
                            llBottomBar.findViewById(R.id.ll_comment).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIHelper.jumpByUri(FeedWebActivity.this, feedInfo.getCmtLink());
                                }
                            });
                            llBottomBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llBottomBar.setVisibility(View.GONE);
                    }
                }
            }, getUriParams(new BasicNameValuePair("feedId", feedId)));
        }
    }

    /**
     * Fills the like count label. For example, a server count of 7 shows 8 when a logged-out user
     * has a local like record. A count of zero or less shows the R.string.zan label instead of a
     * number.
     */
    private void dealLike(FeedItem feedItem) {
        if (feedItem != null) {
            if (feedItem.getLikeCount() > 0) {
                if (!XsjApp.getInstance().isLogin()) {
                    LikeInfo likeInfo = LikeDaoHelper.getLikeInfoById(feedId);
                    if (likeInfo != null) {
                        tvLikeCount.setText(String.valueOf(feedItem.getLikeCount() + 1));
                    } else {
                        tvLikeCount.setText(String.valueOf(feedItem.getLikeCount()));
                    }
                } else {
                    tvLikeCount.setText(String.valueOf(feedItem.getLikeCount()));
                }
            } else {
                tvLikeCount.setText(R.string.zan);
            }
        }
    }

    /**
     * Logged-out users get their favourite state from the local TopicFavDao, and that result is
     * written back into feedItem so the favourite click handler acts on it. Logged-in users get
     * the server's flag.
     */
    private void dealFav(FeedItem feedItem) {
        if (feedItem != null) {
            if (!XsjApp.getInstance().isLogin()) {
                if (TopicFavDao.getInstance().getFavorByItemId(feedId)) {
                    ivFav.setImageResource(R.drawable.ic_star_primary);
                    feedItem.setFavorited(true);
                } else {
                    ivFav.setImageResource(R.drawable.ic_star_nor_large);
                    feedItem.setFavorited(false);
                }
            } else {
                if (feedItem.isFavorited()) {
                    ivFav.setImageResource(R.drawable.ic_star_primary);
                } else {
                    ivFav.setImageResource(R.drawable.ic_star_nor_large);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Appends " lorridor" to the default user agent, so pages can see the suffix in each
        // request this WebView makes.
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + " lorridor");
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Hardware layers are used from KitKat onward, and software layers on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setBackgroundColor(getResources().getColor(R.color.bkg_a));
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Removes these three JavaScript interface names from the WebView, leaving only what the
        // bridge registers later.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.requestFocus(View.FOCUS_DOWN);

        // A download URL is handed to ACTION_VIEW, and the activity finishes once that starts. If
        // no app handles it, the exception is printed and the page stays.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                Logger.d(getTag(), "shouldInterceptRequest:" + url);
                android.webkit.WebResourceResponse response;
                if (isOwnHost(webUrl) && url.startsWith("http") && !url.startsWith("https") && !WhiteDomainsCache.isWhiteDomain(url) && !url.contains("mp4")) {//mp4视频放行    //来自自己host并且非https，又不是白名单
                    Logger.d(getTag(), url + " not in white domains");
                    response = new WebResourceResponse("", "", null);
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // If the bridge client did not consume the URL, this method loads or dispatches it
                // by hand. It always returns true, so the WebView never navigates on its own and
                // every own-host load passes through addSystemParams. A page off the own hosts,
                // even one reached by a link from an own page, gets no answer from the bridge.
                if (url.startsWith("yy://") && !isOwnHost(webUrl)) {
                    // This check uses webUrl, the last page this client recorded, not the URL of
                    // the frame that sent the message.
                    return true;
                }
                // The bridge client's own handler returns true when it consumes the URL. Only
                // unconsumed URLs are handled below.
                if (!super.shouldOverrideUrlLoading(webView, url)) {
                    if (url.equals(webUrl)) {
                        otherPage = true; //点击网页上的链接
                    }
                    webUrl = url;
                    Logger.d(getTag(), "shouldOverrideUrlLoading:" + url);
                    if (url.startsWith("http") || url.startsWith("https")) {
                        //处理taobao相关
                        String linkHost = Uri.parse(url).getHost();
                        if (linkHost == null) {
                            linkHost = "";
                        }
                        // A host containing any listed fragment, combined with a URL containing a
                        // download-like marker, is dropped: nothing loads and nothing else is
                        // launched.
                        if ((linkHost.contains("taobao") || linkHost.contains("tb") || linkHost.contains("alibaba") || linkHost.contains("TB") || linkHost.contains("tmail") || linkHost.contains("tm"))
                                && (url.contains("download") || url.contains("apk") || url.contains("downLoadAnroidSimple"))) {
                            return true;
                        }
                        isLoginPage = url.contains("login") && url.contains("taobao");
                        // This is a rough first pass at showing the bar, based only on "feed"
                        // appearing anywhere in the URL. onPageStarted decides again with the
                        // own-host and /h5/feed test.
                        if (!url.contains("feed")) {
                            llBottomBar.setVisibility(View.GONE);
                        } else {
                            llBottomBar.setVisibility(View.VISIBLE);
                        }
                        String webView_url = addSystemParams(url);
                        try {
                            webView.loadUrl(webView_url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //非http链接交给本应用处理
                        try {
                            // A non-http scheme is opened as ACTION_VIEW restricted to this app's
                            // package in a new task. If no activity in the app matches, the
                            // exception is logged and nothing happens.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage(getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.p(e);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages never show.
                handler.cancel();
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                Logger.d(getTag(), "onPageStarted outUrl:" + url);
                // Every page start, including ones the WebView begins without
                // shouldOverrideUrlLoading, records the URL with parameters in webUrl. For
                // own-host /h5/feed pages it shows the bar and gives the WebView a bottom margin
                // of button_height so the bar does not cover content. All other pages get a zero
                // margin and no bar.
                String localUrl = addSystemParams(url);
                webUrl = localUrl;
                if (isOwnHost(localUrl) && localUrl.contains("/h5/feed")) {
                    llBottomBar.setVisibility(View.VISIBLE);
                    try {
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp2.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.button_height));
                        webView.setLayoutParams(lp2);
                    } catch (Exception e) {
                        Logger.e("feed_web", e.toString());
                    }
                } else {
                    llBottomBar.setVisibility(View.GONE);
                    try {
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp2.setMargins(0, 0, 0, 0);
                        webView.setLayoutParams(lp2);
                    } catch (Exception e) {
                        Logger.e("feed_web", e.toString());
                    }
                }
                // The base client receives the URL with parameters, not the URL the WebView
                // reported.
                super.onPageStarted(view, localUrl, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                try {
                    super.onPageFinished(view, url);
                    if (!TextUtils.isEmpty(view.getTitle()) && !view.getTitle().startsWith("http") && !view.getTitle().contains(".com")) {
                        setTextTitle(view.getTitle());
                    } else {
                        setTextTitle("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The openFileChooser variants store the single-Uri callback and open a system chooser.
        // The first and third variants ask for images, and the second accepts any type.
        webView.setWebChromeClient(new BridgeWebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

            }

            /**
             * 调用webview打开本地上传控件
             * 用于Android3.0+
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Logger.i("openFileChooser", "3.0+");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILE_CHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 4.1以下版本的
             */
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                Logger.i("openFileChooser", "3.0+2");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILE_CHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * For Android > 4.1
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Logger.i("openFileChooser", "4.1");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILE_CHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Android 5.0+ 上传文件
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 5.0系统处理的
                boolean handled = true;
                Logger.i("openFileChooser", "onShowFileChooser");
                if (Build.VERSION.SDK_INT >= 21) {
                    FeedWebActivity.this.filePathCallback = filePathCallback;
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), FILE_CHOOSER_RESULTCODE);
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                } else {
                    handled = false;
                }


                return handled;
            }
        });
        // JS bridge handlers are registered once here, based on the initial URL only; later
        // navigation does not add or remove them, but only an own-host page reaches them.
        if (isOwnHost(webUrl)) {
            webView.setDefaultHandler(new DefaultHandler());
            BridgeWebViewConfig.registerHandlerXSJReply(this, webView);
            BridgeWebViewConfig.registerHandlerXSJToast(this, webView);
            BridgeWebViewConfig.registerHandlerXSJLogin(this, webView);
            BridgeWebViewConfig.registerHandlerXSJShare(this, webView);
            BridgeWebViewConfig.registerJsHandlerGallery(this, webView);
            BridgeWebViewConfig.registerHandlerXSJAlert(this, webView);
            BridgeWebViewConfig.registerHandlerXSJVideo(this, webView);
            BridgeWebViewConfig.registerHandlerXSJKeyValue(this, webView);
        }
    }

    /**
     * Returns true when the URL's host, lowercased, equals a list entry or ends with "." plus that
     * entry. Leading dots and empty entries are ignored. Example: entry ".example.org" matches
     * example.org and m.example.org, but not badexample.org. A null or malformed URL gives false.
     */
    private boolean isOwnHost(String url) {
        URL netUrl = null;
        boolean isOwnHost = false;
        try {
            netUrl = new URL(url);
            Logger.debug("host:" + netUrl.getHost());
            if (!TextUtils.isEmpty(netUrl.getHost())) {
                String urlHost = netUrl.getHost().toLowerCase(Locale.ROOT);
                for (String host : hostArray) {
                    if (TextUtils.isEmpty(host)) {
                        continue;
                    }
                    String ownHost = host.toLowerCase(Locale.ROOT);
                    if (ownHost.startsWith(".")) {
                        ownHost = ownHost.substring(1);
                    }
                    if (ownHost.isEmpty()) {
                        continue;
                    }
                    if (urlHost.equals(ownHost) || urlHost.endsWith("." + ownHost)) {
                        isOwnHost = true;
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return isOwnHost;
    }

    /**
     * Empty or null input is returned unchanged. Only own-host URLs go through
     * HttpConnection.addUrlParams, and every other URL is returned as given.
     */
    private String addSystemParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isOwnHost(url)) {
                url = HttpConnection.getInstance().addUrlParams(url,null,null);
            }
        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_RESULTCODE) {
            Logger.i("openFileChooser", "onActivityResult");
            // On a cancel the parsed result may be null. It is still delivered, and the callback
            // is then cleared so the page can ask again.
            if (null != filePathCallback && Build.VERSION.SDK_INT >= 21) {
                Logger.i("openFileChooser", "onReceiveValue FileChooserParams");
                //5.0系统处理的
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }

            if (null != mUploadMessage) {
                // The single-Uri callback gets null unless the result is OK and carries data, so a
                // cancelled pick still answers the page.
                Uri result = null;
                try {
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    }
                    Logger.i("openFileChooser", result + "");
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //登录页面返回后把登录信息回传给js
        } else if (requestCode == CommonConstants.LOGIN_REQ_CODE) {
            // Only a pending page callback is answered. A login result without one is ignored.
            if (jsCallBack != null) {
                String back;
                if (resultCode == CommonConstants.LOGIN_RESULT_SUCCESS) { // 登录成功
                    if (XsjApp.getInstance().userInfo != null) {
                        // Each user field goes through String.valueOf, so null becomes "null", and
                        // then through JSONObject.quote, which escapes it, giving for example
                        // {"result":true,"info":{"name":"A","userId":"1","phone":"2","avatar":"u"}}.
                        back = "{\"result\":true," +
                                "\"info\":" +
                                "{\"name\":" + JSONObject.quote(String.valueOf(XsjApp.getInstance().userInfo.getName())) + "," +
                                "\"userId\":" + JSONObject.quote(String.valueOf(XsjApp.getInstance().userInfo.getUserId())) + "," +
                                "\"phone\":" + JSONObject.quote(String.valueOf(XsjApp.getInstance().userInfo.getMobile())) + "," +
                                "\"avatar\":" + JSONObject.quote(String.valueOf(XsjApp.getInstance().userInfo.getAvatar())) +
                                "}}";
                        jsCallBack.onCallBack(back);
                        return;
                    }
                }
                // Reached on any non-success result, and also on success when userInfo is null.
                back = "{\"result\":false}";
                jsCallBack.onCallBack(back);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwards the activity's pause and resume to the WebView so page activity follows the
            // screen.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy. After that the WebView is pointed
        // at a local asset URL, replacing the current page.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        if (webView != null) {
            try {
                webView.loadUrl("file:///android_asset/nonexistent.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        // Layout that contains the WebView, the bottom bar and the SCRelativeLayout root looked up
        // in init.
        return R.layout.activity_feed_web;
    }

    @Override
    public boolean hasToolbar() {
        // No toolbar, and a null back button style: init binds iv_back itself to onBackPressed.
        return false;
    }
    @Override
    protected BackButtonStyle getBackButton() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onJsClick(String item) {
        if (!TextUtils.isEmpty(item)) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                if (jsonObject.has("name")) {
                    replyName = jsonObject.getString("name");
                }
                if (jsonObject.has("userId")) {
                    userId = jsonObject.getString("userId");
                }
                if (jsonObject.has("commentId")) {
                    commentId = jsonObject.getString("commentId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            llLeft.setVisibility(View.GONE);
            llShare.setVisibility(View.GONE);
            llRealReply.setVisibility(View.VISIBLE);
            realReply.requestFocus();
            // The hint names the target only for a logged-in user replying to someone else.
            // Replying to oneself or while logged out keeps the current hint.
            if (XsjApp.getInstance().isLogin() && !XsjApp.getInstance().userInfo.getUserId().equals(userId)) {
                realReply.setHint("回复：" + replyName);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);// 强制显示键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to app broadcasts. Comment add and delete shift the displayed count for this feed,
     * login and follow reload the page, and the close action finishes the activity.
     */
    class FeedWebReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String topicId = intent.getStringExtra("bundle_topic_id");
                switch (action) {
                    case "comment_add_action":
                        if (!TextUtils.isEmpty(topicId)) {
                            // Only events whose topic id equals feedId count. Example: a base
                            // count of 5 and one add shows 6.
                            if (topicId.equals(feedId)) {
                                commentCalculateCount += 1;
                                tvComment.setText(String.valueOf(feedInfo.getCmtCount() + commentCalculateCount));
                            }
                        }
                        break;
                    case "user_login_action":
                        if (webView != null) {
                            // The page is reloaded after a login or follow event, so it reflects
                            // the new state.
                            webView.reload();
                        }
                        break;
                    case "comment_del_action":
                        if (!TextUtils.isEmpty(topicId)) {
                            if (topicId.equals(feedId)) {
                                commentCalculateCount -= 1;
                                // If the base count plus the adjustment is zero or less, the
                                // prompt text is shown instead of a number. Example: base 1 and
                                // one delete gives 0, so the prompt appears.
                                if (feedInfo.getCmtCount() + commentCalculateCount > 0) {
                                    tvComment.setText(String.valueOf(feedInfo.getCmtCount() + commentCalculateCount));
                                } else {
                                    tvComment.setText(getResources().getString(R.string.comment_tip));
                                }
                            }
                        }
                        break;
                    case "close_feed_keyword_activity":
                        finish();
                        break;
                    case "follow_action":
                        if (webView != null) {
                            webView.reload();
                        }
                        break;
                }
            }
        }
    }
}
