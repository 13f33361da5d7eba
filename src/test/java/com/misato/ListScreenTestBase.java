package com.misato;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;

/** Helpers of the list screens' tests (timetables, classes, students): the session, the week strip, row actions. */
public abstract class ListScreenTestBase extends ServerTestBase {

    /** The school year runs from two months before today to two months after. */
    @Before
    public void session() {
        setPref("SessionStart", DateFormat.format("MM/dd/yyyy", day(-60)).toString());
        setPref("SessionEnd", DateFormat.format("MM/dd/yyyy", day(60)).toString());
    }

    /** Taps the day named dayName ("Mon") in the week strip stripId. */
    protected static void tapDay(Activity activity, int stripId, String dayName) {
        RecyclerView strip = activity.findViewById(stripId);
        int pos = rows(strip, R.id.txtDay).indexOf(dayName);
        if (pos < 0) {
            throw new AssertionError("no day " + dayName);
        }
        row(strip, pos).performClick();
        idle();
    }

    /**
     * Clicks view viewId of row pos of list listId (0 = the row itself); then for a dot button picks the popup
     * entry of order choice, for a button that opens a list dialog its entry number choice (1 = first).
     */
    protected static void act(FragmentActivity activity, int listId, int pos, int viewId, int choice) {
        View row = row(activity.findViewById(listId), pos);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
        if (viewId == R.id.btn_dot || viewId == R.id.img_dot) {
            tapPopupItem(item -> item.getOrder() == choice);
        } else if (viewId == R.id.img_category || viewId == R.id.img_menu) {
            dialogList(activity).performItemClick(null, choice - 1, 0);
        }
        idle();
    }
}
