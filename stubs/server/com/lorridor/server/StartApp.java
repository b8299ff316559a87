/*
 * The start command's host (see stubs/start.sh): starts the API stand-in, then the app in
 * Robolectric at the launcher or at the link given as -Dxsj.link (signed in first, then over the
 * launcher, when -Dxsj.signin gives phone:password), waits for its requests, writes
 * the screen to target/screen.png and prints the texts it shows.
 */
package com.lorridor.server;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = Host.startServer();
        try {
            String link = System.getProperty("xsj.link", "");
            String signIn = System.getProperty("xsj.signin", "");
            if (!signIn.isEmpty()) {
                Host.signIn(server, signIn.substring(0, signIn.indexOf(':')), signIn.substring(signIn.indexOf(':') + 1));
                Host.open(server, null);
            }
            Activity activity = Host.open(server, link);
            for (int i = 0; i < 10; i++) {
                // Frames (layout, animations) run as the clock moves.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Host.settle(server);
            }
            File png = new File("target/screen.png");
            Host.screenshot(activity, png);
            System.out.println("== " + activity.getClass().getName() + (link.isEmpty() ? "" : " <- " + link));
            for (String text : Host.texts(activity.getWindow().getDecorView())) {
                System.out.println(text);
            }
            System.out.println("== screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
