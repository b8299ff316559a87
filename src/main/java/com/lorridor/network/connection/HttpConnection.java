/*
 * Sends the app's HTTP requests on a pool of four background threads and posts each outcome to the
 * main thread. A request goes out as a GET with a query string, a form-encoded POST or an
 * in-memory multipart upload. The answer is read as a JSON envelope with code, msg and body, and
 * the body is parsed with Gson into the class the caller passes. Every url goes through route,
 * which swaps its scheme and host for the configured server, and a non-empty sign is sent as the
 * Cookie header. deliver picks the callback form: NetworkCallbackWithCode gets the envelope code,
 * a plain NetworkCallback gets only the result and payload.
 */
package com.lorridor.network.connection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorridor.XsjApp;
import com.lorridor.config.Config;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.MessageHead;
import com.lorridor.network.bean.NameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.callback.NetworkCallbackWithCode;
import com.lorridor.utils.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests by code (NetworkApi) on a background thread and hands the answer's body,
 * parsed into the class the caller names, back on the main thread. The answer's envelope is
 * MessageHead. The session sign, once set, travels as the Cookie header of every request.
 */
public class HttpConnection {
    /**
     * Marks the edges of the multipart parts in postFile; the Content-Type header repeats it, so
     * both must use the same string.
     */
    private static final String BOUNDARY = "----xsjFormBoundary";
    /**
     * Created lazily by getInstance, which is synchronized so that calls racing at first use share
     * one instance.
     */
    private static HttpConnection instance;

    /**
     * Four worker threads; requests past four wait in the pool's queue in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker finished the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Empty means no Cookie header is sent; setSign and request are its only users here.
     */
    private String sign = "";

    public static synchronized HttpConnection getInstance() {
        if (instance == null) {
            instance = new HttpConnection();
        }
        return instance;
    }

    /**
     * null is stored as empty so that request's isEmpty check leaves the Cookie header off.
     */
    public void setSign(String sign) {
        this.sign = sign == null ? "" : sign;
    }

    /**
     * The params are joined into the url's query, and the null body makes request send a GET.
     */
    public void sendReq(int reqCode, Class<?> clazz, NetworkCallback callback, NameValuePair... params) {
        String url = addParams(NetworkApi.getUrlByReqCode(reqCode), params);
        execute(url, null, null, clazz, callback);
    }

    public void sendPostReq(int reqCode, HttpType type, Class<?> clazz, NetworkCallback callback, NameValuePair... params) {
        // GET falls back to sendReq; every other type sends the params as a form body.
        if (type == HttpType.GET) {
            sendReq(reqCode, clazz, callback, params);
            return;
        }
        // Same encoding as a query string, e.g. name "a b" with value "x" gives "a+b=x".
        byte[] body = encode(params).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        execute(NetworkApi.getUrlByReqCode(reqCode), body, "application/x-www-form-urlencoded", clazz, callback);
    }

    /**
     * Uploads the file at filePath as the multipart part fileKey, with the params as further parts.
     */
    public void postFile(String fileKey, String filePath, Class<?> clazz, String url, NetworkCallback callback,
                         NameValuePair... params) {
        // The whole body is built in memory before sending, so memory use grows with the file's
        // size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each param becomes a text part ahead of the file part; a null value is sent as empty
            // text.
            if (params != null) {
                for (NameValuePair p : params) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                            + "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
                }
            }
            File file = new File(filePath);
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The finally block closes the file stream even when copy fails part way.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The delimiter ending in "--" closes the multipart body.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A read failure, such as a missing file, sends nothing and reports code -1 with the
            // exception message through the callback.
            deliver(callback, false, -1, e.getMessage());
            return;
        }
        // The url is passed through unchanged here; execute still applies route to it.
        execute(url, out.toByteArray(), "multipart/form-data; boundary=" + BOUNDARY, clazz, callback);
    }

    /**
     * Appends the param to the url's query; with no name, the app's own parameters that its web
     * pages read (platform, version name, channel), each only when the url lacks it.
     */
    public String addUrlParams(String url, String name, String value) {
        // A null or empty url is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // With no name, the three app params are added one by one; for a url that already has
        // platform=ios, ios is kept and only version and channel are appended.
        if (TextUtils.isEmpty(name)) {
            Context context = XsjApp.getInstance();
            url = addMissingParam(url, "platform", "android");
            url = addMissingParam(url, "version", versionName(context));
            return addMissingParam(url, "channel", DeviceInfoUtil.getChannelId(context));
        }
        // appendQueryParameter percent-encodes the value; a null value is sent as empty.
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value == null ? "" : value).build().toString();
    }

    private String addMissingParam(String url, String name, String value) {
        Uri uri = Uri.parse(url);
        // An opaque uri such as a mailto url cannot carry a query, and a param that is already
        // present keeps its value; otherwise addUrlParams appends it, and its non-empty name keeps
        // that call from coming back here.
        if (!uri.isHierarchical() || uri.getQueryParameter(name) != null) {
            return url;
        }
        return addUrlParams(url, name, value);
    }

    private static String versionName(Context context) {
        try {
            // An unknown package name gives an empty version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The url with its scheme and host replaced by the configured server, when one is set.
     */
    public static String route(String url) {
        // With no server configured the url goes out as given.
        String server = Config.getInstance().getServer();
        if (server == null || url == null) {
            return url;
        }
        // A url without "://" has no host to replace and is returned unchanged.
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private String addParams(String url, NameValuePair[] params) {
        // With no usable params the url is left as is; otherwise "&" or "?" joins them, depending
        // on whether the url already has a query.
        String query = encode(params);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * A null array gives "", null entries and null names are skipped, and a null value is encoded
     * as empty, e.g. (a,"1"),(b,null) gives "a=1&b=".
     */
    private static String encode(NameValuePair[] params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (NameValuePair p : params) {
                if (p == null || p.getName() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder's only checked exception is for an unsupported charset, which UTF-8 never
            // is; it is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void execute(final String url, final byte[] body, final String contentType, final Class<?> clazz,
                         final NetworkCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // route is applied here, so every path into execute, the upload included,
                    // reaches the configured server.
                    String answer = request(route(url), body, contentType);
                    // The answer must be a JSON object; anything else throws and ends in the
                    // generic failure below.
                    JsonObject head = JsonParser.parseString(answer).getAsJsonObject();
                    // An answer without a code is treated as code -1.
                    int code = head.has("code") ? head.get("code").getAsInt() : -1;
                    String msg = head.has("msg") && !head.get("msg").isJsonNull() ? head.get("msg").getAsString() : "";
                    JsonElement bodyJson = head.get("body");
                    // The body is parsed only when it is present and the caller named a class; a
                    // Gson error also goes to the catch.
                    Object bean = bodyJson == null || bodyJson.isJsonNull() || clazz == null
                            ? null : gson.fromJson(bodyJson, clazz);
                    // On success the caller gets the bean, or the msg when there is no body.
                    if (code == MessageHead.CODE_OK) {
                        deliver(callback, true, code, bean != null ? bean : msg);
                    } else if (code == MessageHead.CODE_NOTICE) {
                        // The notice code also counts as success, but the envelope is rebuilt so
                        // the caller sees code, msg and body together.
                        MessageHead messageHead = new MessageHead();
                        messageHead.setCode(code);
                        messageHead.setMsg(msg);
                        messageHead.setBody(bean);
                        deliver(callback, true, code, messageHead);
                    } else {
                        // Any other code is a failure that carries the server's msg.
                        deliver(callback, false, code, msg);
                    }
                } catch (Exception e) {
                    // Any exception from the connection, the JSON or Gson ends here as a failure
                    // with code -1 and a fixed message.
                    deliver(callback, false, -1, "网络异常，请稍后再试");
                }
            }
        });
    }

    private String request(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect and read timeouts are 15 seconds each.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!TextUtils.isEmpty(sign)) {
                conn.setRequestProperty("Cookie", sign);
            }
            // A body makes the request a POST; without one HttpURLConnection sends a GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // For status 400 and above the error stream is read, so a JSON envelope from the
            // server is still parsed.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            copy(in, buf);
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            // disconnect runs in finally, after both success and exceptions.
            conn.disconnect();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at the end of the stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }

    private void deliver(final NetworkCallback callback, final boolean result, final int code, final Object msgOrBean) {
        // A null callback means the result is dropped and nothing is posted.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only NetworkCallbackWithCode receives the code; a plain callback gets just the
                // result and payload.
                if (callback instanceof NetworkCallbackWithCode) {
                    ((NetworkCallbackWithCode) callback).onResponse(result, code, msgOrBean);
                } else {
                    callback.onResponse(result, msgOrBean);
                }
            }
        });
    }
}
