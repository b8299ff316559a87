/*
 * Holds short keys carried in URIs and matched as exact strings, so case matters: "isST" and
 * "isst" would be different keys. Every value here differs from the others.
 */
package com.lorridor.constants;

/**
 * 定义UirBUndle的键值
 */
public class UriBundleConstants {

    public static final String WEB_URL = "url";
    public static final String IS_SHARE_HIDDEN = "isShareHidden";
    public static final String IS_SHOW_TAOBAO_APP = "isST";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String SOURCE = "source";
    public static final String ITEM_ID = "itemId";
    public static final String SHARE_TITLE = "shareTitle";
    public static final String SHARE_DESC = "shareDesc";
    public static final String SHARE_IMAGE = "shareImage";
    /**
     * Uses an underscore ("qr_link") where the other multi-word keys use camelCase; the literal
     * must be matched as written.
     */
    public static final String QR_LINK = "qr_link";
    public static final String SHARE_TPWD = "shareTpwd";
    public static final String TYPE = "type";
    public static final String TB_AUTH_FIRST="tbAuthFirst";

    public static final String SEARCH_KEY = "q";
    public static final String SEARCH_FROM = "from";
    public static final String SEARCH_TOP_CATEGORY = "topCategory";

    public static final String IS_TK = "isTK";
    public static final String OUTITEMID = "outItemId";
    public static final String PID = "pid";
    public static final String TAG = "tag";

    public static final String WP = "wp";
}
