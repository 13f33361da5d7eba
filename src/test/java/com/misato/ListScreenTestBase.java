package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the list screens' tests (timetables, classes, students): rows, their menus and dialogs, launches. */
public abstract class ListScreenTestBase extends ServerTestBase {
    protected static final String X = "MisaTo.intent.extra.";
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The school year runs from two months before today to two months after. */
    @Before
    public void session() {
        setPref("SessionStart", DateFormat.format("MM/dd/yyyy", day(-60)).toString());
        setPref("SessionEnd", DateFormat.format("MM/dd/yyyy", day(60)).toString());
    }

    protected static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    protected static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Each row's texts of the given views, joined by "|". */
    protected static List<String> rows(Activity activity, int listId, int... textIds) {
        RecyclerView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder s = new StringBuilder();
            for (int id : textIds) {
                s.append(s.length() == 0 ? "" : "|").append(((TextView) row(list, i).findViewById(id)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Taps the day named dayName ("Mon") in the week strip stripId. */
    protected static void tapDay(Activity activity, int stripId, String dayName) {
        RecyclerView strip = activity.findViewById(stripId);
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            if (((TextView) row(strip, i).findViewById(R.id.txtDay)).getText().toString().equals(dayName)) {
                row(strip, i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no day " + dayName);
    }

    /**
     * Clicks view viewId of row pos of list listId (0 = the row itself); then for a dot button picks the popup
     * entry of order choice, for a button that opens a list dialog its entry number choice (1 = first).
     */
    protected void act(FragmentActivity activity, int listId, int pos, int viewId, int choice) {
        View row = row(activity.findViewById(listId), pos);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        shadowOf(getMainLooper()).idle();
        if (viewId == R.id.btn_dot || viewId == R.id.img_dot) {
            ListView menu = (ListView) seek(shadowOf(app).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (((MenuItem) menu.getAdapter().getItem(i)).getOrder() == choice) {
                    menu.performItemClick(null, i, 0);
                }
            }
        } else if (viewId == R.id.img_category || viewId == R.id.img_menu) {
            dialogList(activity).performItemClick(null, choice - 1, 0);
        }
        shadowOf(getMainLooper()).idle();
    }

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

    protected static boolean shows(Activity activity, String text) {
        return seek(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null;
    }

    /** Checks a started intent against row {label, ..., target class (at from), key, value, key, value ...}. */
    protected static void assertLaunch(Intent started, Object[] row, int from) {
        assertNotNull(row[0] + ": nothing started", started);
        assertEquals(String.valueOf(row[0]), ((Class<?>) row[from]).getName(), started.getComponent().getClassName());
        for (int k = from + 1; k < row.length; k += 2) {
            assertEquals(row[0] + " " + row[k], row[k + 1], started.getExtras().get((String) row[k]));
        }
    }

    /** The next activity started, past the permission requests. */
    protected static Intent nextStarted(Activity activity) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()));
        return started;
    }
}
