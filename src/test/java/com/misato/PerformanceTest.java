package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.JsonParser;
import com.misato.ui.AddTestActivity;
import com.misato.ui.PerformanceActivity;
import com.misato.ui.PerformanceTabActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Test results (PerformanceTabActivity with TestSubjectDetailFragment) and PerformanceActivity. */
public class PerformanceTest extends ServerTestBase {

    private static Intent results(String from, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformanceTabActivity.class)
                .putExtra("extra_activity_from", from)
                .putExtra("MisaTo.intent.extra.SUBJECT", "Mathematics")
                .putExtra("MisaTo.intent.extra.CLASS_NAME", "Class 6-A")
                .putExtra("MisaTo.intent.extra.CLASS_ID", "1")
                .putExtra("MisaTo.intent.extra.SUBID", "1");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private Activity open(Intent intent, String method, int calls) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(PerformanceTabActivity.class, intent).setup().get();
        AppHost.waitFor(server(), method, calls);
        return activity;
    }

    /** The test rows the screen shows, each as "name | marks" (the date left out). */
    private static List<String> rows(Activity activity) {
        AppHost.layout(activity.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            if (text.contains("\n")) {
                rows.add(text.replaceAll(" \\(\\d\\d/\\d\\d/\\d{4}\\)\n", " | "));
            }
        }
        return rows;
    }

    @Test
    public void classResultsAndTheTermVariant() throws Exception {
        Activity activity = open(results("teacherPerformance"), "getClassResults", 1);
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Mathematics"));
        assertEquals(Arrays.asList("Unit Test 2 | Average: 21.0  Highest: 24.0 / 25",
                "Unit Test 1 | Average: 19.0  Highest: 22.0 / 25"), rows(activity));

        activity = open(results("TestAdmin", "MisaTo.intent.extra.TYPE", "Term"), "getTermClassResults", 1);
        assertEquals(Arrays.asList("Term 1 | Average: 76.33  Highest: 85.0 / 100"), rows(activity));
        assertEquals(1, server().count("getClassResults"));
    }

    @Test
    public void oneStudentsTests() throws Exception {
        Activity activity = open(results("ParentPerformance", "MisaTo.intent.extra.STUDENT_ID", "101"),
                "getStudentTests", 1);
        assertEquals("101", server().lastBody("getStudentTests").get("StudentId").getAsString());
        assertEquals(Arrays.asList("Unit Test 2 | Marks: 18 / 25  Grade: B", "Unit Test 1 | Marks: 20 / 25  Grade: A"),
                rows(activity));
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(1));
    }

    @Test
    public void addItemOpensAddTestAndItsResultReloads() throws Exception {
        Activity activity = open(results("teacherPerformance"), "getClassResults", 1);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(1));
        shadowOf(activity).clickMenuItem(1);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTestActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("1", add.intent.getStringExtra("MisaTo.intent.extra.CLASS_ID"));
        assertEquals("Mathematics", add.intent.getStringExtra("MisaTo.intent.extra.SUBJECT"));

        server().store().add("Marks", JsonParser.parseString("{\"TestId\": 2, \"StudentId\": 103, \"ObtainedMarks\": 12}")
                .getAsJsonObject());
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        AppHost.waitFor(server(), "getClassResults", 2);
        assertEquals("Unit Test 2 | Average: 18.0  Highest: 24.0 / 25", rows(activity).get(0));
    }

    @Test
    public void offlineShowsTheGivenResults() {
        offline();
        Activity activity = Robolectric.buildActivity(PerformanceTabActivity.class, results("TestAdmin",
                "MisaTo.intent.extra.PERFORMANCE_ARRAY", "[{\"TestName\": \"Unit Test 1\", \"TestDate\": \"11/16/2026\", "
                        + "\"AverageMarks\": 19.5, \"HighestMarks\": 22, \"MaxMarks\": 25}]")).setup().get();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Unit Test 1 | Average: 19.5  Highest: 22 / 25"), rows(activity));
        assertEquals(0, server().count("getClassResults"));
    }

    @Test
    public void nonSuccessStatusToastsTheMessage() throws Exception {
        Activity activity = open(results("teacherPerformance", "MisaTo.intent.extra.CLASS_ID", "99"), "getClassResults", 1);
        assertEquals("Class not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), rows(activity));
    }

    @Test
    public void performanceActivityOpensForAStudent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformanceActivity.class)
                .putExtra("MisaTo.intent.extra.STUDENT_ID", 101)
                .putExtra("MisaTo.intent.extra.CLASS_ID", 1)
                .putExtra("extra_activity_from", "ParentPerformance")
                .putExtra("MisaTo.intent.extra.CLASS_NAME", "Aarav Verma");
        Activity activity = Robolectric.buildActivity(PerformanceActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Aarav Verma", "No record found"), AppHost.texts(activity.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }
}
