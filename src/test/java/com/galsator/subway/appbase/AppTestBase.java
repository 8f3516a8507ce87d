package com.galsator.subway.appbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SubwayServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a fresh process would: the server stand-in on the port of the subway.server
 * setting, the app's singletons dropped before each test, MainActivity created by the host. All
 * tests draw as a device does (native graphics), so they share one sandbox and its server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Only the port is taken from the setting. Without the setting it is 8765.
     */
    protected static final int PORT = URI.create(System.getProperty("subway.server", "http://localhost:8765/")).getPort();
    protected static SubwayServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The field is static, so one server serves every test class in this sandbox.
        if (server == null) {
            server = new SubwayServer(PORT, new File("src/main/assets"));
            try {
                server.start();
            } catch (BindException e) {
                // Another sandbox of this run already serves the same files on the port.
            }
        }
    }

    /** Starts the server stand-in again after a test has stopped it. */
    protected static void restartServer() throws Exception {
        // A new instance is made, since the stopped one is not started again.
        server = new SubwayServer(PORT, new File("src/main/assets"));
        server.start();
    }

    @Before
    public void newProcess() throws Exception {
        // Clearing _shared makes the next shared() build fresh singletons, as after a restart.
        // Files on disk are kept.
        for (Class<?> c : new Class<?>[] {AppManager.class, DBHandler.class}) {
            Field f = c.getDeclaredField("_shared");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected MainActivity startMain() {
        return startMain(new Intent());
    }

    protected MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // These 300 ms let the work posted during startup run.
        runLooper(300);
        return activity;
    }

    /** Runs the main looper frame by frame while the clock goes on (the map animates itself). */
    protected static void runLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        do {
            // SystemClock.sleep advances the emulated clock by one frame, so animations and
            // delayed posts become due.
            SystemClock.sleep(16);
            // At most 50 tasks run per frame, so a task that keeps posting itself cannot stall the
            // clock.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            try {
                // The real pause also lets background threads, such as network answers, catch up.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The assertion makes the test fail instead of hang when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            runLooper(20);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog root, int id) {
        return text(root.getWindow().getDecorView(), id);
    }

    protected static String text(Activity root, int id) {
        return text(root.getWindow().getDecorView(), id);
    }

    /** The last shown dialog of the class (the home banner may open at any time over it). */
    protected static <T extends Dialog> T dialog(Class<T> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched from the newest backwards.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) {
                return cls.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
