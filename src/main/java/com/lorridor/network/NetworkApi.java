/*
 * Maps integer request codes to endpoint URLs. Each public int constant is a request code. The
 * static block fills a SparseArray that maps each code to a relative path. getUrlByReqCode joins
 * that path onto either the debug or the release base URL, depending on what Config reports at the
 * moment of the call. All state is static and is filled once when the class is initialized, so
 * callers need no setup before asking for a URL. The remaining string constants are standalone
 * absolute URLs and host names that do not go through the code lookup.
 */
package com.lorridor.network;

import android.util.SparseArray;

import com.lorridor.config.Config;

/**
 * Every member is static, so the class is used through its name alone; it declares no instance
 * fields.
 */
public class NetworkApi {

    /**
     * Release base for request codes. It ends in a slash because every path in urls is written
     * without a leading one, and getUrlByReqCode joins the two by plain string concatenation.
     */
    public static final String BASE_URL = "https://api.app.example/api/";
    /**
     * Used in place of BASE_URL whenever Config reports debug mode. It keeps the same trailing
     * slash, so the same relative paths resolve against it unchanged.
     */
    public static final String DEBUG_BASE_URL = "https://admin.staging.example/api/";
    /**
     * AGREEMENT_URL and MINE_QA are complete URLs rather than relative paths. getUrlByReqCode
     * never touches them, so they stay the same whether or not debug mode is on.
     */
    public static final String AGREEMENT_URL = "https://www.app.example/h5/index/agreement";
    public static final String MINE_QA = "https://m.app.example/h5/index/qa";
    /**
     * HOST is the host part of BASE_URL, and DOMAIN is its parent name written with a leading dot.
     * Neither value switches with debug mode.
     */
    public static final String HOST = "api.app.example";
    public static final String DOMAIN = ".app.example";
    /**
     * Request codes run from 512 (BASE_REQ_TYPE) up to 647 in steps of one, though they are not
     * declared in numeric order. A code reaches an endpoint through getUrlByReqCode only after the
     * static block puts a path under it.
     */
    public static final int CATEGORY_MENU_REQ_TYPE = 514;
    public static final int CATEGORY_LEVEL_ONE_REQ_TYPE = 515;
    public static final int CATEGORY_LEVEL_TWO_REQ_TYPE = 516;
    public static final int INDEX_REQ_TYPE = 513;
    public static final int DETAIL_INDEX_REQ_TYPE = 517;
    public static final int BASE_REQ_TYPE = 512;
    public static final int USER_LOGIN = 518;
    public static final int USER_LOGOUT = 519;
    public static final int GET_CAPTCHA = 520;
    public static final int REGISTER_DO_REGISTER = 521;
    public static final int REGISTER_CHANGE_NICKNAME = 522;
    public static final int USER_CHANGE_AVATAR = 523;
    public static final int USER_CHANGE_PASSWORD = 524;
    public static final int FAVORITE_ADD = 525;
    public static final int FAVORITE_CANCEL = 526;
    public static final int GET_FAVORITE_ITEMS = 527;
    public static final int GET_FAVORITE_LOCAL_ITEMS = 528;
    public static final int RESET_PASSWORD = 529;
    public static final int INIT_REQ = 530;
    public static final int REQ_SEARCH_SINGLE_GOODS = 531;
    public static final int REQ_SEARCH_ARTICLE = 532;
    public static final int SYNC_FAVORITE_LOCAL_ITEMS = 533;
    public static final int SET_BABY_INFO = 534;
    public static final int SUGGESTION_FEED_BACK = 535;
    public static final int SEARCH_HOT_KEY = 536;
    public static final int STYLE_DETAIL_REQ = 537;
    public static final int STYLE_DETAIL_COMMENT_REQ = 538;
    public static final int STYLE_LIST_REQ = 539;
    public static final int THIRD_LOGIN_BIND = 540;
    public static final int STYLE_FAV_ADD = 541;
    public static final int STYLE_FAV_CANCEL = 542;
    public static final int SYNC_STYLE_FAVORITE_LOCAL_ITEMS = 543;
    public static final int GET_STYLE_FAVORITE_ITEMS = 544;
    public static final int GET_STYLE_FAVORITE_LOCAL_ITEMS = 545;
    public static final int SHOP_INDEX = 546;
    public static final int SHOP_LIST = 547;
    public static final int BIND_MOBILE = 548;
    public static final int CONFIRM_CHANGE = 549;
    public static final int TOPIC_LIST_REQ = 550;
    public static final int TOPIC_DETAIL_REQ = 551;
    public static final int TOPIC_H5_REQ = 552;
    public static final int HOME_THEME_INDEX = 553;
    public static final int PING_NETWORK = 554;
    public static final int SHOP_BRAND = 555;
    public static final int HOME_WELCOME = 556;
    public static final int STYLE_WALL = 557;
    public static final int TAOBAO_AUTH = 558;
    public static final int BUY_CLICK = 559;
    public static final int TOPIC_WALL_ITEM = 560;
    public static final int TOPIC_WALL_STYLE = 561;
    public static final int TUAN_DETAIL = 562;
    public static final int TUAN_WALL = 563;
    public static final int TUAN_SINGLE_WALL = 564;
    public static final int TOPIC_FAV_ADD = 565;
    public static final int TOPIC_FAV_CANCEL = 566;
    public static final int TOPIC_FAV_SYNC = 567;
    public static final int TOPIC_FAV_LIST = 568;
    public static final int TOPIC_FAV_LOCAL = 569;
    public static final int TOPIC_COMMENT_LIST = 570;
    public static final int TOPIC_COMMENT_ADD = 571;
    public static final int TOPIC_COMMENT_DEL = 572;
    public static final int TOPIC_COMMENT_REPORT = 573;
    public static final int BANNER_CLICK = 574;
    public static final int INDEX_LIST = 575;
    public static final int STYLE_TAG_BAR = 576;
    public static final int BRAND_INDEX = 577;
    public static final int BRAND_TOPIC_DETAIL = 578;
    public static final int BRAND_LIST = 579;
    public static final int INDEX_RESP_BY_ID = 580;
    public static final int BRAND_SHOP = 581;
    public static final int CATEGORY_INDEX = 582;
    public static final int THEME_INDEX = 583;
    public static final int THEME_LOAD_MORE = 584;
    public static final int THEME_ZAN_ADD = 585;
    public static final int THEME_ZAN_DEL = 586;
    public static final int MESSAGE_INFO = 587;
    public static final int MESSAGE_INDEX = 588;
    public static final int THEME_REPLY_ADD = 589;
    public static final int THEME_REPLY_DEL = 590;
    public static final int SHOP_INFO = 591;
    public static final int SHOP_CHOICE = 592;
    public static final int SHOP_EXAMINE = 593;
    public static final int CATEGORY_TAG_BAR = 594;
    public static final int ITEM_EXTRA_INFO = 595;
    public static final int TIME_LINE = 596;
    public static final int TIME_LINE_FEED = 597;
    public static final int MEDIA_MY_FOLLOW = 598;
    public static final int MEDIA_FOLLOW = 599;
    public static final int MEDIA_UNFOLLOW = 600;
    public static final int FEED_FAV_ADD = 601;
    public static final int FEED_FAV_CANCEL = 602;
    public static final int FEED_FAV_SYNC = 603;
    public static final int GET_MY_LOCAL_FAV_FEED_ITEMS = 604;
    public static final int GET_MY_FEED_FAV_ITEMS = 605;
    public static final int MEDIA_DETAIL = 606;
    public static final int LOAD_NEW_DATA_TIMING = 607;
    public static final int FEED_EXTRA_INFO = 608;
    public static final int FEED_TAG_INDEX = 609;
    public static final int ITEM_HISTORY = 610;
    public static final int FEED_HISTORY = 611;
    public static final int UPLOAD_REPORT = 612;
    public static final int TIMELINE_STYLE = 613;
    public static final int FEED_DETAIL = 614;
    public static final int FEED_STYLE = 615;
    public static final int TIME_LINE_TAG_BAR = 616;
    public static final int COLLECT_PUSH = 617;
    public static final int FOLLOW = 618;
    public static final int LIKE_ADD = 619;
    public static final int LIKE_CANCEL = 620;
    public static final int LIKE_SYNC = 621;
    public static final int SEARCH_SUGGEST_KEY_WORDS = 622;
    public static final int USER_SET_DES = 623;
    public static final int MY_FANS = 624;
    public static final int CHAT_LIST = 625;
    public static final int CHAT_DEL = 626;
    public static final int CHAT_DETAIL = 627;
    public static final int CHAT_SEND = 628;
    public static final int CHAT_DEL_MSG = 629;
    public static final int WRITER_ARTICLES_INDEX = 630;
    public static final int ITEM_ACTIVITY_INDEX = 631;
    public static final int ITEM_ACTIVITY_TAGS = 632;
    public static final int ITEM_ACTIVITY_SEARCH = 633;
    public static final int COUPON_99 = 634;
    public static final int COUPON_INDEX = 635;
    public static final int COUPON_ZDM = 636;
    public static final int COUPON_HISTORY = 637;
    public static final int COUPON_EXTRA = 638;
    public static final int APPLY_PID = 639;
    public static final int FXK_SUMMARY = 640;
    public static final int BIND_MOBILE_OR_ZFB = 641;
    public static final int GET_BIND_CAPTCHA = 642;
    public static final int PAYMENT_REQ = 643;
    /**
     * When adding a code, take the next free value after 647 and add a matching put in the static
     * block. Reusing an existing value would make the later put replace the earlier path for both
     * names.
     */
    public static final int FXZ_ORDER_LIST=644;
    public static final int FXZ_SETTLE_ORDER_LIST=645;
    public static final int SAVE_SHARE_ITEM = 646;
    public static final int SAVE_SUMMARY=647;

    /**
     * Lookup table from request code to relative path. SparseArray keeps its int keys sorted and
     * finds them by binary search, so codes are never boxed into Integer keys as a HashMap would
     * need. This field initializer must stay above the static block, because Java runs static
     * initializers in text order and the block writes into this array.
     */
    private static SparseArray<String> urls = new SparseArray<>();

    /**
     * Builds the full URL for a request code. Example: with debug mode off,
     * getUrlByReqCode(USER_LOGIN) looks up 518, gets 1/user/login, and returns BASE_URL followed
     * by that path. With debug mode on, the same call returns DEBUG_BASE_URL followed by
     * 1/user/login.
     */
    public static String getUrlByReqCode(int reqCode) {
        // The debug flag is read on every call rather than cached. Switching Config's debug mode
        // at runtime therefore changes the base for all later URLs, while strings already returned
        // keep the old base.
        return (Config.getInstance().isDebugMode() ? DEBUG_BASE_URL : BASE_URL) + urls.get(reqCode);
    }

    static {
        // Runs once when the class is initialized, before any static method can return a URL.
        // Insertion order does not matter because SparseArray sorts keys as they are put, but
        // putting the same key twice keeps only the last path. Each path begins with a number
        // segment of 1, 2 or 3, followed by a resource and an action.
        urls.put(INDEX_REQ_TYPE, "1/index/index");
        urls.put(CATEGORY_MENU_REQ_TYPE, "2/category/menu");
        urls.put(CATEGORY_LEVEL_ONE_REQ_TYPE, "2/category/levelone");
        urls.put(CATEGORY_LEVEL_TWO_REQ_TYPE, "2/category/leveltwo");

        // Paths have no leading slash. Adding one here would produce a double slash after the base
        // URL's trailing slash.
        urls.put(DETAIL_INDEX_REQ_TYPE, "1/item/detail");
        urls.put(USER_LOGIN, "1/user/login");
        urls.put(USER_LOGOUT, "1/user/logout");
        urls.put(GET_CAPTCHA, "1/user/getCaptcha");
        urls.put(REGISTER_DO_REGISTER, "1/user/register");
        urls.put(RESET_PASSWORD, "1/user/resetPassword");
        urls.put(REGISTER_CHANGE_NICKNAME, "1/user/changeName");
        urls.put(FAVORITE_ADD, "1/favorite/add");
        urls.put(FAVORITE_CANCEL, "1/favorite/cancel");
        urls.put(STYLE_FAV_CANCEL, "1/favorite/styleCancel");
        urls.put(STYLE_FAV_ADD, "1/favorite/styleAdd");
        urls.put(SYNC_FAVORITE_LOCAL_ITEMS, "1/favorite/sync");
        urls.put(SYNC_STYLE_FAVORITE_LOCAL_ITEMS, "1/favorite/styleSync");
        urls.put(USER_CHANGE_PASSWORD, "1/user/changePassword");

        // The number segment is chosen per entry, not per resource: GET_FAVORITE_ITEMS uses
        // 2/favorite while GET_STYLE_FAVORITE_ITEMS below stays on 1/favorite. Editing one path
        // therefore leaves its neighbours untouched.
        urls.put(GET_FAVORITE_ITEMS, "2/favorite/list");
        urls.put(GET_STYLE_FAVORITE_ITEMS, "1/favorite/styleList");
        urls.put(GET_FAVORITE_LOCAL_ITEMS, "2/favorite/local");
        urls.put(GET_STYLE_FAVORITE_LOCAL_ITEMS, "1/favorite/styleLocal");

        // INIT_REQ and the two search codes sit under 2, while SEARCH_HOT_KEY a few lines down
        // sits under 1. Codes for the same resource can point at different number segments.
        urls.put(INIT_REQ, "2/init/index");
        urls.put(REQ_SEARCH_SINGLE_GOODS, "2/search/index");
        urls.put(REQ_SEARCH_ARTICLE, "2/search/article");
        urls.put(SET_BABY_INFO, "1/user/setBabyInfo");
        urls.put(SUGGESTION_FEED_BACK, "1/user/feedback");
        urls.put(SEARCH_HOT_KEY, "1/search/hot");
        urls.put(STYLE_DETAIL_REQ, "1/style/detail");
        urls.put(STYLE_DETAIL_COMMENT_REQ, "1/comment/list");
        urls.put(STYLE_LIST_REQ, "1/style/list");
        urls.put(THIRD_LOGIN_BIND, "1/user/bind");
        urls.put(SHOP_INDEX, "2/shop/index");
        urls.put(SHOP_LIST, "2/shop/list");
        urls.put(BIND_MOBILE, "1/user/bindPhone");
        urls.put(CONFIRM_CHANGE, "1/user/confirmChangePhone");
        urls.put(TOPIC_LIST_REQ, "1/topic/list");
        urls.put(HOME_THEME_INDEX, "1/index/list");
        urls.put(PING_NETWORK, "1/collect/network");

        urls.put(SHOP_BRAND, "1/shop/brand");
        urls.put(HOME_WELCOME, "2/index/welcome");
        urls.put(STYLE_WALL, "2/style/wall");
        urls.put(TAOBAO_AUTH, "1/collect/tbAuth");
        urls.put(BUY_CLICK, "1/collect/buyClick");

        urls.put(TOPIC_DETAIL_REQ, "2/topic/detail");
        urls.put(TOPIC_WALL_ITEM, "2/topic/detailWall");
        urls.put(TOPIC_WALL_STYLE, "2/topic/detailStyleWall");
        urls.put(TUAN_DETAIL, "2/tuan/detail");
        urls.put(TUAN_WALL, "2/tuan/wall");
        urls.put(TUAN_SINGLE_WALL, "2/tuan/topic");
        urls.put(TOPIC_FAV_ADD, "2/favorite/topicAdd");
        urls.put(TOPIC_FAV_CANCEL, "2/favorite/topicCancel");
        urls.put(TOPIC_FAV_SYNC, "2/favorite/topicSync");
        urls.put(TOPIC_FAV_LIST, "2/favorite/topicList");
        urls.put(TOPIC_FAV_LOCAL, "2/favorite/topicLocal");
        urls.put(TOPIC_COMMENT_LIST, "2/comment/list");
        urls.put(TOPIC_COMMENT_ADD, "2/comment/add");
        urls.put(TOPIC_COMMENT_DEL, "2/comment/delete");
        urls.put(TOPIC_COMMENT_REPORT, "2/comment/report");
        urls.put(BANNER_CLICK, "1/collect/bannerClick");
        urls.put(INDEX_LIST, "2/index/list");
        urls.put(STYLE_TAG_BAR, "2/style/tagBar");
        urls.put(TOPIC_H5_REQ, "2/topic/extraInfo");
        urls.put(BRAND_INDEX, "2/brand/index");
        urls.put(BRAND_TOPIC_DETAIL, "2/brand/topic");
        urls.put(BRAND_LIST, "2/brand/list");
        urls.put(INDEX_RESP_BY_ID, "2/index/allByIds");
        urls.put(BRAND_SHOP, "2/brand/brandshop");
        urls.put(CATEGORY_INDEX, "2/category/index");
        urls.put(THEME_INDEX, "2/theme/index");
        urls.put(THEME_ZAN_ADD, "2/theme/thumbsUp");
        urls.put(THEME_ZAN_DEL, "2/theme/thumbsDown");
        urls.put(MESSAGE_INFO, "2/message/info");
        // MESSAGE_INDEX sits under 3 while MESSAGE_INFO just above sits under 2. The prefix for a
        // new code cannot be inferred from its neighbours; it has to match the endpoint's own
        // path.
        urls.put(MESSAGE_INDEX, "3/message/index");
        urls.put(THEME_REPLY_ADD, "2/theme/addReply");
        urls.put(THEME_REPLY_DEL, "2/theme/deleteReply");
        urls.put(THEME_LOAD_MORE, "2/theme/replies");
        urls.put(SHOP_INFO, "2/shop/info");
        urls.put(SHOP_CHOICE, "2/shop/choice");
        urls.put(SHOP_EXAMINE, "2/shop/examine");
        urls.put(CATEGORY_TAG_BAR, "2/category/tagBar");
        urls.put(ITEM_EXTRA_INFO, "2/item/extraInfo");
        urls.put(TIME_LINE, "3/timeline/index");
        urls.put(TIME_LINE_FEED, "2/timeline/feed");
        urls.put(MEDIA_MY_FOLLOW, "2/media/myFollow");
        urls.put(MEDIA_FOLLOW, "2/media/follow");
        urls.put(MEDIA_UNFOLLOW, "2/media/unFollow");
        urls.put(FEED_FAV_ADD, "2/favorite/feedAdd");
        urls.put(FEED_FAV_CANCEL, "2/favorite/feedCancel");
        urls.put(FEED_FAV_SYNC, "2/favorite/feedSync");
        urls.put(GET_MY_LOCAL_FAV_FEED_ITEMS, "2/favorite/feedLocal");
        urls.put(GET_MY_FEED_FAV_ITEMS, "2/favorite/feedList");
        // MEDIA_DETAIL and MY_FANS use the media resource under 3, while the follow and unfollow
        // codes above use it under 2. Each code's full path is what matters, not its resource
        // name.
        urls.put(MEDIA_DETAIL, "3/media/detail");
        urls.put(LOAD_NEW_DATA_TIMING, "3/count/info");
        urls.put(FEED_EXTRA_INFO, "2/feed/extraInfo");
        urls.put(FEED_TAG_INDEX, "2/feed/tag");
        urls.put(ITEM_HISTORY, "2/history/item");
        urls.put(FEED_HISTORY, "2/history/feed");
        urls.put(UPLOAD_REPORT, "1/collect/report");
        urls.put(TIMELINE_STYLE, "2/timeline/style");
        urls.put(FEED_DETAIL, "2/feed/detail");
        urls.put(FEED_STYLE, "2/feed/style");
        urls.put(TIME_LINE_TAG_BAR, "2/timeline/tagBar");
        urls.put(COLLECT_PUSH, "1/collect/push");
        urls.put(FOLLOW, "2/timeline/follow");
        urls.put(LIKE_ADD, "2/like/feedAdd");
        urls.put(LIKE_CANCEL, "2/like/feedCancel");
        urls.put(LIKE_SYNC, "2/like/feedSync");
        urls.put(SEARCH_SUGGEST_KEY_WORDS, "2/search/suggest");
        urls.put(USER_SET_DES, "3/user/setDescribe");
        urls.put(MY_FANS, "3/media/myFollower");
        urls.put(CHAT_LIST, "3/chat/list");
        urls.put(CHAT_DEL, "3/chat/del");
        urls.put(CHAT_DETAIL, "3/chat/detail");
        urls.put(CHAT_SEND, "3/chat/sendMsg");
        urls.put(CHAT_DEL_MSG, "3/chat/delMsg");
        urls.put(WRITER_ARTICLES_INDEX, "3/writer/index");
        urls.put(ITEM_ACTIVITY_INDEX, "3/itemactivity/index");
        urls.put(ITEM_ACTIVITY_TAGS, "3/itemactivity/tags");
        // ITEM_ACTIVITY_SEARCH points into the search resource rather than itemactivity. A
        // constant's name does not always match its path, so check the put before assuming which
        // endpoint a code reaches.
        urls.put(ITEM_ACTIVITY_SEARCH, "2/search/coupon");
        urls.put(COUPON_99, "3/coupon/coupon99");
        urls.put(COUPON_INDEX, "3/coupon/index");
        urls.put(COUPON_ZDM, "3/coupon/zdm");
        urls.put(COUPON_HISTORY, "2/history/coupon");
        // COUPON_EXTRA resolves to a path under fxk, not coupon, which is another case where the
        // constant name and the path segment differ.
        urls.put(COUPON_EXTRA,"3/fxk/extra");
        urls.put(APPLY_PID, "3/fxk/apply");
        urls.put(FXK_SUMMARY, "3/fxk/summery");
        urls.put(SAVE_SUMMARY, "3/fxk/saveSummery");
        urls.put(BIND_MOBILE_OR_ZFB, "3/fxk/saveZfb");
        urls.put(GET_BIND_CAPTCHA, "3/fxk/getCaptcha");
        urls.put(PAYMENT_REQ, "3/fxk/payment");
        urls.put(FXZ_ORDER_LIST, "3/fxkOrder/list");
        urls.put(FXZ_SETTLE_ORDER_LIST, "3/fxkOrder/settle");
        urls.put(SAVE_SHARE_ITEM,"3/fxkOrder/settle");
    }


}
