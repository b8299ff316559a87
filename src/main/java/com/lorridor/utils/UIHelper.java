package com.lorridor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorridor.bean.Image;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens. An xsj:// link goes to the activity that the manifest routes its host to; a web
 * link opens in the app's web screen.
 */
public class UIHelper {
    private static final String TAG = "UIHelper";
    /**
     * Keys under which the gallery intent carries its url list and start index.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_POSITION = "position";

    public static void jumpByUri(Context context, String link) {
        startActivity(context, link);
    }

    /**
     * Opens the link, or the fallback link when the first one is empty or cannot be opened.
     */
    public static void jumpByUri(Context context, String link, String fallback) {
        // The fallback is used both for an empty link and for one no screen takes. If the fallback
        // fails too, the failure is only logged.
        if (TextUtils.isEmpty(link) || !open(context, link, null)) {
            startActivity(context, fallback);
        }
    }

    public static void startActivity(Context context, String link) {
        // The result of open is dropped here, so a link no screen takes is only logged.
        open(context, link, null);
    }

    /**
     * Opens the link with the extras added to its intent.
     */
    public static void startActivity(Context context, String link, Bundle extras) {
        open(context, link, extras);
    }

    public static void startActivity(Context context, Uri uri) {
        startActivity(context, uri, null);
    }

    public static void startActivity(Context context, Uri uri, Bundle extras) {
        // A null uri opens nothing.
        if (uri != null) {
            open(context, uri.toString(), extras);
        }
    }

    public static void startActivityByFeedTag(Context context, String link) {
        startActivity(context, link);
    }

    public static void jumpToWebView(Context context, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            // The title parameter is left out of the web link when the title is empty.
            open(context, webLink(url, title), null);
        }
    }

    public static void jumpToIndex(Context context) {
        Intent intent = linkIntent(context, "xsj://main");
        // If the main screen is already in the back stack, the screens above it close and that
        // instance gets the intent instead of a new one being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * The sign-in screen, started for CommonConstants.LOGIN_REQ_CODE.
     */
    public static void jumpToLoginIndex(Activity activity) {
        Intent intent = linkIntent(activity, "xsj://login");
        try {
            // Because the context is an activity, no NEW_TASK flag is added, so the result comes
            // back to this activity's onActivityResult.
            activity.startActivityForResult(intent, CommonConstants.LOGIN_REQ_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no screen for " + intent.getData());
        }
    }

    public static void jumpToLogin(Activity activity) {
        jumpToLoginIndex(activity);
    }

    public static void jumpToChangeNickName(Context context) {
        startActivity(context, "xsj://change_nick_name");
    }

    public static void jumpToChangePwd(Context context) {
        startActivity(context, "xsj://change_pwd");
    }

    public static void jumpToSuggestion(Context context) {
        startActivity(context, "xsj://suggestion");
    }

    public static void jumpToHistory(Context context) {
        startActivity(context, "xsj://history");
    }

    public static void jumpToSearchIndex(Context context) {
        jumpToSearchIndex(context, "1");
    }

    /**
     * The search screen: type "1" searches goods, "0" articles.
     */
    public static void jumpToSearchIndex(Context context, String type) {
        // The type is added to the query without encoding.
        startActivity(context, "xsj://search_index?type=" + type);
    }

    public static void jumpToThemeReply(Activity activity, String themeId) {
        // The theme id is url-encoded, so characters such as & or spaces cannot break the query.
        Intent intent = linkIntent(activity, "xsj://theme_replay?themeId=" + Uri.encode(themeId));
        try {
            activity.startActivityForResult(intent, 8193);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no screen for " + intent.getData());
        }
    }

    public static void jumpToContributeQAPage(Context context) {
        jumpToWebView(context, NetworkApi.MINE_QA, "");
    }

    public static void jumpToWriterQAPage(Context context) {
        jumpToWebView(context, NetworkApi.MINE_QA, "");
    }

    public static void jumpToGalleryWithUrl(Context context, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        jumpToGalleryWithUrlList(context, urls, 0);
    }

    public static void jumpToGalleryWithImages(Context context, List<Image> images, int position) {
        ArrayList<String> urls = new ArrayList<>();
        // The list must not be null. Each image's src is added as is, including null ones.
        for (Image image : images) {
            urls.add(image.getSrc());
        }
        jumpToGalleryWithUrlList(context, urls, position);
    }

    public static void jumpToGalleryWithUrlList(Context context, List<String> urls, int position) {
        Intent intent = linkIntent(context, "xsj://gallery");
        // The urls are copied into an ArrayList because the extra only takes that type, whatever
        // list the caller passed.
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, new ArrayList<>(urls));
        // A negative position is sent as 0.
        intent.putExtra(EXTRA_POSITION, Math.max(position, 0));
        start(context, intent);
    }

    private static String webLink(String url, String title) {
        // The url is encoded so that its own ?, & and = stay inside the url parameter instead of
        // splitting the web link's query.
        return "xsj://feed_web?url=" + Uri.encode(url) + (TextUtils.isEmpty(title) ? "" : "&title=" + Uri.encode(title));
    }

    private static Intent linkIntent(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limiting the intent to this app's package keeps any other app that handles the same
        // scheme from being chosen.
        intent.setPackage(context.getPackageName());
        // A non-activity context such as the application needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens an xsj:// link through the manifest, a web link in the web screen; false when no
     * screen takes it.
     */
    private static boolean open(Context context, String link, Bundle extras) {
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        String scheme = Uri.parse(link).getScheme();
        // The scheme is compared ignoring case. Other schemes, and a link with no scheme (where
        // getScheme gives null), pass through unchanged.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            link = webLink(link, null);
        }
        Intent intent = linkIntent(context, link);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        // Flags are OR-ed together, so setting NEW_TASK on an intent that already has it changes
        // nothing.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The log names the intent's data uri, which is the link no screen took.
            Logger.e(TAG, "no screen for " + intent.getData());
            return false;
        }
    }
}
