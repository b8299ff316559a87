/*
 * Shows one goods web page in a BridgeWebView, with a native bottom bar for favorite, comment,
 * share, shop and buy actions. onCreate registers two receivers, reads itemId and url from
 * mUriParams, records the item in history and requests its extra info, then sets up the web view,
 * seeds or clears cookies by login state, and loads the url with system params appended. The field
 * outUrl tracks the current page and is shared by the web clients: through isOwnHost it decides
 * whether plain-http requests are filtered, bridge messages are dropped and the bottom bar is
 * shown. A favorite tap runs applyRotation, then dealFavClick, then a network or local path, and
 * broadcasts keep this screen's counters and other screens in sync.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.LoginInfo;
import com.lorridor.cache.FavCache;
import com.lorridor.cache.WhiteDomainsCache;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.FavorDao;
import com.lorridor.database.dao.HistoryItemDao;
import com.lorridor.database.dao.UserDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.bean.ItemExtraInfoResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.BridgeWebViewConfig;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SingleGoodsWebViewActivity extends BaseActivity {
    /**
     * Request code shared by all four file-chooser paths; onActivityResult uses it to route the
     * picked file to filePathCallback or mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Comment and favorite counters shown in the bottom bar; seeded from the item-info response
     * and then moved by one for each matching broadcast in MyReceiver.
     */
    int commentCount;
    int favCount;
    private LinearLayout rlFav;
    private FrameLayout flFavLayout;
    private ImageView ivFav;
    private LinearLayout llShop;
    private LinearLayout llComment;
    private LinearLayout llBottomBar;
    private TextView tvCommentCount;
    private TextView tvFavCount;
    /**
     * Current favorite state of itemId. A tap reads it to pick the flip direction, the second half
     * of the flip inverts it, and a failed network call restores it.
     */
    private boolean isFavorited;
    private String itemId;
    /**
     * Null until the item-info request succeeds; MyReceiver ignores favorite broadcasts while it
     * is null.
     */
    private ItemExtraInfoResp itemInfo;
    private BridgeWebView webView;
    private MyReceiver receiver;
    /**
     * Starts as the url param, is replaced by the param-appended url in onCreate and again in
     * every onPageStarted, and serves as the cookie target and the input to each isOwnHost check.
     */
    private String outUrl;
    /**
     * Pending callback for the older openFileChooser overloads; cleared once onActivityResult
     * delivers a value.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser on API 21+; cleared once onActivityResult delivers a
     * value.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private int backCount = 0;
    private boolean isLoginPage;
    private boolean otherPage = false;
    private WebReceiver webReceiver;
    /**
     * Own-host entries from resources; an entry may begin with a dot, and matchesOwnHost strips
     * that dot before comparing.
     */
    private List<String> hostArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarAlphaWithAnim(0);
        // This receiver also gets login and topic-favorite intents; they move no counter, but if
        // one carries an item_id equal to itemId it still refreshes the star and the favorite
        // text.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("user_login_action");
        filter.addAction("topic_favorite_add_action");
        filter.addAction("favorite_add_action");
        filter.addAction("favorite_del_action");
        filter.addAction("comment_add_action");
        filter.addAction("comment_del_action");
        registerReceiver(receiver, filter);

        // A separate receiver that only writes the session cookie after a login.
        webReceiver = new WebReceiver();
        IntentFilter intentFilter = new IntentFilter("user_login_action");
        registerReceiver(webReceiver, intentFilter);

        // Must be loaded before initWebView and addSystemParams run, since isOwnHost iterates this
        // list.
        hostArray = Arrays.asList(getResources().getStringArray(R.array.host_array));
        if (mUriParams != null) {
            itemId = mUriParams.get("itemId");
            outUrl = mUriParams.get("url");
            // History and the info request need a non-empty itemId. Without one, only
            // onPageStarted can show the bottom bar, and its buttons keep no listeners.
            if (!TextUtils.isEmpty(itemId)) {
                HistoryItemDao.getInstance().insertItem(itemId);
                initItemInfo();
            }
        }
        webView = (BridgeWebView) findViewById(R.id.web_view);
        // Clients and bridge handlers are installed before the first load. The bridge decision in
        // initWebView reads outUrl as it comes from the params, so outUrl has to be read first.
        initWebView();
        try {
            Logger.i(getTag(), "init web view");
            // Three cases: logged out, or logged in with no stored LoginInfo, clears every cookie;
            // otherwise the stored session cookie is written for outUrl.
            if (!XsjApp.getInstance().isLogin()) {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                Logger.i(getTag(), "remove");
                cookieSyncManager.sync();
            } else {
                LoginInfo loginInfo = UserDao.getInstance().getLoginInfo();
                if (loginInfo == null) {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    Logger.i(getTag(), "is_login_remove");
                    cookieSyncManager.sync();
                } else {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    // The value is URL-encoded, and the domain starts with a dot so subdomains
                    // receive the cookie; it is set against outUrl before the system params are
                    // appended.
                    String cookieString = loginInfo.getCookieKey() + "=" + URLEncoder.encode(loginInfo.getCookieValue()) + ";domain=" + ".goods.example" + ";path=/";
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setCookie(outUrl, cookieString);
                    cookieSyncManager.sync();
                }
            }
            // Params are added only for own hosts. Any exception in this block is printed and
            // swallowed, which leaves the page unloaded.
            outUrl = addSystemParams(outUrl);
            webView.loadUrl(outUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests ITEM_EXTRA_INFO with itemId as the only param. On success it fills and shows the
     * bottom bar and wires its buttons; on failure it shows the returned message.
     */
    private void initItemInfo() {
        if (!TextUtils.isEmpty(itemId)) {
            HttpConnection.getInstance().sendReq(NetworkApi.ITEM_EXTRA_INFO, ItemExtraInfoResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        final ItemExtraInfoResp resp = (ItemExtraInfoResp) msgOrBean;
                        // The bar becomes visible only here, after a successful response; init
                        // hides it until then.
                        llBottomBar.setVisibility(View.VISIBLE);
                        itemInfo = resp;
                        String shareDesc = itemInfo.getShareDesc();
                        String shareImage = itemInfo.getShareImage();
                        String shareTitle = itemInfo.getShareTitle();
                        String shareLink = itemInfo.getShareLink();

                        // Built once per response, so the share button always opens the share data
                        // from the latest info.
                        final ShareDialog shareDialog = new ShareDialog(SingleGoodsWebViewActivity.this, "share_from_feed");
                        shareDialog.setShareImgUrl(shareImage + "");
                        shareDialog.setShareLink(shareLink + "");
                        shareDialog.setShareTitle(shareTitle + "");
                        shareDialog.setShareDes(shareDesc + "");
                        llBottomBar.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareDialog.dialogShow();
                            }
                        });
                        // Logged-in users see the server count as is. Logged-out users get one
                        // added for a local FavorDao record, which also marks resp as favorited: a
                        // server count of 4 with a local record shows 5.
                        if (XsjApp.getInstance().isLogin()) {
                            if (resp.getFavCount() > 0) {
                                tvFavCount.setText(String.valueOf(resp.getFavCount()));
                            } else {
                                tvFavCount.setText(getResources().getString(R.string.fav));
                            }
                            favCount = resp.getFavCount();
                        } else {
                            int count = resp.getFavCount();
                            if (FavorDao.getInstance().getFavorByItemId(itemId)) {
                                count++;
                                resp.setIsFavorited(true);
                            }
                            if (count > 0) {
                                tvFavCount.setText(String.valueOf(count));
                            } else {
                                tvFavCount.setText(getResources().getString(R.string.fav));
                            }
                            favCount = count;
                        }
                        // Zero or a negative count shows the comment_tip label instead of a
                        // number.
                        if (resp.getCmtCount() > 0) {
                            tvCommentCount.setText(String.valueOf(resp.getCmtCount()));
                        } else {
                            tvCommentCount.setText(getResources().getString(R.string.comment_tip));
                        }
                        commentCount = resp.getCmtCount();
                        // Shop and comment listeners are set only when their links are non-empty;
                        // otherwise tapping those rows does nothing.
                        if (!TextUtils.isEmpty(resp.getShopLink())) {
                            llShop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtils.goodsDetailClickShop(SingleGoodsWebViewActivity.this, itemId);
                                    UIHelper.jumpByUri(SingleGoodsWebViewActivity.this, resp.getShopLink());
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(resp.getCmtLink())) {
                            llComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtils.goodsDetailClickComment(SingleGoodsWebViewActivity.this, itemId);
                                    UIHelper.jumpByUri(SingleGoodsWebViewActivity.this, resp.getCmtLink());
                                }
                            });
                        }
                        // The buy listener is always attached but acts only when the response has
                        // a non-empty link.
                        findViewById(R.id.ll_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(resp.getLink())) {
                                    StatisticsUtils.addWebDetailBuyEvent(SingleGoodsWebViewActivity.this, itemId);
                                    UIHelper.jumpByUri(SingleGoodsWebViewActivity.this, resp.getLink());
                                }
                            }
                        });
                        // For logged-out users checkFavShow then replaces this value with the
                        // FavCache state.
                        isFavorited = resp.isIsFavorited();
                        llShop.setVisibility(View.GONE);
                        checkFavShow();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                }
            }, getUriParams(new BasicNameValuePair("itemId", itemId)));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        llBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        llBottomBar.setVisibility(View.GONE);
        ivFav = (ImageView) findViewById(R.id.iv_detail_fav);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llShop = (LinearLayout) findViewById(R.id.ll_shop);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment);
        tvFavCount = (TextView) findViewById(R.id.tv_fav_show);
        rlFav = (LinearLayout) findViewById(R.id.ll_fav);
        flFavLayout = (FrameLayout) findViewById(R.id.fl_fav_icon_layout);
        rlFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the direction is chosen here: -90 when favorited, +90 otherwise. The state
                // change waits until the first half of the flip ends.
                if (isFavorited) {
                    applyRotation(flFavLayout, ivFav, 300, 0, -90);
                } else {
                    StatisticsUtils.goodsDetailClickFav(SingleGoodsWebViewActivity.this, itemId);
                    applyRotation(flFavLayout, ivFav, 300, 0, 90);
                }
            }
        });
        llShop.setVisibility(View.GONE);
    }

    /**
     * Two-stage flip around the container's center with a depth of 310. The first half turns from
     * start to end with an accelerating curve; when it ends, the icon is swapped and a second half
     * turns from plus or minus 90 back to 0 with a decelerating curve. The center is read from the
     * current size, so a container with no size yet rotates around 0,0.
     */
    private void applyRotation(final ViewGroup mContainer, final ImageView imageView, int duration, float start, float end) {
        float centerX = mContainer.getWidth() / 2.0f;
        float centerY = mContainer.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFavorited) {
                    // Posted to the container so the second half starts outside the first
                    // animation's end callback.
                    mContainer.post(new Runnable() {
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_pro_large);
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // dealFavClick runs before the flag flips, so it sees the state from
                            // before the tap: an unfavorited item goes to an add path, and only
                            // then does isFavorited become true.
                            dealFavClick();
                            isFavorited = true;
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor_large);
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // Same order for removal: dealFavClick sees true and takes a delete
                            // path before the flag is cleared.
                            dealFavClick();
                            isFavorited = false;
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContainer.startAnimation(rotation);
    }

    /**
     * Logged out, FavCache is the source of truth and overwrites isFavorited; logged in, only the
     * icon is redrawn from the current flag.
     */
    private void checkFavShow() {
        if (!XsjApp.getInstance().isLogin()) {
            if (FavCache.isSingleItemFaved(itemId)) {
                ivFav.setImageResource(R.drawable.ic_star_primary);
                isFavorited = true;
            } else {
                ivFav.setImageResource(R.drawable.ic_star_nor_large);
                isFavorited = false;
            }
        } else {
            if (isFavorited) {
                ivFav.setImageResource(R.drawable.ic_star_primary);
            } else {
                ivFav.setImageResource(R.drawable.ic_star_nor_large);
            }
        }
    }

    /**
     * Picks one of four paths from login state and the pre-tap favorite state: network add or
     * delete, or local cache change plus DAO write and broadcast.
     */
    private void dealFavClick() {
        if (XsjApp.getInstance().isLogin()) {
            if (isFavorited) {
                deleteNetFav();
            } else {
                addFavNet();
            }
        } else {
            if (isFavorited) {
                deleteFavLocal();
                sendDelBroadcast();
            } else {
                addFavLocal();
                sendAddBroadcast();
            }
        }
    }

    /**
     * POSTs itemId to FAVORITE_ADD. On success it records the returned favNum in FavCache, toasts
     * and broadcasts; on failure it resets the flag and lets checkFavShow redraw the star the flip
     * had already turned on.
     */
    private void addFavNet() {
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    isFavorited = true;
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    if (resp != null) {
                        int favNum = resp.getFavNum();
                        FavCache.addSingleItemNetFavChange(itemId, true, favNum);
                        Logger.i("waterFallAdapter - id add", itemId + " " + favNum);
                    }
                    showToast(getString(R.string.add_fav_success));
                    sendAddBroadcast();
                } else {
                    showToast(msgOrBean.toString());
                    isFavorited = false;
                    checkFavShow();
                }
            }
        }, req.getContent());
    }

    /**
     * POSTs itemId to FAVORITE_CANCEL; a failure sets the flag back to true and redraws the star.
     */
    private void deleteNetFav() {
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    isFavorited = false;
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    showToast(getString(R.string.cancel_fav_success));
                    sendDelBroadcast();
                } else {
                    showToast(msgOrBean.toString());
                    isFavorited = true;
                    checkFavShow();
                }
            }
        }, req.getContent());
    }

    /**
     * Writes the DAO row before broadcasting. This activity's own MyReceiver also receives the
     * broadcast and, once itemInfo is loaded, raises favCount by one.
     */
    private void sendAddBroadcast() {
        FavorDao.getInstance().insertFavItem(itemId, "");
        Intent intent = new Intent("favorite_add_action");
        intent.putExtra("item_id", itemId);
        sendBroadcast(intent);
    }

    /**
     * Removes the DAO row, then broadcasts the removal; MyReceiver here lowers favCount by one.
     */
    private void sendDelBroadcast() {
        FavorDao.getInstance().deleteFavItemId(itemId);
        Intent intent = new Intent("favorite_del_action");
        intent.putExtra("item_id", itemId);
        sendBroadcast(intent);
    }

    private void addFavLocal() {
        // Local favorites are tagged with the h5 source in FavCache.
        FavCache.addFavSingleItem(itemId, "h5");
        isFavorited = true;
        showToast(getString(R.string.add_fav_success));
    }

    private void deleteFavLocal() {
        FavCache.delFavSingleItem(itemId);
        isFavorited = false;
        showToast(getString(R.string.cancel_fav_success));
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setBackgroundColor(getResources().getColor(R.color.bkg_a));
        WebSettings webSettings = webView.getSettings();
        String userAgentString = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgentString + " goodsapp");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setVerticalScrollBarEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A download opens its url as a VIEW intent limited to this app's package and then
        // finishes the activity. If nothing in the package handles it, the exception is printed
        // and the activity stays open.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Subclasses the bridge client and calls super in each override, so the bridge's own
        // message handling keeps running.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.d(getTag(), "shouldInterceptRequest:" + url);
                WebResourceResponse response;
                // plain http requests from own pages are only allowed for white domains and videos
                if (isOwnHost(outUrl) && url.startsWith("http") && !url.startsWith("https")) {
                    if (WhiteDomainsCache.isWhiteDomain(url) || url.contains("mp4")) {
                        response = super.shouldInterceptRequest(view, url);
                    } else {
                        Logger.d(getTag(), url + " not in white domains");
                        // An empty mime type and encoding with a null stream give the WebView no
                        // content for this resource.
                        response = new WebResourceResponse("", "", null);
                    }
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }

                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a page off the own hosts, even one reached from an own page, gets no bridge
                if (url.startsWith("yy://") && !isOwnHost(outUrl)) {
                    return true;
                }
                // super returns true for bridge messages. A false result means a normal
                // navigation, which is handled here and always consumed by the final return true,
                // so each page load goes through loadUrl with params added.
                boolean result = super.shouldOverrideUrlLoading(webView, url);
                if (!result) {
                    if (url.equals(outUrl)) {
                        otherPage = true;
                    }
                    // startsWith http already matches https urls, so both go through this branch.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // download links of the taobao family are not loaded
                        String linkHost = Uri.parse(url).getHost();
                        // A url without a host becomes an empty string, so the contains checks
                        // below cannot fail on null.
                        if (linkHost == null) {
                            linkHost = "";
                        }
                        // A link is dropped only when a download-like url substring and one of the
                        // listed host substrings both appear: a url containing apk on a host
                        // containing tm is not loaded, while apk on any other host is.
                        if (!((url.contains("download") || url.contains("apk") || url.contains("downLoadAnroidSimple"))
                                && (linkHost.contains("taobao") || linkHost.contains("tb") || linkHost.contains("alibaba")
                                || linkHost.contains("TB") || linkHost.contains("tmail") || linkHost.contains("tm")))) {
                            isLoginPage = url.contains("login") && url.contains("taobao");
                            // This visibility choice is temporary: the load below triggers
                            // onPageStarted, which sets the bar again from the /item/detail rule.
                            if (!url.contains("topic")) {
                                llBottomBar.setVisibility(View.GONE);
                            } else {
                                llBottomBar.setVisibility(View.VISIBLE);
                            }
                            String s = addSystemParams(url);
                            try {
                                webView.loadUrl(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Non-http schemes go to an ACTION_VIEW intent limited to this package, in
                        // a new task; failures are only logged.
                        try {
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
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of going on.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("outUrl:" + url);
                if (outUrl.equals(url)) {
                    showProgress();
                }
                String s = addSystemParams(url);
                outUrl = s;
                if (!isOwnHost(outUrl) || !outUrl.contains("/item/detail")) {
                    llBottomBar.setVisibility(View.GONE);
                } else {
                    llBottomBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, s, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    super.onPageFinished(view, url);
                    if (TextUtils.isEmpty(view.getTitle()) || view.getTitle().startsWith("http") || view.getTitle().contains(".com")) {
                        setTextTitle("");
                    } else {
                        setTextTitle(view.getTitle());
                    }
                } catch (Exception e) {
                    Logger.p(e);
                }
            }
        });

        // The three openFileChooser methods carry no @Override because older WebView versions find
        // them by signature; each stores the single-Uri callback and opens a chooser. The
        // one-argument and three-argument forms accept images only, and the two-argument form
        // accepts any type.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Logger.i("openFileChooser", "3.0+");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                Logger.i("openFileChooser", "3.0+2");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Logger.i("openFileChooser", "4.1");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.i("openFileChooser", "onShowFileChooser");
                boolean filePath = true;
                if (Build.VERSION.SDK_INT >= 21) {
                    SingleGoodsWebViewActivity.this.filePathCallback = filePathCallback;
                    try {
                        Intent i = fileChooserParams.createIntent();
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                        startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                } else {
                    filePath = false;
                }
                return filePath;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 50) {
                    hideProgress();
                }
                if (newProgress < 50) {
                    setTextTitle(getString(R.string.loading));
                } else {
                    if (TextUtils.isEmpty(view.getTitle()) || view.getTitle().startsWith("http") || view.getTitle().contains(".com")) {
                        setTextTitle("");
                    } else {
                        setTextTitle(view.getTitle());
                    }
                }
            }
        });
        // Handlers are registered once, based on the url the activity was opened with. Later pages
        // keep them, while shouldOverrideUrlLoading drops bridge urls whenever the current page is
        // off the own hosts.
        if (isOwnHost(outUrl)) {
            webView.setDefaultHandler(new DefaultHandler());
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
     * A malformed url or one without a host counts as foreign; the parse failure is printed and
     * false is returned.
     */
    private boolean isOwnHost(String url) {
        boolean ownHost = false;
        try {
            URL netUrl = new URL(url);
            if (!TextUtils.isEmpty(netUrl.getHost())) {
                ownHost = matchesOwnHost(netUrl.getHost());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return ownHost;
    }

    /**
     * Compares case-insensitively with any leading dot stripped, and matches the domain itself or
     * a subdomain on a dot boundary: entry .b.c matches b.c and x.b.c but not xb.c.
     */
    private boolean matchesOwnHost(String host) {
        String lowerHost = host.toLowerCase(Locale.US);
        for (String s : hostArray) {
            // Empty entries are skipped so they never take part in the comparison.
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String domain = s.toLowerCase(Locale.US);
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            if (lowerHost.equals(domain) || lowerHost.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty or null urls and foreign hosts come back unchanged; own-host urls go through
     * addUrlParams with no extra params.
     */
    private String addSystemParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isOwnHost(url)) {
                url = HttpConnection.getInstance().addUrlParams(url, null, null);
            }


        }
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The array callback is served first, then the single-Uri one. A cancelled pick or a null
        // intent still delivers a null result, which completes the pending request.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Logger.i("openFileChooser", "onActivityResult");
            if (Build.VERSION.SDK_INT >= 21 && filePathCallback != null) {
                Logger.i("openFileChooser", "onReceiveValue FileChooserParams");
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
            }
            if (null == mUploadMessage)
                return;
            Uri result = null;
            try {
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                Logger.i("openFileChooser", result + "");
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == CommonConstants.LOGIN_REQ_CODE) {
            // login result handed back to the page's JS callback
            if (jsCallBack != null) {
                // Success sends {"result":true,"info":{...}} with name, userId, phone and avatar
                // from userInfo; any other result, or a missing userInfo, sends {"result":false}.
                if (resultCode == CommonConstants.LOGIN_RESULT_SUCCESS && XsjApp.getInstance().userInfo != null) {
                    String jsonResult = "{\"result\":" + true + ",\"info\":{";
                    jsonResult += "\"name\":\"" + XsjApp.getInstance().userInfo.getName() + "\",\"userId\":\"" + XsjApp.getInstance().userInfo.getUserId() + "\",\"phone\":\"" + XsjApp.getInstance().userInfo.getMobile() + "\",\"avatar\":\"" + XsjApp.getInstance().userInfo.getAvatar() + "\"";
                    jsonResult += "}}";
                    jsCallBack.onCallBack(jsonResult);
                } else {
                    String jsonResult = "{\"result\":" + false;
                    jsonResult += "}";
                    jsCallBack.onCallBack(jsonResult);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the WebView; exceptions are logged and ignored.
        super.onPause();
        if (webView != null) {
            try {
                webView.onPause();
            } catch (Exception e) {
                Logger.p(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                webView.onResume();
            } catch (Exception e) {
                Logger.p(e);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // Loads an asset page over the current content before the activity goes away.
                webView.loadUrl("file:///android_asset/nonexistent.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Undoes the two registrations made in onCreate; both receivers must still be registered
        // here.
        unregisterReceiver(webReceiver);
        unregisterReceiver(receiver);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_webview;
    }

    @Override
    protected String getTag() {
        // Log tag used by the Logger calls above.
        return "WebViewActivity";
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Comment counters react to every comment broadcast, whatever item it names; favorite changes
     * apply only after item info loads and only to broadcasts whose item_id equals itemId.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("comment_add_action".equals(action)) {
                    commentCount++;
                    tvCommentCount.setText(String.valueOf(commentCount));
                } else if ("comment_del_action".equals(action)) {
                    // With one comment left, a delete gives 0, and the comment_tip label replaces
                    // the number.
                    commentCount--;
                    if (commentCount > 0) {
                        tvCommentCount.setText(String.valueOf(commentCount));
                    } else {
                        tvCommentCount.setText(getResources().getString(R.string.comment_tip));
                    }
                }
                if (!isFinishing() && itemInfo != null) {
                    final String id = intent.getStringExtra("item_id");
                    if (!TextUtils.isEmpty(id) && id.equals(itemId)) {
                        if ("favorite_add_action".equals(action)) {
                            itemInfo.setIsFavorited(true);
                            // Moves favCount by one per broadcast, including the ones this
                            // activity sends after its own toggle: 3 becomes 4 after a successful
                            // add.
                            favCount++;
                            itemInfo.setFavCount(favCount + 1);
                        } else if ("favorite_del_action".equals(action)) {
                            itemInfo.setIsFavorited(false);
                            favCount--;
                            itemInfo.setFavCount(favCount - 1);
                        }
                        // Redraws the star; for logged-out users this also reloads isFavorited
                        // from FavCache.
                        checkFavShow();

                        if (favCount > 0) {
                            tvFavCount.setText(String.valueOf(favCount));
                        } else {
                            tvFavCount.setText(getResources().getString(R.string.fav));
                        }
                    }
                }
            }
        }
    }

    /**
     * After a login, if the intent carries a bundle_cookie bundle, writes its key=value cookie for
     * the fixed domain against the current outUrl so the next page request sends the session.
     */
    class WebReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Logger.i("cookie_on_receiver", "recevier");
                String action = intent.getAction();
                // Ignored while logged out or while the activity is finishing.
                if ("user_login_action".equals(action) && XsjApp.getInstance().isLogin() && !isFinishing()) {
                    Logger.i("cookie_on_receiver", "receiver_login");
                    if (intent.getExtras() != null && intent.getExtras().getBundle("bundle_cookie") != null) {
                        Bundle bundle = intent.getExtras().getBundle("bundle_cookie");
                        if (bundle != null) {
                            String key = bundle.getString("bundle_cookie_key");
                            String value = bundle.getString("bundle_cookie_value");
                            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(SingleGoodsWebViewActivity.this);
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookieString = key + "=" + value + ";domain=" + ".goods.example" + ";path=/";
                            cookieManager.setAcceptCookie(true);
                            cookieManager.setCookie(outUrl, cookieString);
                            cookieSyncManager.sync();

                        }
                    }

                }
            }
        }
    }
}
