/*
 * Opens the test-results tab screen with intents built from a source, subject and class, then
 * waits for a given number of requests to a server method. The source and extras choose the
 * request: class results, term results with TYPE Term, or one student's tests when STUDENT_ID is
 * given. Shown rows are read from the window's texts with the date removed. The add menu item
 * opens AddTestActivity for a result, and an OK result repeats the same request. Further tests
 * cover offline data passed in the intent, a non-success reply, and PerformanceActivity for one
 * student.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonParser;
import com.misato.ui.AddTestActivity;
import com.misato.ui.PerformanceActivity;
import com.misato.ui.PerformanceTabActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Test results (PerformanceTabActivity with TestSubjectDetailFragment) and PerformanceActivity. */
public class PerformanceTest extends ServerTestBase {

    /** Mathematics of Class 6-A from the source from, with more extras (key without EXTRA, value). */
    private static Intent results(String from, String... extras) {
        // Every call starts from Mathematics of Class 6-A with CLASS_ID and SUBID 1. Tests that
        // need another class pass CLASS_ID again among the extras.
        Intent intent = intent(PerformanceTabActivity.class, "extra_activity_from", from, "SUBJECT", "Mathematics",
                "CLASS_NAME", "Class 6-A", "CLASS_ID", "1", "SUBID", "1");
        for (int i = 0; i < extras.length; i += 2) {
            // The extras are always put as Strings under the EXTRA prefix.
            intent.putExtra(EXTRA + extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * waitFor blocks until the named method has been requested the given number of times, so a
     * test can ask for the second call after a reload.
     */
    private Activity open(Intent intent, String method, int calls) throws InterruptedException {
        Activity activity = launch(PerformanceTabActivity.class, intent);
        waitFor(method, calls);
        return activity;
    }

    /** The test rows the screen shows, each as "name | marks" (the date left out). */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (String text : texts(activity.getWindow().getDecorView())) {
            // Only row texts span two lines, so single-line texts such as the subject heading are
            // skipped.
            if (text.contains("\n")) {
                // The date must be exactly " (dd/dd/dddd)" followed by the line break. For
                // example, "Unit Test 1 (dd/dd/dddd)\nMarks: 20 / 25  Grade: A" becomes "Unit Test
                // 1 | Marks: 20 / 25  Grade: A". A two-line text without that date is kept
                // unchanged.
                rows.add(text.replaceAll(" \\(\\d\\d/\\d\\d/\\d{4}\\)\n", " | "));
            }
        }
        return rows;
    }

    @Test
    public void classResultsAndTheTermVariant() throws Exception {
        Activity activity = open(results("teacherPerformance"), "getClassResults", 1);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Mathematics"));
        assertEquals(Arrays.asList("Unit Test 2 | Average: 21.0  Highest: 24.0 / 25",
                "Unit Test 1 | Average: 19.0  Highest: 22.0 / 25"), rows(activity));

        // The term variant must request getTermClassResults instead of class results, so the count
        // of getClassResults stays at 1 from the first screen.
        activity = open(results("TestAdmin", "TYPE", "Term"), "getTermClassResults", 1);
        assertEquals(Arrays.asList("Term 1 | Average: 76.33  Highest: 85.0 / 100"), rows(activity));
        assertEquals(1, server().count("getClassResults"));
    }

    @Test
    public void oneStudentsTests() throws Exception {
        Activity activity = open(results("ParentPerformance", "STUDENT_ID", "101"), "getStudentTests", 1);
        assertEquals("101", server().lastBody("getStudentTests").get("StudentId").getAsString());
        assertEquals(Arrays.asList("Unit Test 2 | Marks: 18 / 25  Grade: B", "Unit Test 1 | Marks: 20 / 25  Grade: A"),
                rows(activity));
        // Item 1 is the add menu item. The parent source gives no such item.
        assertNull(menuItem(activity, 1));
    }

    @Test
    public void aStudentsTestsOpenWithoutASourceAndReloadAfterAnAddedTest() throws Exception {
        Activity activity = open(intent(PerformanceTabActivity.class, "SUBJECT", "Mathematics", "CLASS_ID", "1",
                "SUBID", "1", "STUDENT_ID", "101"), "getStudentTests", 1);
        List<String> tests = Arrays.asList("Unit Test 2 | Marks: 18 / 25  Grade: B", "Unit Test 1 | Marks: 20 / 25  Grade: A");
        assertEquals(tests, rows(activity));
        shadowOf(activity).clickMenuItem(1);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result with null data is enough to reload the same student request. Class results
        // are never asked for.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor("getStudentTests", 2);
        assertEquals(0, server().count("getClassResults"));
        assertEquals(tests, rows(activity));
    }

    @Test
    public void addItemOpensAddTestAndItsResultReloads() throws Exception {
        Activity activity = open(results("teacherPerformance"), "getClassResults", 1);
        assertNotNull(menuItem(activity, 1));
        shadowOf(activity).clickMenuItem(1);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTestActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("1", add.intent.getStringExtra(EXTRA + "CLASS_ID"));
        assertEquals("Mathematics", add.intent.getStringExtra(EXTRA + "SUBJECT"));

        // Student 103 scores 12 in test 2. The earlier average of 21.0 over two marks sums to 42;
        // with 12 added that is 54 over 3, giving 18.0, while the highest stays 24.0.
        server().store().add("Marks", JsonParser.parseString("{\"TestId\": 2, \"StudentId\": 103, \"ObtainedMarks\": 12}")
                .getAsJsonObject());
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor("getClassResults", 2);
        assertEquals("Unit Test 2 | Average: 18.0  Highest: 24.0 / 25", rows(activity).get(0));
    }

    @Test
    public void offlineShowsTheGivenResults() {
        offline();
        // Offline, the rows come from the PERFORMANCE_ARRAY JSON in the intent. HighestMarks 22 is
        // shown as "22", as given, unlike the "24.0" of a server reply.
        Activity activity = launch(PerformanceTabActivity.class, results("TestAdmin", "PERFORMANCE_ARRAY",
                "[{\"TestName\": \"Unit Test 1\", \"TestDate\": \"11/16/2026\", "
                        + "\"AverageMarks\": 19.5, \"HighestMarks\": 22, \"MaxMarks\": 25}]"));
        assertEquals(activity.getString(R.string.no_network), toast());
        assertEquals(Arrays.asList("Unit Test 1 | Average: 19.5  Highest: 22 / 25"), rows(activity));
        assertEquals(0, server().count("getClassResults"));
    }

    @Test
    public void nonSuccessStatusToastsTheMessage() throws Exception {
        // The later CLASS_ID 99 gets a non-success reply. Its message is toasted and no rows are
        // shown.
        Activity activity = open(results("teacherPerformance", "CLASS_ID", "99"), "getClassResults", 1);
        assertEquals("Class not found.", toast());
        assertEquals(new ArrayList<String>(), rows(activity));
    }

    @Test
    public void performanceActivityOpensForAStudent() {
        // The extras here are ints, unlike the String extras of results. The CLASS_NAME value is
        // shown as the screen's text, above the no-record message.
        Activity activity = launch(PerformanceActivity.class, intent(PerformanceActivity.class, "STUDENT_ID", 101,
                "CLASS_ID", 1, "extra_activity_from", "ParentPerformance", "CLASS_NAME", "Aarav Verma"));
        assertEquals(Arrays.asList("Aarav Verma", "No record found"), texts(activity.getWindow().getDecorView()));
        assertTrue(noRecord(activity));
    }
}
