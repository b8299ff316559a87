/*
 * Collects app-wide constants: broadcast action names, string keys, activity request and result
 * codes, share-channel numbers, length and count limits, and two storage paths. Nearly all are
 * compile-time constants that javac copies into the code using them, so reading them does not load
 * this class. PICTURE_PATH and ROOT_PATH are the exception: the first read of either runs the
 * class initializer, which calls FileUtil.getRootPath with XsjApp.getContext(); if that throws,
 * initialization fails and later uses of the class throw NoClassDefFoundError.
 */
package com.lorridor.constants;

import com.lorridor.XsjApp;
import com.lorridor.utils.FileUtil;

public class CommonConstants {

    public static final String ACTION_CHANGE_THEME = "action_change_theme";
    public static final String NIGHT_MODE = "night_mode";
    public static final String UPGRADE_DOWNLOAD_ID = "upgrade_download_id";

    public static final String USER_LOGIN_ACTION = "user_login_action";
    public static final String USER_AVATAR_CHANGE_ACTION = "user_avatar_change_action";
    public static final String CHANGE_NICK_NAME_ACTION = "change_nick_name_action";
    public static final String CHANGE_USER_DESC_ACTION = "change_user_desc_action";

    public static final String WEIXIN_LOGIN_SUCCESS_ACTION = "wei_xin_login_success_action";
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";//新浪微博
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * A constant expression: the pieces are joined at compile time into one comma-separated list
     * with no spaces, so each piece except the last must end with a comma.
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    /**
     * Channels run from 0 to 7 with no gaps, and 0 stands apart from the seven concrete channels 1
     * to 7; a new channel needs a value not already taken.
     */
    public static final int SHARE_CHANNEL_USER_SELECT = 0;
    public static final int SHARE_CHANNEL_QQ_FRIENDS = 1;
    public static final int SHARE_CHANNEL_QQ_ZONE = 2;
    public static final int SHARE_CHANNEL_WEIXIN_FRIENDS = 3;
    public static final int SHARE_CHANNEL_WEIXIN_ZONE = 4;
    public static final int SHARE_CHANNEL_CLIPBOARD = 5;
    public static final int SHARE_CHANNEL_WEIBO = 6;
    public static final int SHARE_CHANNEL_TKL = 7;

    /**
     * Only 0 and 1 are defined; because an unset int is 0, a value left unfilled compares equal to
     * COUPON_TYPE_ITEM.
     */
    public static final int COUPON_TYPE_ITEM = 0;
    public static final int COUPON_TYPE_TOPIC = 1;

    /**
     * This, LOGIN_REQ_CODE (8213) and TO_SELECT_PHOTO (12289) are all different, so a result
     * handler can tell which request came back.
     */
    public static final int APPLY_PID_REQ_CODE = 4098;
    /**
     * REGISTER_NEEDINFO, REQ_CAPTCHA_FORCE and SEARCH_FROM_SINGLE all hold "1", so comparing
     * against the wrong one of them still matches.
     */
    public static final String REGISTER_NEEDINFO = "1";
    public static final String REQ_CAPTCHA_FORCE = "1";
    public static final String REQ_CAPTCHA_TYPE_REG = "reg";
    public static final String REQ_CAPTCHA_TYPE_RESET = "reset";
    public static final String XSJTOKEN = "YOUR_XSJ_TOKEN";
    public static final String APP_NAME = "lorridor";
    public static final String APP_TYPE = "android";
    public static final String CHANNEL_ID_METADATA_KEY = "XSJ_CHANNEL_ID";
    public static final String PID_METADATA_KEY = "PID";
    public static final String PID = "YOUR_PID";

    /**
     * Read as milliseconds this is ten minutes: 600000 / 1000 / 60 = 10.
     */
    public static final long AUTO_REFRESH_TIME = 600000L;

    public static final int HAVE_SORT_BAR = 1;

    public static final int SORT_DESC = 0;
    public static final int SORT_ASC = 1;

    public static final String SOURCE_TAOBAO = "taobao";
    public static final String SOURCE_TMALL = "tmall";
    public static final String SOURCE = "source";

    public static final String POST_IMAGE_URL = "post_image_url";
    public static final String LOAD_INDEX_DATA = "load_index_data";

    public static final int LOGIN_REQ_CODE = 8213;
    /**
     * Failure is 8192 and success 8193; both differ from LOGIN_REQ_CODE 8213.
     */
    public static final int LOGIN_RESULT_FAILURE = 8192;
    public static final int LOGIN_RESULT_SUCCESS = 8193;

    public static final int TIME_COUNT_DOWN = 60;

    public static final int TO_SELECT_PHOTO = 12289;

    public static final int LOG_THRESHOLD = 30;

    /**
     * With NICKNAME_MIN_LENGTH this gives the nickname length band of 2 to 10.
     */
    public static final int NICKNAME_MAX_LENGTH = 10;//用户昵称的最大长度
    public static final int NICKNAME_MIN_LENGTH = 2;

    public static final String NOTIFY_ID = "notify_id";//通知设置的KEY

    public static final String TAG = "tag";
    public static final String SUCCESS = "success";
    /**
     * FAILURE ("failure") and FAILED ("failed") are different strings, so equals on one never
     * matches the other.
     */
    public static final String FAILURE = "failure";
    public static final String FAILED = "failed";
    public static final String CANCEL = "cancel";

    public static final String MINE_SETTING_SAVE_DATA = "save_data";

    public static final int PWD_MIN_LENGTH = 6;

    public static final String NEW_MESSAGE_ACTION = "new_message";

    public static final String FROM_PUSH = "from_push";

    public static final String SEARCH_FROM_SINGLE = "1";

    public static final int SHOW_BACK_UP_COUNT = 2;
    public static final int SEARCH_MAX_RECORD = 5;

    public static final String LOGIN_TYPE_WEIBO = "weibo";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";

    public static final String BIND_MOBILE_SUCCESS = "bind_mobile_success";
    public static final String WITHDRAW_CASH_SUCCESS = "withdraw_cash_success";
    public static final String SWITCH_INDEX_TAG = "switch_index_tag";

    /**
     * Each path calls getRootPath separately and only once, during class initialization, so
     * PICTURE_PATH is the root as computed then plus "/pic" and does not follow later changes to
     * the root.
     */
    public static final String PICTURE_PATH = FileUtil.getRootPath(XsjApp.getContext()) + "/pic";
    public static final String ROOT_PATH = FileUtil.getRootPath(XsjApp.getContext());

    public static final int IS_FXK = 1;


public static final String APPLY_PID_SUCCESS_ACTION = "apply_pid_success_action";
	public static final String ON_TAB_INDEX_CLICK_ACTION="on_tab_index_click_action";
	public static final String ON_TAB_CHOSEN_CLICK_ACTION="on_tab_chosen_click_action";
	public static final String ON_TAB_BRAND_CLICK_ACTION="on_tab_brand_click_action";
	public static final String CHOSEN_FRAGMENT_LAST_TAG="chosen_fragment_last_tag";

	/**
	 * Adjacent codes 90001 and 90002; any new code of this kind must avoid both.
	 */
	public static final int PUSH_SHOW_ACTION=90001;
	public static final int PUSH_CLICK_ACTION=90002;

	public static final String PUSH_TURN_ON = "push_setting";
	public static final String SHOW_HONG_BAO_DAY="show_hong_bao_day";
	public static final String FXZ_CLICK_ACTION="fxz_click_action";

	/**
	 * Values of a tuan list's "line": the page from here on lists pre-sale deals (KT, shown under
	 * the pre-sale line) or free-shipping deals (SX, shown under the free-shipping line).
	 */
	public static final String TUAN_LINE_KT = "kt";
	public static final String TUAN_LINE_SX = "sx";
}
