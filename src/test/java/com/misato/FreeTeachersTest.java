package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** FreeTeachersActivity against the replacement server, and the Dashboard that opens it. */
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

    private static final int TODAY = LocalDate.now().getDayOfWeek().getValue();

    private Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(FreeTeachersActivity.class, intent).setup().get();
        AppHost.waitFor(server(), "fetchFreeTeachers", 1);
        return activity;
    }

    /** The day asked for last, and that the screen shows that day's free teachers (or the no-record view). */
    private void assertShows(Activity activity, int day) {
        assertEquals(day, server().lastBody("fetchFreeTeachers").get("Id").getAsInt());
        List<String> texts = AppHost.texts(activity.getWindow().getDecorView());
        RecyclerView list = activity.findViewById(R.id.recyclerFreeTeachers);
        boolean none = FREE.get(day).isEmpty();
        assertEquals(none, activity.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE);
        assertEquals(none ? View.GONE : View.VISIBLE, list.getVisibility());
        if (!none) {
            assertEquals(FREE.get(day), texts.subList(texts.size() - FREE.get(day).size(), texts.size()));
        }
    }

    private void pick(Activity activity, int day) throws InterruptedException {
        Spinner days = activity.findViewById(R.id.spinDays);
        days.setSelection(day - 1);
        AppHost.layout(activity.getWindow().getDecorView());
        AppHost.waitFor(server(), "fetchFreeTeachers", 2);
    }

    @Test
    public void opensOnTodaysFreeTeachers() throws Exception {
        Activity activity = open(null);
        assertEquals(1, server().count("fetchFreeTeachers"));
        assertEquals(TODAY - 1, ((Spinner) activity.findViewById(R.id.spinDays)).getSelectedItemPosition());
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Free Teachers"));
        assertShows(activity, TODAY);
    }

    @Test
    public void pickingAnotherDayReloadsForIt() throws Exception {
        Activity activity = open(null);
        int day = TODAY == 7 ? 6 : 7;
        pick(activity, day);
        assertShows(activity, day);
    }

    @Test
    public void aDayWithNoneShowsTheNoRecordView() throws Exception {
        Activity activity = open(null);
        int day = TODAY == 1 ? 4 : 1;
        pick(activity, day);
        assertShows(activity, day);
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("No record found"));
    }

    @Test
    public void noNetworkToastsAndSendsNothing() {
        offline();
        Robolectric.buildActivity(FreeTeachersActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("fetchFreeTeachers"));
    }

    @Test
    public void dashboardOpensFreeTeachersAndTheOtherScreens() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView screens = dashboard.findViewById(R.id.listScreens);
        assertEquals(Arrays.asList("MisaTo", "Notifications", "Free Teachers", "Time Table", "Classes",
                "Search Student", "Change Password"), AppHost.texts(dashboard.getWindow().getDecorView()));
        Class<?>[] opened = {NotificationActivity.class, FreeTeachersActivity.class, TimeTableActivity.class,
                ClassListActivity.class, SearchStudentActivity.class, ChangePasswordActivity.class};
        Intent[] started = new Intent[opened.length];
        for (int i = 0; i < opened.length; i++) {
            screens.performItemClick(screens.getChildAt(i), i, i);
            started[i] = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(opened[i].getName(), started[i].getComponent().getClassName());
        }
        assertEquals(3, started[2].getIntExtra("MisaTo.intent.extra.TEACHER_ID", -1));
        assertEquals("TimeTable", started[3].getStringExtra("extra_activity_from"));

        assertShows(open(started[1]), TODAY);
    }
}
