package com.misato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app in its host (README): starts the replacement server, launches the activity named by the system
 * property "activity" (default the Dashboard) with the extras of "extras" (key=value,key=value; a value int:N is
 * put as an int, every other as a String), waits until the screen has loaded, prints its texts and writes
 * target/screenshot.png where the machine renders it.
 * Its name is outside Surefire's test patterns: run it with mvn -B test -Dtest=AppHost [-Dactivity=...].
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends ServerTestBase {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "com.misato.ui.DashboardActivity");
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = launch(Class.forName(name).asSubclass(Activity.class), intent);
        long start = System.currentTimeMillis();
        idleUntil("the screen to load", () -> System.currentTimeMillis() - start > 1000 && !dialogShows());

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        for (String text : texts(root)) {
            System.out.println(text);
        }
        if (dialogShows()) {
            System.out.println("== dialog");
            for (String text : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        if (toast() != null) {
            System.out.println("== toast: " + toast());
        }
        if (shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing()) {
            System.out.println("== the screen started another one or finished");
        }
        System.out.println(screenshot(root, new File("target/screenshot.png")));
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
