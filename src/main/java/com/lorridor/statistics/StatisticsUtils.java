/*
 * Turns each UI analytics event into a single log line under the tag "Statistics" instead of
 * sending it anywhere. Every public method passes its own event name and its arguments to log,
 * which joins them with spaces, leaves out Context arguments and hands the text to Logger.i. None
 * of the methods keeps state or depends on call order, so they can be called from anywhere with
 * any number of arguments.
 */
package com.lorridor.statistics;

import com.lorridor.utils.Logger;

/**
 * Analytics events. Each event is kept as a log line; nothing is sent anywhere.
 */
public class StatisticsUtils {
    /**
     * The tag every event line is logged under.
     */
    private static final String TAG = "Statistics";

    /**
     * Builds "event arg1 arg2 …" from each argument's string form; a null argument prints as
     * "null".
     */
    private static void log(String event, Object... args) {
        StringBuilder sb = new StringBuilder(event);
        // A call with no extra arguments logs only the event name.
        for (Object arg : args) {
            // Context arguments are left out, so a call like (activity, "banner", 3) logs
            // "addBannerItemClickEvent banner 3" rather than the activity's own text.
            if (!(arg instanceof android.content.Context)) {
                sb.append(' ').append(arg);
            }
        }
        // Only the joined text goes out, through Logger.i; the arguments are not kept.
        Logger.i(TAG, sb.toString());
    }

    /**
     * The event name is a string literal written next to each method name; renaming a method
     * leaves the logged name unchanged, so the two must be edited together.
     */
    public static void addBannerItemClickEvent(Object... args) {
        log("addBannerItemClickEvent", args);
    }

    public static void addBannerOnclickEvent(Object... args) {
        log("addBannerOnclickEvent", args);
    }

    public static void addBrandDetailBuyClick(Object... args) {
        log("addBrandDetailBuyClick", args);
    }

    public static void addBrandDetailMoreClick(Object... args) {
        log("addBrandDetailMoreClick", args);
    }

    public static void addBrandGridItemClick(Object... args) {
        log("addBrandGridItemClick", args);
    }

    public static void addBrandListItemOnClickEvent(Object... args) {
        log("addBrandListItemOnClickEvent", args);
    }

    public static void addBrandListTabClick(Object... args) {
        log("addBrandListTabClick", args);
    }

    public static void addBrandMoreItemClick(Object... args) {
        log("addBrandMoreItemClick", args);
    }

    /**
     * Logs "addCategoryLevel", a different event from addCategoryLevel1ItemClickEvent and the two
     * Level2 methods further down, which log their own names.
     */
    public static void addCategoryLevel(Object... args) {
        log("addCategoryLevel", args);
    }

    public static void addCategoryMenuItemClickEvent(Object... args) {
        log("addCategoryMenuItemClickEvent", args);
    }

    public static void addCategoryMenuTitleClickEvent(Object... args) {
        log("addCategoryMenuTitleClickEvent", args);
    }

    public static void addChosenCategoryMenuClick(Object... args) {
        log("addChosenCategoryMenuClick", args);
    }

    public static void addChosenListItemClick(Object... args) {
        log("addChosenListItemClick", args);
    }

    public static void addChosenSearchClick(Object... args) {
        log("addChosenSearchClick", args);
    }

    public static void addChosenTabClick(Object... args) {
        log("addChosenTabClick", args);
    }

    public static void addChosenThemeClick(Object... args) {
        log("addChosenThemeClick", args);
    }

    /**
     * The arguments are logged as given, with no check of their count or type.
     */
    public static void addDataLoadMoreEvent(Object... args) {
        log("addDataLoadMoreEvent", args);
    }

    public static void addDetailBuyEvent(Object... args) {
        log("addDetailBuyEvent", args);
    }

    public static void addDetailEvaluationClickEvent(Object... args) {
        log("addDetailEvaluationClickEvent", args);
    }

    public static void addDetailFavAddEvent(Object... args) {
        log("addDetailFavAddEvent", args);
    }

    public static void addDetailFavDelEvent(Object... args) {
        log("addDetailFavDelEvent", args);
    }

    /**
     * A duration passed here is printed with its toString form; no unit is added.
     */
    public static void addFeedPagerShowTime(Object... args) {
        log("addFeedPagerShowTime", args);
    }

    public static void addIndexCategoryItemClickEvent(Object... args) {
        log("addIndexCategoryItemClickEvent", args);
    }

    public static void addIndexTopicClickEvent(Object... args) {
        log("addIndexTopicClickEvent", args);
    }

    public static void addInitDataEvent(Object... args) {
        log("addInitDataEvent", args);
    }

    /**
     * Called as often as the caller chooses; each call gives a separate log line and duplicates
     * are not merged.
     */
    public static void addItemShowEvent(Object... args) {
        log("addItemShowEvent", args);
    }

    public static void addOnStyleListItemClick(Object... args) {
        log("addOnStyleListItemClick", args);
    }

    public static void addStyleCommentClick(Object... args) {
        log("addStyleCommentClick", args);
    }

    public static void addStyleDetailFavAdd(Object... args) {
        log("addStyleDetailFavAdd", args);
    }

    public static void addStyleDetailFavDel(Object... args) {
        log("addStyleDetailFavDel", args);
    }

    public static void addStyleDetailGoodsItemClick(Object... args) {
        log("addStyleDetailGoodsItemClick", args);
    }

    public static void addStyleDetailIndicatorClick(Object... args) {
        log("addStyleDetailIndicatorClick", args);
    }

    public static void addStyleDetailMarkClick(Object... args) {
        log("addStyleDetailMarkClick", args);
    }

    public static void addStyleListFavAdd(Object... args) {
        log("addStyleListFavAdd", args);
    }

    public static void addStyleListFavDel(Object... args) {
        log("addStyleListFavDel", args);
    }

    public static void addStyleListItemClickEvent(Object... args) {
        log("addStyleListItemClickEvent", args);
    }

    public static void addSuggestionMessage(Object... args) {
        log("addSuggestionMessage", args);
    }

    public static void addTopicCommentClickEvent(Object... args) {
        log("addTopicCommentClickEvent", args);
    }

    public static void addTopicCoverOnclick(Object... args) {
        log("addTopicCoverOnclick", args);
    }

    public static void addTopicFavAdd(Object... args) {
        log("addTopicFavAdd", args);
    }

    /**
     * addTopicFavAdd and addTopicFavAddEvent log two separate event names even though both mark
     * the same kind of action.
     */
    public static void addTopicFavAddEvent(Object... args) {
        log("addTopicFavAddEvent", args);
    }

    public static void addTopicFavCancel(Object... args) {
        log("addTopicFavCancel", args);
    }

    /**
     * Pairs with addTopicFavCancel in the same way; each logs its own name.
     */
    public static void addTopicFavDelEvent(Object... args) {
        log("addTopicFavDelEvent", args);
    }

    public static void addTopicImageOnclick(Object... args) {
        log("addTopicImageOnclick", args);
    }

    public static void addTopicItemOnclick(Object... args) {
        log("addTopicItemOnclick", args);
    }

    public static void addTopicMoreOnclick(Object... args) {
        log("addTopicMoreOnclick", args);
    }

    public static void addTopicOnclickEvent(Object... args) {
        log("addTopicOnclickEvent", args);
    }

    public static void addTopicShareEvent(Object... args) {
        log("addTopicShareEvent", args);
    }

    public static void addTopicTextOnclick(Object... args) {
        log("addTopicTextOnclick", args);
    }

    public static void addTopicUpvotedAddEvent(Object... args) {
        log("addTopicUpvotedAddEvent", args);
    }

    public static void addTopicUpvotedCancelEvent(Object... args) {
        log("addTopicUpvotedCancelEvent", args);
    }

    public static void addWallItemClickEvent(Object... args) {
        log("addWallItemClickEvent", args);
    }

    public static void addWallItemFavAddEvent(Object... args) {
        log("addWallItemFavAddEvent", args);
    }

    public static void addWallItemFavDelEvent(Object... args) {
        log("addWallItemFavDelEvent", args);
    }

    public static void addWebDetailBuyEvent(Object... args) {
        log("addWebDetailBuyEvent", args);
    }

    /**
     * Events whose names do not start with "add" go through the same log method as all the others.
     */
    public static void clickBrandListItem(Object... args) {
        log("clickBrandListItem", args);
    }

    public static void clickFeedListItem(Object... args) {
        log("clickFeedListItem", args);
    }

    public static void feedDetailClickComment(Object... args) {
        log("feedDetailClickComment", args);
    }

    public static void feedDetailClickShare(Object... args) {
        log("feedDetailClickShare", args);
    }

    public static void goodsDetailClickComment(Object... args) {
        log("goodsDetailClickComment", args);
    }

    public static void goodsDetailClickFav(Object... args) {
        log("goodsDetailClickFav", args);
    }

    public static void goodsDetailClickShop(Object... args) {
        log("goodsDetailClickShop", args);
    }

    /**
     * The event name is logged exactly as spelled here, matching the method name.
     */
    public static void mediaDeteilClickFollow(Object... args) {
        log("mediaDeteilClickFollow", args);
    }

    public static void shopDetailClickGoToTaobao(Object... args) {
        log("shopDetailClickGoToTaobao", args);
    }

    public static void shopDetailClickYanDianItem(Object... args) {
        log("shopDetailClickYanDianItem", args);
    }

    public static void tuanBannerClick(Object... args) {
        log("tuanBannerClick", args);
    }

    public static void tuanDetailClickBuy(Object... args) {
        log("tuanDetailClickBuy", args);
    }

    public static void tuanDetailFavAdd(Object... args) {
        log("tuanDetailFavAdd", args);
    }

    public static void tuanListItemView(Object... args) {
        log("tuanListItemView", args);
    }

    /**
     * The logged name is the literal as written, matching the method name letter for letter.
     */
    public static void tunaDetailFavDel(Object... args) {
        log("tunaDetailFavDel", args);
    }

    /**
     * Logged separately from addCategoryLevel above; a search for one name in the logs will not
     * find the other.
     */
    public static void addCategoryLevel1ItemClickEvent(Object... args) {
        log("addCategoryLevel1ItemClickEvent", args);
    }

    public static void addCategoryLevel2ScrollEvent(Object... args) {
        log("addCategoryLevel2ScrollEvent", args);
    }

    public static void addCategoryLevel2TitleClick(Object... args) {
        log("addCategoryLevel2TitleClick", args);
    }

    /**
     * Whatever describes the share target is appended as plain text after the event name.
     */
    public static void shareToChannel(Object... args) {
        log("shareToChannel", args);
    }
}
