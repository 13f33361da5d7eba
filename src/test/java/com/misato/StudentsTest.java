/*
 * Drives the class list, the student search and a class's student list against the replacement
 * server, with fresh seed data for each test. Each test launches a screen with an intent from the
 * base helpers, then runs the main looper until rows or toasts appear. It checks what the screen
 * shows together with the server's request counts and the last body it received. Row actions are
 * checked through the intents they start, using tables of {label, target class, key, value ...}
 * read by assertLaunch. Calls go through the CALL_PHONE permission, either granted up front or
 * first denied and then asked again through the snackbar rationale.
 */
package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.Fragment.StudentListFragment;
import com.misato.model.MenuItemData;
import com.misato.model.Student;
import com.misato.ui.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The class list and its routes, the student search, a class's students, their row actions. */
public class StudentsTest extends ListScreenTestBase {
    private static final String CALL = Manifest.permission.CALL_PHONE;
    /**
     * Class 6-A in roll order: roll 10 (Ananya Iyer) comes after roll 2, so the order is numeric
     * and not by text.
     */
    private static final List<String> BY_ROLL = Arrays.asList("Aarav Verma", "Diya Kapoor", "Ananya Iyer");

    /**
     * A key starting with "extra_" keeps its name instead of taking the EXTRA prefix. The wait
     * needs at least one class row, so a source that yields no classes would fail after the
     * ten-second timeout.
     */
    private ClassListActivity classList(String source) throws Exception {
        ClassListActivity activity = launch(ClassListActivity.class,
                intent(ClassListActivity.class, "extra_activity_from", source));
        idleUntil("the classes", () -> !classNames(activity).isEmpty());
        return activity;
    }

    private static List<String> classNames(Activity activity) {
        // rows() lays the grid out 40000 pixels tall first, so every class has a view holder to
        // read.
        return rows(activity.findViewById(R.id.recyclerPreviousWork), R.id.txtClassName);
    }

    /**
     * Returns without waiting, so callers can check a toast or the no-record view themselves. With
     * an empty text the screen shows a toast and sends nothing.
     */
    private SearchStudentActivity search(String text) throws Exception {
        SearchStudentActivity activity = launch(SearchStudentActivity.class, new Intent());
        EditText field = activity.findViewById(R.id.edtSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    private SearchStudentActivity found(String text) throws Exception {
        SearchStudentActivity activity = search(text);
        // rows() with no text ids gives one empty string per row, so this only waits for the row
        // count to be above zero.
        idleUntil("the students found", () -> !rows(activity.findViewById(R.id.recyclerSearchStudent)).isEmpty());
        return activity;
    }

    /** StudentListFragment hosted as FragmentHolderActivity hosts it. */
    private FragmentHolderActivity students(Intent extras) throws Exception {
        // The frag_tag, CLASS_ID and CLASS_NAME keys get the EXTRA prefix here. The extras passed
        // in are added after them, so a passed key with the same name takes their place.
        FragmentHolderActivity activity = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "StudentListFragment", "CLASS_ID", 1, "CLASS_NAME", "Class 6-A").putExtras(extras));
        idleUntil("the students", () -> !names(activity).isEmpty());
        return activity;
    }

    private static List<String> names(Activity activity) {
        return rows(activity.findViewById(R.id.recyclerPreviousWork), R.id.txtName);
    }

    /**
     * A teacher source lists three classes in a three-column grid, while UserType 1 with the
     * TimeTable source lists all four. Picking dialog item 2 reloads the list and sends CategoryId
     * 2, which leaves only Class 9.
     */
    @Test
    public void classListBySourceAndCategory() throws Exception {
        ClassListActivity mine = classList("teacher");
        assertEquals(Arrays.asList("Class 6-A", "Class 6-B", "Class 9"), classNames(mine));
        RecyclerView grid = mine.findViewById(R.id.recyclerPreviousWork);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        setPref("UserType", 1);
        ClassListActivity all = classList("TimeTable");
        assertEquals("Classes", title(all));
        assertEquals(Arrays.asList("Class 6-A", "Class 6-B", "Class 7-A", "Class 9"), classNames(all));
        click(all, R.id.fab);
        dialogList(all).performItemClick(null, 2, 0);
        idleUntil("the secondary classes", () -> classNames(all).size() == 1);
        assertEquals(Collections.singletonList("Class 9"), classNames(all));
        assertEquals(2, server().lastBody("getClassList").get("CategoryId").getAsInt());
    }

    @Test
    public void tappingAClassFollowsItsSource() throws Exception {
        // Each route is {source, target class, key, value ...}. Its keys are full extra names
        // because assertLaunch reads the started intent's extras directly, not through intent().
        Object[][] routes = {
                {"TestAdmin", ParentPerformanceActivity.class, EXTRA + "CLASS_ID", 1, "extra_activity_from", "TestAdmin"},
                {"teacher", FragmentHolderActivity.class, EXTRA + "frag_tag", "NewNoticeFragment", EXTRA + "TEACHER_CLASS_ID", 11},
                {"fromAdminForDownload", DownloadsActivity.class, EXTRA + "CLASS_NAME", "Class 6-A"},
                {"teacherDiary", DiaryActivity.class, EXTRA + "CLASS_NAME", "Class 6", EXTRA + "TEACHER_CLASS_ID", 11},
                {"teacherDownload", DownloadsActivity.class, EXTRA + "CLASS_NAME", "Class 6"},
                {"teacherPerformance", ParentPerformanceActivity.class, "extra_activity_from", "teacherPerformance"},
                {"Study Videos", VideoSubjectActivity.class, EXTRA + "CLASS_NAME", "Class 6-A", "extra_activity_from", "Videos"},
                {"AdminVideos", VideoSubjectActivity.class, "extra_activity_from", "Videos"},
                {"Study Links", VideoSubjectActivity.class, "extra_activity_from", "Links"},
                {"AdminLinks", VideoSubjectActivity.class, "extra_activity_from", "Links"},
                {"Online Schedule", VideoSubjectActivity.class, "extra_activity_from", "Online Schedule"},
                {"TimeTable", AllTeacherTimeTableActivity.class, EXTRA + "CLASS_ID", 1, EXTRA + "CLASS_NAME", "Class 6-A"},
        };
        for (Object[] route : routes) {
            // Each source gets its own launch, and tapping row 0 starts the route's screen. next()
            // skips any permission requests that come first.
            ClassListActivity activity = classList((String) route[0]);
            row(activity.findViewById(R.id.recyclerPreviousWork), 0).performClick();
            assertLaunch(next(activity), route, 1);
        }
    }

    @Test
    public void searchByName() throws Exception {
        // An empty search must stop before the network: the toast shows and searchStudent is never
        // counted.
        search("");
        assertEquals("Please enter name to search.", toast());
        assertEquals(0, server().count("searchStudent"));

        SearchStudentActivity activity = found("verma");
        assertEquals("Student Search", title(activity));
        assertEquals(Arrays.asList("Aarav Verma|9876500101", "Meera Verma|9876500101"),
                rows(activity.findViewById(R.id.recyclerSearchStudent), R.id.txtName, R.id.txt_contactNumber));
        assertEquals(3, server().lastBody("searchStudent").get("TeacherId").getAsInt());

        // "Zoya" matches nothing, so the reply shows the no-record view and the toast.
        SearchStudentActivity none = search("Zoya");
        idleUntil("nothing found", () -> noRecord(none));
        assertEquals("No record found.", toast());

        // a name passed in is searched at once
        SearchStudentActivity named = launch(SearchStudentActivity.class, intent(SearchStudentActivity.class, "name", "Kapoor"));
        idleUntil("the named students", () -> rows(named.findViewById(R.id.recyclerSearchStudent), R.id.txtName)
                .contains("Diya Kapoor"));
    }

    /** Row 0 of both student lists: Aarav Verma (101, class 1, parent 201, ADM101). */
    private void rowActions(FragmentActivity activity, int listId) throws Exception {
        // Each action is {label, view id, position, target class, key, value ...}. The view id and
        // position go to act(), and assertLaunch reads the expected launch from column 3 on. Some
        // ids are checked as numbers and others as text, because the comparison is against the
        // extra's stored type.
        Object[][] actions = {
                {"homework", R.id.btn_homework, 0, FragmentHolderActivity.class, EXTRA + "frag_tag", PreviousWorkFragment.TAG,
                        "extra_activity_from", "Admin Student List", EXTRA + "STUDENT_ID", 101},
                {"attendance", R.id.btn_attandance, 0, FragmentHolderActivity.class, EXTRA + "frag_tag", "AttendanceReport"},
                {"notices", R.id.btn_notice, 0, FragmentHolderActivity.class, EXTRA + "PARENT_ID", "201", EXTRA + "name", "Aarav Verma"},
                {"performance", R.id.btn_dot, 1, PerformanceActivity.class, EXTRA + "CLASS_ID", 1, EXTRA + "CLASS_NAME", "Aarav Verma"},
                {"gallery", R.id.btn_dot, 2, GalleryActivity.class, EXTRA + "ID", 101, "extra_entity_for", "Student"},
                {"cards", R.id.btn_dot, 3, FragmentHolderActivity.class, EXTRA + "frag_tag", PreviousWarningCardFragment.TAG,
                        EXTRA + "STUDENT_ID", "101"},
                {"leaves", R.id.btn_dot, 4, LeaveApplicationsActivity.class, EXTRA + "CALL_FROM", "StudentLeaves"},
                {"fees", R.id.btn_dot, 5, FeeDetailsActivity.class, EXTRA + "Student Admission Code", "ADM101"},
        };
        for (Object[] action : actions) {
            act(activity, listId, 0, (Integer) action[1], (Integer) action[2]);
            assertLaunch(next(activity), action, 3);
        }
        // With IsEasyFee set, position 5 of the dots menu opens the easy-fee screen instead. Only
        // its class is checked, because the row has no key/value pairs.
        setPref("IsEasyFee", true);
        act(activity, listId, 0, R.id.btn_dot, 5);
        assertLaunch(next(activity), new Object[]{"easy fee", AdminEasyFeeDetailsActivity.class}, 1);

        // Passing 0 for both the view and the position leads to the profile launch checked below,
        // which carries the whole Student as a Parcelable.
        act(activity, listId, 0, 0, 0);
        Intent profile = next(activity);
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        assertTrue(code == 200 || activity instanceof FragmentHolderActivity); // a fragment's code is the host's
        assertLaunch(profile, new Object[]{"profile", ProfileActivityNew.class, EXTRA + "STUDENT_ID", 101}, 1);
        assertEquals("Aarav Verma", ((Student) profile.getParcelableExtra(EXTRA + "diary_item")).getName());
        // Hands back a cancelled result for the profile request, so the screen's result handling
        // runs without data.
        shadowOf(activity).receiveResult(profile, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void searchRowActions() throws Exception {
        rowActions(found("verma"), R.id.recyclerSearchStudent);
    }

    private static void assertCalled(Activity activity, String number) {
        // next() skips permission requests, so the ACTION_CALL intent is the first real launch
        // after the tap. A row with two numbers dials them joined by a comma.
        Intent started = next(activity);
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:" + number, started.getDataString());
    }

    /** Answers the permission request (code 4, CALL_PHONE) as the system does. */
    private static void answer(FragmentActivity activity, int result) {
        // Reads the raw next launch rather than calling next(), because next() would skip this
        // permission request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CALL})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        // Runs a second of posted main-looper work, so the snackbar that answers the result is
        // already showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Denied, then the rationale's OK asks again and the grant places the call. */
    private void askForThePermission(FragmentActivity activity, int listId, int firstView, int secondView, String number) {
        // Uses row 1 and position 6. The first try is denied and shows a notice, and no call
        // starts.
        shadowOf(app()).denyPermissions(CALL);
        act(activity, listId, 1, firstView, 6);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(shows(activity, "Permissions not granted. "));
        assertNull(next(activity));

        // With the rationale flag set, the second try shows the rationale snackbar. Its visible
        // action button asks again, and the grant that follows places the call.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CALL, true);
        act(activity, listId, 1, secondView, 6);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(activity, app().getString(R.string.permission_email_rationale)));
        seek(activity.getWindow().getDecorView(), v -> v.getId() == com.google.android.material.R.id.snackbar_action
                && v.getVisibility() == View.VISIBLE).performClick();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(shows(activity, "Permission granted."));
        assertCalled(activity, number);
    }

    @Test
    public void searchCallsOnceThePermissionIsGranted() throws Exception {
        // Granted up front: position 6 of the dots menu calls the parent's number at once, and a
        // tap on the contact number dials both numbers.
        shadowOf(app()).grantPermissions(CALL);
        SearchStudentActivity activity = found("kapoor");
        act(activity, R.id.recyclerSearchStudent, 0, R.id.btn_dot, 6);
        assertCalled(activity, "9876500102");
        act(activity, R.id.recyclerSearchStudent, 0, R.id.txt_contactNumber, 0);
        assertCalled(activity, "9876500102,9876500112");

        // row 1 of the search for "a": Diya Kapoor
        askForThePermission(found("a"), R.id.recyclerSearchStudent, R.id.btn_dot, R.id.txt_contactNumber, "9876500102,9876500112");
    }

    @Test
    public void classStudentsByRollFilteredAndSorted() throws Exception {
        // Rows come in roll order: roll 10 comes after roll 2.
        FragmentHolderActivity activity = students(new Intent());
        assertEquals("Students - Class 6-A", title(activity));
        assertEquals(Arrays.asList("Aarav Verma|Roll No. 1", "Diya Kapoor|Roll No. 2", "Ananya Iyer|Roll No. 10"),
                rows(activity.findViewById(R.id.recyclerPreviousWork), R.id.txtName, R.id.txtRollNo));

        EditText field = activity.findViewById(R.id.edtSearch);
        // The filter ignores case: "YA" matches the "ya" in Diya and in Ananya. "zz" matches
        // nothing and shows the empty view, and clearing the field brings all three back.
        field.setText("YA");
        assertEquals(Arrays.asList("Diya Kapoor", "Ananya Iyer"), names(activity));
        field.setText("zz");
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        field.setText("");
        assertEquals(BY_ROLL, names(activity));

        // Sorting by name happens on the device, so getStudentList stays at one call. Sorting by
        // roll fetches again with SortBy RollNo, making two calls.
        sort(activity, R.id.radioName);
        assertEquals(Arrays.asList("Aarav Verma", "Ananya Iyer", "Diya Kapoor"), names(activity));
        assertEquals(1, server().count("getStudentList"));
        sort(activity, R.id.radioRollNo);
        idleUntil("the roll order", () -> server().count("getStudentList") == 2 && names(activity).equals(BY_ROLL));
        assertEquals("RollNo", server().lastBody("getStudentList").get("SortBy").getAsString());
    }

    @Test
    public void studentListWithoutArgumentsAndBackFromAnotherScreen() throws Exception {
        FragmentHolderActivity bare = launch(FragmentHolderActivity.class, new Intent());
        // A fragment added with no arguments still loads, and sends ClassId 0.
        bare.getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, new StudentListFragment()).commitNow();
        waitFor("getStudentList", 1);
        assertEquals(0, server().lastBody("getStudentList").get("ClassId").getAsInt());

        FragmentHolderActivity activity = students(new Intent());
        away(activity);
        back(activity);
        // The count reaches 3: one from the bare fragment, one from students(), and one because
        // back() makes the view again and fetches again.
        idleUntil("the students again", () -> server().count("getStudentList") == 3 && names(activity).equals(BY_ROLL));

        // a reply that comes after the list's view has gone
        Held held = new Held(null);
        FragmentHolderActivity late = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "StudentListFragment", "CLASS_ID", 1));
        held.called();
        away(late);
        held.release();
    }

    @Test
    public void aClassListReplyWithoutCategoriesShowsItsClasses() throws Exception {
        // A reply without categories still lists its classes, with ClassName and Section joined as
        // "Class 8-C".
        replying("{\"Status\": \"Success\", \"Classes\": [{\"ClassId\": 9, \"ClassName\": \"Class 8\", \"Section\": \"C\"}]}");
        ClassListActivity activity = classList("TimeTable");
        assertEquals(Collections.singletonList("Class 8-C"), classNames(activity));
    }

    private static void sort(FragmentActivity activity, int radioId) {
        // The floating button opens the sort dialog, and the radio button is found inside the last
        // dialog fragment's view.
        click(activity, R.id.fab);
        click(lastDialog(activity).getView().findViewById(radioId));
    }

    @Test
    public void studentRowActionsAndCalls() throws Exception {
        shadowOf(app()).grantPermissions(CALL);
        FragmentHolderActivity activity = students(new Intent());
        rowActions(activity, R.id.recyclerPreviousWork);
        // Position 7 of the dots menu opens the outpass screen, and the phone icon calls only the
        // first number.
        act(activity, R.id.recyclerPreviousWork, 0, R.id.btn_dot, 7);
        assertLaunch(next(activity), new Object[]{"outpass", OutpassActivity.class, EXTRA + "STUDENT_ID", "101"}, 1);
        act(activity, R.id.recyclerPreviousWork, 0, R.id.imgPhone, 0);
        assertCalled(activity, "9876500101");

        // With IsLeaveAllowed false, the leaves entry starts nothing and shows the not-available
        // toast.
        setPref("IsLeaveAllowed", false);
        act(activity, R.id.recyclerPreviousWork, 0, R.id.btn_dot, 4);
        assertNull(next(activity));
        assertEquals(app().getString(R.string.this_feature_not_available), toast());

        // row 1: Diya Kapoor
        askForThePermission(activity, R.id.recyclerPreviousWork, R.id.imgPhone, R.id.btn_dot, "9876500102");
    }

    @Test
    public void infoItemShowsTheLegendUnlessAListIsPassedIn() throws Exception {
        // For UserType 1 the toolbar has menu item 1, and clicking it shows a legend whose entries
        // are MenuItemData.
        setPref("UserType", 1);
        FragmentHolderActivity activity = students(new Intent());
        assertNotNull(menuItem(activity, 1));
        shadowOf(activity).clickMenuItem(1);
        idle();
        ListAdapter legend = dialogList(activity).getAdapter();
        assertEquals("Attendance", ((MenuItemData) legend.getItem(0)).getTitle());
        assertEquals("Notice", ((MenuItemData) legend.getItem(1)).getTitle());

        // a list passed in: shown without a request, and without the info item
        Student passed = new Gson().fromJson("{\"StudentId\":7,\"Name\":\"Kiran Bose\"}", Student.class);
        FragmentHolderActivity given = students(new Intent().putParcelableArrayListExtra(EXTRA + "diary_item",
                new ArrayList<>(Collections.singletonList(passed))));
        assertEquals(Collections.singletonList("Kiran Bose"), names(given));
        assertEquals(1, server().count("getStudentList"));
        assertNull(menuItem(given, 1));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // All three screens check the network first: each one toasts no_network, three toasts in
        // all, and the server counts no requests.
        offline();
        launch(ClassListActivity.class, intent(ClassListActivity.class, "extra_activity_from", "teacher"));
        launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "StudentListFragment", "CLASS_ID", 1));
        search("verma");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("getTeacherClassList") + server().count("getStudentList") + server().count("searchStudent"));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        // An unknown DbCon makes the server refuse each call, and the screens show its Message as
        // a toast. ShadowToast.reset() between screens makes each wait see only the newest toast.
        setPref("DbCon", "OTHER_SCHOOL");
        launch(ClassListActivity.class, intent(ClassListActivity.class, "extra_activity_from", "TimeTable"));
        idleUntil("the class list refused", () -> REFUSED.equals(toast()));
        ShadowToast.reset();
        FragmentHolderActivity students = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "StudentListFragment", "CLASS_ID", 1));
        idleUntil("the students refused", () -> REFUSED.equals(toast()));
        // sorting by name what failed to load sorts nothing
        sort(students, R.id.radioName);
        // The refused load leaves no rows, so sorting by name has nothing to reorder.
        assertEquals(Collections.emptyList(), names(students));
        ShadowToast.reset();
        search("verma");
        idleUntil("the search refused", () -> REFUSED.equals(toast()));
    }
}
