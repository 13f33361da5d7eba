package com.misato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.misato.server.SchoolServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app in its host (README): starts the replacement server, launches the activity named by the system
 * property "activity" (default the Dashboard) with the String extras of "extras" (key=value,key=value), waits
 * until the screen has loaded, prints its texts and writes target/screenshot.png where the machine renders it.
 * Its name is outside Surefire's test patterns: run it with mvn -B test -Dtest=AppHost [-Dactivity=...].
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends ServerTestBase {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "com.misato.ui.DashboardActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        String extras = System.getProperty("extras", "");
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        long start = System.currentTimeMillis();
        idleUntil("the screen to load", () -> System.currentTimeMillis() - start > 1000
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        for (String text : texts(root)) {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing()) {
            System.out.println("== the screen started another one or finished");
        }
        System.out.println(screenshot(root, new File("target/screenshot.png")));
    }

    /** Runs the main looper until the server has had that many calls of the method and no dialog shows. */
    static void waitFor(SchoolServer server, String method, int calls) throws InterruptedException {
        idleUntil(method, () -> server.count(method) == calls
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Lays the view out on the screen and answers the texts it shows, in tree order (empty fields by their hint). */
    static List<String> texts(View root) {
        layout(root);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static void layout(View root) {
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String screenshot(View root, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            boolean drawn = false;
            for (int p : pixels) {
                drawn |= p != pixels[0];
            }
            if (!drawn) {
                return "No screenshot was made: nothing was rendered on this machine.";
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "Screenshot: " + file.getAbsolutePath();
        } catch (Throwable e) {
            return "No screenshot was made: " + e;
        }
    }
}
