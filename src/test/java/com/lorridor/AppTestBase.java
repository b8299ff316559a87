package com.lorridor;

import android.app.Activity;
import android.view.View;

import com.lorridor.network.connection.HttpConnection;
import com.lorridor.server.ApiServer;
import com.lorridor.server.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Every screen test: the API stand-in runs on 127.0.0.1 with the seed, the app is pointed at it, and the
 * test starts where a user starts (the launcher or a link the manifest routes).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        HttpConnection.getInstance().setSign("");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(String link) {
        return (T) Host.open(server, link);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        return (T) Host.next(server, from);
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void settle() {
        Host.settle(server);
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s).
     */
    protected void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.runDueTasks();
            Host.sleep(20);
        }
    }

    /**
     * Signs a seed user in through the app's own sign-in screen (xsj://login), e.g.
     * signIn("13800000001", "pass111") for u1; fails the test when the screen refuses.
     */
    protected void signIn(String phone, String password) {
        Host.signIn(server, phone, password);
    }

    protected List<String> texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    protected List<String> requests() {
        return server.getLog();
    }
}
