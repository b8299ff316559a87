/*
 * Registers named handlers on a BridgeWebView so that a web page can call into the screen that
 * hosts it. Each register method takes the screen and the view and adds one handler. The handler
 * reads its data through json and answers through the bridge callback, either with OK or FAILED or
 * with a JSON object built on the spot. Most handlers answer at once, but XSJAlert answers only
 * when its dialog closes and XSJLogin, when nobody is signed in, hands the callback to the screen
 * to answer later. Values the page stores through XSJKeyValue live in SharedPreferences under a
 * fixed key prefix.
 */
package com.lorridor.ui;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.UserInfo;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.listener.OnWebViewJsClickListener;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers the app's own web pages call through the JS bridge, each registered under its name
 * on a screen's bridge view. Data comes as JSON; each handler answers {"result": true|false, …}.
 */
public class BridgeWebViewConfig {
    /**
     * Fixed answers for handlers that report only success or failure.
     */
    private static final String OK = "{\"result\":true}";
    private static final String FAILED = "{\"result\":false}";
    /**
     * Added to every key a page stores, so a page key "theme" is kept as "js_kv_theme" and can be
     * read back only through XSJKeyValue.
     */
    private static final String KEY_VALUE_PREFIX = "js_kv_";

    /**
     * XSJReply {name, userId, commentId}: opens the screen's reply box for that comment.
     */
    public static void registerHandlerXSJReply(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJReply", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw data string goes to the screen without parsing; a screen without
                // OnWebViewJsClickListener answers FAILED.
                if (activity instanceof OnWebViewJsClickListener) {
                    ((OnWebViewJsClickListener) activity).onJsClick(data);
                    function.onCallBack(OK);
                } else {
                    function.onCallBack(FAILED);
                }
            }
        });
    }

    /**
     * XSJToast {msg}: shows the message.
     */
    public static void registerHandlerXSJToast(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the data is not JSON, json wraps the whole string as msg, so a page may
                // send a bare string.
                String msg = json(data).optString("msg", "");
                activity.showToast(msg);
                // The toast is shown even when msg is empty, but that case answers FAILED.
                function.onCallBack(TextUtils.isEmpty(msg) ? FAILED : OK);
            }
        });
    }

    /**
     * XSJLogin: answers the signed-in user ({"result":true,"info":{name,userId,phone,avatar}}); when
     * nobody is signed in, opens sign-in and the screen answers when it returns.
     */
    public static void registerHandlerXSJLogin(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UserInfo user = XsjApp.getInstance().userInfo;
                // Both the sign-in flag and a user object are required; either one missing sends
                // the page to sign-in.
                if (XsjApp.getInstance().isLogin() && user != null) {
                    JSONObject back = new JSONObject();
                    JSONObject info = new JSONObject();
                    try {
                        // String.valueOf turns a null field into the text "null" rather than
                        // leaving the key out.
                        info.put("name", String.valueOf(user.getName()));
                        info.put("userId", String.valueOf(user.getUserId()));
                        info.put("phone", String.valueOf(user.getMobile()));
                        info.put("avatar", String.valueOf(user.getAvatar()));
                        back.put("result", true);
                        back.put("info", info);
                    } catch (JSONException e) {
                        // put with a non-null name and string or boolean values does not throw, so
                        // this path is not reached in practice.
                        throw new IllegalStateException(e);
                    }
                    function.onCallBack(back.toString());
                } else {
                    // Nothing is answered now; the callback is handed to the screen before sign-in
                    // opens.
                    activity.setJsCallBack(function);
                    UIHelper.jumpToLoginIndex(activity);
                }
            }
        });
    }

    /**
     * XSJShare {title, desc, image, link}: opens the share sheet.
     */
    public static void registerHandlerXSJShare(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Missing fields become empty strings; nothing here checks that a link or image
                // was given.
                JSONObject share = json(data);
                ShareDialog shareDialog = new ShareDialog(activity, "share_from_web");
                shareDialog.setShareTitle(share.optString("title", ""));
                shareDialog.setShareDes(share.optString("desc", ""));
                shareDialog.setShareImgUrl(share.optString("image", ""));
                shareDialog.setShareLink(share.optString("link", ""));
                shareDialog.dialogShow();
                // The answer comes right after the sheet is shown, not after anything is shared.
                function.onCallBack(OK);
            }
        });
    }

    /**
     * XSJGallery {images: [url…], index}: opens the gallery at that picture.
     */
    public static void registerJsHandlerGallery(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJGallery", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject gallery = json(data);
                // A missing or non-array images field leaves the list empty.
                JSONArray images = gallery.optJSONArray("images");
                List<String> urls = new ArrayList<>();
                for (int i = 0; images != null && i < images.length(); i++) {
                    // Entries that are not strings are added in their string form.
                    urls.add(images.optString(i));
                }
                // With no pictures the gallery is not opened and the page gets FAILED.
                if (urls.isEmpty()) {
                    function.onCallBack(FAILED);
                    return;
                }
                // index defaults to 0 and is passed on without being checked against the list
                // size.
                UIHelper.jumpToGalleryWithUrlList(activity, urls, gallery.optInt("index", 0));
                function.onCallBack(OK);
            }
        });
    }

    /**
     * XSJAlert {title, msg}: shows a dialog and answers when it is closed.
     */
    public static void registerHandlerXSJAlert(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJAlert", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                JSONObject alert = json(data);
                new AlertDialog.Builder(activity)
                        .setTitle(alert.optString("title", ""))
                        .setMessage(alert.optString("msg", ""))
                        .setPositiveButton(R.string.confirm, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Answering in the dismiss listener means the page hears back
                                // however the dialog closes: by the button, by back, or by a touch
                                // outside.
                                function.onCallBack(OK);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * XSJVideo {src}: plays the video full screen.
     */
    public static void registerHandlerXSJVideo(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String src = json(data).optString("src", "");
                // An empty or missing src answers FAILED without opening a player.
                if (TextUtils.isEmpty(src)) {
                    function.onCallBack(FAILED);
                    return;
                }
                // The stored night_mode flag, default false, is passed to the player.
                VideoActivity.intentTo(activity, src, true, SharedPreferencesUtils.getBoolean("night_mode", false));
                function.onCallBack(OK);
            }
        });
    }

    /**
     * XSJKeyValue {key[, value]}: with a value stores it under the key; answers {"result":true,
     * "value": the key's value}.
     */
    public static void registerHandlerXSJKeyValue(BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("XSJKeyValue", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject kv = json(data);
                String key = kv.optString("key", "");
                // Without a key nothing is read or stored.
                if (TextUtils.isEmpty(key)) {
                    function.onCallBack(FAILED);
                    return;
                }
                // Only a present value is written; {"key":"k","value":"v"} stores "v" under
                // "js_kv_k", while {"key":"k"} only reads it.
                if (kv.has("value")) {
                    SharedPreferencesUtils.putString(KEY_VALUE_PREFIX + key, kv.optString("value"));
                }
                JSONObject back = new JSONObject();
                try {
                    back.put("result", true);
                    // Answers the stored value after any write, so {"key":"k","value":"v"} answers
                    // {"result":true,"value":"v"}, and a key that was never stored answers "".
                    back.put("value", SharedPreferencesUtils.getString(KEY_VALUE_PREFIX + key, ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                function.onCallBack(back.toString());
            }
        });
    }

    /**
     * Null or empty data gives an empty object, so every opt call falls back to its default.
     */
    private static JSONObject json(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                // Text that is not valid JSON is kept as {"msg": text}, so handlers that read msg
                // still get it.
                JSONObject plain = new JSONObject();
                try {
                    plain.put("msg", data);
                } catch (JSONException ignored) {
                    // a plain string always fits
                }
                return plain;
            }
        }
        return new JSONObject();
    }
}
