/*
 * Gathers the string keys one screen uses to put a value into an Android Bundle and another uses
 * to read it back, so both sides must name the same constant. Every value differs, so no two
 * entries collide in one Bundle.
 */
package com.lorridor.constants;

/**
 * 定义Bundle的键值
 */
public class BundleConstants {

    public static final String BUNDLE_ID = "bundle_id";
    public static final String BUNDLE_TAG = "bundle_tag";
    public static final String BUNDLE_TITLE = "bundle_title";
    public static final String BUNDLE_COOKIE = "bundle_cookie";
    public static final String BUNDLE_COOKIE_VALUE = "bundle_cookie_value";
    public static final String BUNDLE_COOKIE_KEY = "bundle_cookie_key";
    public static final String BUNDLE_THIRD_LOGIN_TYPE = "bundle_third_login_type";
    public static final String BUNDLE_RESP_CODE = "bundle_resp_code";
    public static final String BUNDLE_RESP_MESSAGE = "bundle_resp_message";

    public static final String BUNDLE_URL = "bundle_url";
    public static final String BUNDLE_START_TIME = "bundle_start_time";

    public static final String BUNDLE_WEIXIN_TOKEN_INFO = "bundle_weixin_token_info";

    public static final String BUNDLE_USER_DESC = "bundle_user_desc";
    public static final String BUNDLE_NICK_NAME = "bundle_nick_name";

    /**
     * Unlike the other keys, this value has no "bundle_" prefix; code reading the literal must use
     * "is_init_data".
     */
    public static final String BUNDLE_INIT_DATA = "is_init_data";

    public static final String BUNDLE_GALLERY_POI = "bundle_gallery_poi";
    public static final String BUNDLE_GALLERY_IMAGES = "bundle_gallery_images";

    public static final String BUNDLE_RESP_HEAD = "bundle_resp_head";
    public static final String BUNDLE_RESP_BODY = "bundle_resp_body";

}
