/*
 * Tests the free-teachers screen and the dashboard list that opens it. The screen asks the server
 * for one weekday (1 Monday to 7 Sunday) when it opens and again on each spinner pick. FREE holds,
 * under that number, the teacher names and subjects the seed timetable leaves free, and
 * assertShows compares the last request's day and the screen's texts against it. The days the
 * tests pick depend on today, so a pick always differs from the day already shown.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.misato.ui.ChangePasswordActivity;
import com.misato.ui.ClassListActivity;
import com.misato.ui.DashboardActivity;
import com.misato.ui.FreeTeachersActivity;
import com.misato.ui.NotificationActivity;
import com.misato.ui.SearchStudentActivity;
import com.misato.ui.TimeTableActivity;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** FreeTeachersActivity against the replacement server, and the Dashboard that opens it and the other screens. */
public class FreeTeachersTest extends ServerTestBase {
    /** Teacher and subjects free on day 1 (Monday) … 7 (Sunday), from the seed timetable. */
    private static final List<List<String>> FREE = Arrays.asList(null,
            Arrays.asList(),
            Arrays.asList("Deepak Singh", "Hindi"),
            Arrays.asList("Arun Mehta", "English", "Kavita Rao", "Science"),
            Arrays.asList(),
            Arrays.asList("Arun Mehta", "English", "Deepak Singh", "Hindi"),
            Arrays.asList("Deepak Singh", "Hindi", "Kavita Rao", "Science", "Ritu Sharma", "Mathematics, Science"),
            Arrays.asList("Arun Mehta", "English", "Deepak Singh", "Hindi", "Kavita Rao", "Science",
                    "Ritu Sharma", "Mathematics, Science"));

    /**
     * ISO day of the week of the machine's date, 1 for Monday to 7 for Sunday, matching FREE's
     * index and the Id sent.
     */
    private static final int TODAY = LocalDate.now().getDayOfWeek().getValue();

    private Activity open() throws InterruptedException {
        Activity activity = launch(FreeTeachersActivity.class, new Intent());
        waitFor("fetchFreeTeachers", 1);
        return activity;
    }

    /** The day asked for last, and that the screen shows that day's free teachers (or the no-record view). */
    private void assertShows(Activity activity, int day) {
        // Checks the day actually requested, not only what the spinner shows.
        assertEquals(day, server().lastBody("fetchFreeTeachers").get("Id").getAsInt());
        List<String> texts = texts(activity.getWindow().getDecorView());
        RecyclerView list = activity.findViewById(R.id.recyclerFreeTeachers);
        boolean none = FREE.get(day).isEmpty();
        assertEquals(none, noRecord(activity));
        assertEquals(none ? View.GONE : View.VISIBLE, list.getVisibility());
        if (!none) {
            // The free pairs are the last texts on screen, so that many texts are taken from the
            // end; e.g. day 3 compares the last four texts.
            assertEquals(FREE.get(day), texts.subList(texts.size() - FREE.get(day).size(), texts.size()));
        }
    }

    private void pick(Activity activity, int day) throws InterruptedException {
        Spinner days = activity.findViewById(R.id.spinDays);
        // Spinner positions start at 0 and days at 1, so day 7 is position 6.
        days.setSelection(day - 1);
        layout(activity.getWindow().getDecorView());
        waitFor("fetchFreeTeachers", 2);
    }

    @Test
    public void opensOnTodaysFreeTeachers() throws Exception {
        Activity activity = open();
        assertEquals(TODAY - 1, ((Spinner) activity.findViewById(R.id.spinDays)).getSelectedItemPosition());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Free Teachers"));
        assertShows(activity, TODAY);
    }

    @Test
    public void pickingAnotherDayReloadsForIt() throws Exception {
        Activity activity = open();
        // Picks Sunday, or Saturday when today is Sunday, so the day always changes and a second
        // fetch is sent.
        int day = TODAY == 7 ? 6 : 7;
        pick(activity, day);
        assertShows(activity, day);
    }

    @Test
    public void aDayWithNoneShowsTheNoRecordView() throws Exception {
        Activity activity = open();
        // Days 1 and 4 have no free teachers in FREE. Day 4 is used when today is already day 1.
        int day = TODAY == 1 ? 4 : 1;
        pick(activity, day);
        assertShows(activity, day);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("No record found"));
    }

    @Test
    public void aReplyWithoutTheListShowsTheNoRecordView() throws Exception {
        // A Success reply with no list field must still end in the no-record view.
        replying("{\"Status\": \"Success\"}");
        Activity activity = launch(FreeTeachersActivity.class, new Intent());
        idleUntil("no record", () -> noRecord(activity));
    }

    @Test
    public void noNetworkToastsAndSendsNothing() {
        offline();
        launch(FreeTeachersActivity.class, new Intent());
        // The network check happens at launch, so the toast is shown and no request is counted.
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("fetchFreeTeachers"));
    }

    @Test
    public void dashboardOpensFreeTeachersAndTheOtherScreens() throws Exception {
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent());
        ListView screens = dashboard.findViewById(R.id.listScreens);
        assertEquals(Arrays.asList("MisaTo", "Notifications", "Free Teachers", "Time Table", "Classes",
                "Search Student", "Change Password"), texts(dashboard.getWindow().getDecorView()));
        Class<?>[] opened = {NotificationActivity.class, FreeTeachersActivity.class, TimeTableActivity.class,
                ClassListActivity.class, SearchStudentActivity.class, ChangePasswordActivity.class};
        Intent[] started = new Intent[opened.length];
        for (int i = 0; i < opened.length; i++) {
            // Each click must start exactly the screen at the same index in opened; next returns
            // the intent it started.
            screens.performItemClick(screens.getChildAt(i), i, i);
            started[i] = next(dashboard);
            assertEquals(opened[i].getName(), started[i].getComponent().getClassName());
        }
        // The timetable is opened for teacher 3, and the class list gets an extra naming TimeTable
        // as where it was opened from.
        assertEquals(3, started[2].getIntExtra(EXTRA + "TEACHER_ID", -1));
        assertEquals("TimeTable", started[3].getStringExtra("extra_activity_from"));
    }
}
