/*
 * Robolectric host pieces (the host's part, not the app's): start the API stand-in and point the app
 * at it, open a screen the way Android does for a link (through the manifest's intent filters),
 * follow the screen the app starts next, wait until requests are answered, read what a screen shows.
 */
package com.lorridor.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.network.connection.HttpConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private static final long MAX_WAIT_MS = 15000;
    private static final int MAX_TASKS = 5000;

    /**
     * Starts the stand-in on 127.0.0.1 with the seed and points the app's hosts at it.
     */
    public static ApiServer startServer() throws IOException {
        ApiServer server = new ApiServer(Store.load());
        System.setProperty("xsj.server", server.start());
        countingExecutor();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity, or the activity the manifest routes the link to.
     */
    public static Activity open(ApiServer server, String link) {
        Intent intent;
        if (link == null || link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setPackage(context().getPackageName());
        return start(server, intent);
    }

    /**
     * Starts the activity the given intent resolves to, as Android would.
     */
    public static Activity start(ApiServer server, Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(server);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a seed user in through the app's own sign-in screen (xsj://login), e.g.
     * ("13800000001", "pass111") for u1; throws when the screen refuses.
     */
    public static void signIn(ApiServer server, String phone, String password) {
        Activity login = open(server, "xsj://login");
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        settle(server);
        // The first request can take longer to reach the stand-in than settle waits; the clock
        // moves for screens whose frames follow it.
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (!login.isFinishing() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            sleep(20);
        }
        if (!XsjApp.getInstance().isLogin()) {
            throw new IllegalStateException("sign-in refused: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The activity that `from` started last, started in turn; null when it started none.
     */
    public static Activity next(ApiServer server, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : start(server, intent);
    }

    /**
     * Runs the main looper until the app has no request in its threads, the stand-in is answering
     * none, and no task is due on the main looper (at most MAX_WAIT_MS).
     */
    public static void settle(ApiServer server) {
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            runDueTasks();
            if (appIdle() && (server == null || server.isQuiet(0))) {
                runDueTasks();
                if (appIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
            }
            sleep(10);
        }
    }

    /**
     * Whether HttpConnection's threads hold no request.
     */
    private static boolean appIdle() {
        return countingExecutor().pending.get() == 0;
    }

    /**
     * HttpConnection's executor, replaced once by one that counts the requests handed to it and not
     * yet finished (a finished request has already posted its answer to the main looper).
     */
    private static synchronized CountingExecutor countingExecutor() {
        try {
            java.lang.reflect.Field field = HttpConnection.class.getDeclaredField("executor");
            field.setAccessible(true);
            Object executor = field.get(HttpConnection.getInstance());
            if (!(executor instanceof CountingExecutor)) {
                executor = new CountingExecutor();
                field.set(HttpConnection.getInstance(), executor);
            }
            return (CountingExecutor) executor;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class CountingExecutor extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        CountingExecutor() {
            super(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void execute(Runnable command) {
            pending.incrementAndGet();
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            pending.decrementAndGet();
        }
    }

    /**
     * Runs the main looper's tasks that are due, at most MAX_TASKS of them, so that a task that
     * posts itself again at once cannot hold the test forever.
     */
    public static void runDueTasks() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < MAX_TASKS && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
