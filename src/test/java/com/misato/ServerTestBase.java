package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.internal.DebouncingOnClickListener;
import com.misato.server.SchoolServer;
import com.misato.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app tests: each test gets the replacement school server (stubs/server) with fresh seed data on a
 * free loopback port, and the app's BaseUrl points at it. Below: the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The prefix of the app's intent extras. */
    protected static final String EXTRA = "MisaTo.intent.extra.";
    /** The server's Message for a DbCon it does not know (setPref("DbCon", "OTHER_SCHOOL")). */
    protected static final String REFUSED = "Unknown school: DbCon OTHER_SCHOOL.";
    private SchoolServer server;
    private String baseUrl;
    private final List<HttpServer> others = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = new SchoolServer();
        int port = server.start(0);
        baseUrl = "http://127.0.0.1:" + port + "/";
        setPref("BaseUrl", baseUrl);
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
        for (HttpServer other : others) {
            other.stop(0);
        }
    }

    /** The replacement server's address. */
    protected String baseUrl() {
        return baseUrl;
    }

    /** Points the app back at the replacement server after unreachable() or a Held server. */
    protected void reachable() {
        setPref("BaseUrl", baseUrl);
    }

    /** Points the app at a loopback port where nothing listens: its calls fail. */
    protected static void unreachable() {
        setPref("BaseUrl", "http://127.0.0.1:1/");
    }

    /**
     * A server the app points at from now on: it answers every call with one JSON reply (null: it drops the
     * connection, so the call fails), but only once release() is called, e.g. after the user has left the screen.
     */
    protected final class Held {
        private final CountDownLatch released = new CountDownLatch(1);
        private final AtomicInteger calls = new AtomicInteger();
        private final AtomicInteger answered = new AtomicInteger();

        Held(String reply) throws IOException {
            this(200, reply);
        }

        /** Answers with that HTTP status. */
        Held(int status, String reply) throws IOException {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                calls.incrementAndGet();
                try {
                    released.await(10, TimeUnit.SECONDS);
                    if (reply != null) {
                        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                        ex.getResponseHeaders().set("Content-Type", "application/json");
                        ex.sendResponseHeaders(status, bytes.length);
                        ex.getResponseBody().write(bytes);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    ex.close();
                    answered.incrementAndGet();
                }
            });
            http.start();
            others.add(http);
            setPref("BaseUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        }

        /** Waits until a call has come. */
        void called() throws InterruptedException {
            idleUntil("a call", () -> calls.get() > 0);
        }

        /** Lets the held calls answer and runs the main looper while their callbacks arrive. */
        void release() throws InterruptedException {
            released.countDown();
            idleUntil("the replies", () -> answered.get() == calls.get());
            settle();
        }
    }

    /**
     * A pull on the list's swipe-to-refresh layout: its spinner turns and its listener is told, but only while the
     * layout is enabled, as its touch handling asks.
     */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        if (!swipe.isEnabled()) {
            return;
        }
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs the main looper for a while, so that replies on their way have landed. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The user leaves the screen's fragments: their views go and they are detached. */
    protected static void leave(FragmentActivity activity) {
        FragmentTransaction leaving = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            leaving.remove(f);
        }
        leaving.commitNow();
    }

    /** Another screen takes the content frame and is kept on the back stack: the fragment's view goes. */
    protected static void away(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new Fragment())
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Back from away(): the fragment makes its view again. */
    protected static void back(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** A Held server that answers at once. */
    protected void replying(String reply) throws IOException {
        replying(200, reply);
    }

    /** A Held server that answers at once with that HTTP status. */
    protected void replying(int status, String reply) throws IOException {
        new Held(status, reply).released.countDown();
    }

    /** The running server: store() for the data, count(method) for the requests that reached it. */
    protected SchoolServer server() {
        return server;
    }

    /** Writes one key of the app's SharedPreferences (Integer, Boolean, Long, Float, else text). */
    protected static void setPref(String key, Object value) {
        SharedPreferences.Editor editor = app().getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit();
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
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Gives the network back after offline(). */
    protected static void online() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Runs main-looper tasks until the condition holds: the HTTP work happens on other threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the server has had that many calls of the method and no dialog shows. */
    protected void waitFor(String method, int calls) throws InterruptedException {
        idleUntil(method, () -> server.count(method) == calls && !dialogShows());
    }

    /** Whether the dialog shown last (the screens' loading dialog while a call runs) still shows. */
    protected static boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main-looper tasks that are due. */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** An intent for the screen, extras as pairs (key without EXTRA, except the "extra_..." keys; value). */
    protected static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            String key = ((String) extras[i]).startsWith("extra_") ? (String) extras[i] : EXTRA + extras[i];
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra(key, (Integer) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(key, (Boolean) v);
            } else if (v instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) v);
            } else {
                intent.putExtra(key, (String) v);
            }
        }
        return intent;
    }

    /** Starts the activity with the intent's extras as the system does: created, started, resumed. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    /** The next activity started, past the permission requests. */
    protected static Intent next(Activity activity) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()));
        return started;
    }

    /** Checks a started intent against row {label, ..., target class (at from), key, value, key, value ...}. */
    protected static void assertLaunch(Intent started, Object[] row, int from) {
        assertNotNull(row[0] + ": nothing started", started);
        assertEquals(String.valueOf(row[0]), ((Class<?>) row[from]).getName(), started.getComponent().getClassName());
        for (int k = from + 1; k < row.length; k += 2) {
            assertEquals(row[0] + " " + row[k], row[k + 1], started.getExtras().get((String) row[k]));
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The title of the screen's action bar. */
    protected static String title(Activity a) {
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    /** An item of the toolbar menu, or null. */
    protected static MenuItem menuItem(Activity a, int id) {
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Whether the screen shows its no-record view. */
    protected static boolean noRecord(Activity a) {
        return a.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE;
    }

    /** Answers the dialog shown last (platform or androidx AlertDialog) with its positive button. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Today moved by offset days. */
    protected static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /** A date as the app's labels show it. */
    protected static String label(Calendar c) {
        return DateFormat.format("MMM dd, yyyy", c).toString();
    }

    /**
     * Taps the date label, picks the day c in its date picker (tag: the picker's fragment tag) and answers OK, also
     * to a time picker that follows; answers the label's text then.
     */
    protected static String pickDate(Activity a, int labelId, String tag, Calendar c) {
        click(a, labelId);
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof TimePickerDialog && f.isAdded()) {
                ((TimePickerDialog) f).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            }
        }
        idle();
        return text(a, labelId);
    }

    /** Lays the list out tall enough for all its rows, so that their view holders exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    protected static View row(RecyclerView list, int pos) {
        return laidOut(list).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Each row's texts of the given views, joined by "|". */
    protected static List<String> rows(RecyclerView list, int... textIds) {
        laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder s = new StringBuilder();
            for (int id : textIds) {
                s.append(s.length() == 0 ? "" : "|").append(text(row, id));
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Waits until the list listId has count rows. */
    protected static RecyclerView awaitRows(Activity a, int listId, int count) throws InterruptedException {
        RecyclerView list = a.findViewById(listId);
        idleUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** A downward scroll to the end of a short list view, as the user pages on. */
    protected static void scrollDown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100000);
    }

    /** Scrolls to the list's end while the next page fails, then once more with the server back. */
    protected void failThenScrollAgain(RecyclerView list) throws InterruptedException {
        unreachable();
        scrollDown(list);
        idleUntil("the failed page", () -> app().getString(R.string.not_responding).equals(toast()));
        reachable();
        scrollAgain(list);
    }

    /** Back to the top of the list, then down to its end again, as the user pages on once more. */
    protected static void scrollAgain(RecyclerView list) {
        list.scrollBy(0, -100000);
        scrollDown(list);
    }

    protected static View seek(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = seek(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown TextView of the screen (a snackbar too) contains the text. */
    protected static boolean shows(Activity activity, String text) {
        return seek(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** Lays the view out on the screen and answers the texts it shows, in tree order (empty fields by their hint). */
    protected static List<String> texts(View root) {
        layout(root);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static void layout(View root) {
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                out.add("[" + text.getHint() + "]");
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The dialog fragment shown last. */
    protected static DialogFragment lastDialog(FragmentActivity activity) {
        DialogFragment last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            last = f instanceof DialogFragment ? (DialogFragment) f : last;
        }
        assertNotNull("a dialog is shown", last);
        return last;
    }

    protected static ListView dialogList(FragmentActivity activity) {
        return (ListView) seek(lastDialog(activity).getView(), v -> v instanceof ListView);
    }

    /** A file in the phone's Pictures folder: a small image (.jpg, .png) or else a PDF, padded to bytes. */
    protected static File file(String name, int bytes) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), f);
        } else {
            Files.write(f.toPath(), "%PDF-1.4 answer".getBytes("US-ASCII"));
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(Math.max(raf.length(), bytes));
        }
        return f;
    }

    /** Installs an app that views files of the MIME type. */
    protected static void viewerFor(String type) throws Exception {
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.View" + type.replaceAll("\\W", ""));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Taps the entries of the popup menu shown last that match. */
    protected static void tapPopupItem(Predicate<MenuItem> which) {
        ListView menu = (ListView) seek(shadowOf(app()).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (which.test((MenuItem) menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }
}
