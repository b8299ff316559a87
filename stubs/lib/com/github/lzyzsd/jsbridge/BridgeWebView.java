/*
 * Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here:
 * a small working replacement with the members the app calls.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that exchanges messages with its page. The page sends a message by loading
 * MESSAGE_PREFIX + the url-encoded JSON {"handlerName": …, "data": …, "callbackId": …} (or
 * {"responseId": …, "responseData": …} to answer a call of the app); the message goes to the handler
 * registered under its name (the default handler when there is none), and the handler's answer goes
 * back to the page as {"responseId": callbackId, "responseData": answer} through
 * WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView {
    public static final String MESSAGE_PREFIX = "yy://message/";
    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> pendingAnswers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private int nextCallId = 1;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler of that name; its answer reaches callback.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            message.put("data", data);
            if (callback != null) {
                String id = "java_cb_" + nextCallId++;
                pendingAnswers.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        toPage(message);
    }

    public void send(String data, CallBackFunction callback) {
        callHandler(null, data, callback);
    }

    /**
     * One message from the page (JSON, see the class comment).
     */
    void handleMessage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction answer = pendingAnswers.remove(responseId);
            if (answer != null) {
                answer.onCallBack(message.optString("responseData", null));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction function = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                toPage(response);
            }
        };
        BridgeHandler handler = handlers.get(message.optString("handlerName", ""));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(message.optString("data", null), function);
        }
    }

    private void toPage(JSONObject message) {
        loadUrl(String.format(TO_PAGE, JSONObject.quote(message.toString())));
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
