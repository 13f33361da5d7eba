package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import androidx.core.content.FileProvider;
import butterknife.internal.DebouncingOnClickListener;
import com.misato.server.SchoolServer;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app tests: each test gets the replacement school server (stubs/server) with fresh seed data on a
 * free loopback port, and the app's BaseUrl points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = new SchoolServer();
        int port = server.start(0);
        setPref("BaseUrl", "http://127.0.0.1:" + port + "/");
    }

    /**
     * Static state outlives a test: ButterKnife's click debouncing is left off by a test that ends right after a
     * click, and FileProvider caches the previous test's storage folder.
     */
    private static void resetStatics() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The running server: store() for the data, count(method) for the requests that reached it. */
    protected SchoolServer server() {
        return server;
    }

    /** Writes one key of SharedPreferences "MisaToPrefs" (Integer, Boolean, Long, Float, else text). */
    protected static void setPref(String key, Object value) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisaToPrefs", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /** Takes the network away: the app's NetworkChecker then answers false. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs main-looper tasks until the condition holds: the HTTP work happens on other threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
