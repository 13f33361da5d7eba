/*
 * Checks the warning and appreciation card list hosted in FragmentHolderActivity against the test
 * server. Each test launches the holder with the list's fragment tag plus key/value extras. The
 * CALL_FROM value picks which request is sent and what the screen shows: teacher, student,
 * issue-to-student, dashboard or any other caller. Tests wait for a given row count, then check
 * row texts, the title, the student header and the last request body. Other cases cover opening a
 * card's detail or the add screen, reloading after a RESULT_OK from either, the offline and
 * non-success toasts, and dropping a reply that arrives after the screen is left.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.misato.Fragment.NewWarningCardFragment;
import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.model.StudentInfo;
import com.misato.model.WarningCard;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.WarningCardDetailActivity;
import org.junit.Test;

/** PreviousWarningCardFragment in FragmentHolderActivity against the replacement server. */
public class WarningCardsTest extends ServerTestBase {

    /** FragmentHolderActivity with the warning-card tag and the given extras (key, value pairs). */
    private static FragmentHolderActivity open(Object... extras) {
        // The frag_tag extra is added after the caller's extras, so it wins over any frag_tag
        // passed in.
        Intent intent = intent(FragmentHolderActivity.class, extras).putExtra(EXTRA + "frag_tag", PreviousWarningCardFragment.TAG);
        return launch(FragmentHolderActivity.class, intent);
    }

    private static RecyclerView awaitCards(Activity a, int count) throws InterruptedException {
        // Waits until the card list shows count rows and returns it.
        return awaitRows(a, R.id.recyclerPreviousWork, count);
    }

    private static String rowText(Activity a, int position, int id) {
        return text(row(a.findViewById(R.id.recyclerPreviousWork), position), id);
    }

    private static StudentInfo student101() {
        // Builds a StudentInfo through its Parcelable CREATOR. The writes (id, name, class,
        // admission code) must follow the order the CREATOR reads them.
        Parcel p = Parcel.obtain();
        p.writeInt(101);
        p.writeString("Aarav Verma");
        p.writeString("Class 6-A");
        p.writeString("ADM101");
        // Rewinds the parcel so createFromParcel reads from the first write, not from the end.
        p.setDataPosition(0);
        return StudentInfo.CREATOR.createFromParcel(p);
    }

    @Test
    public void teacherModeListsTheCardsTheTeacherIssued() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "Teacher", "TEACHER_ID", "3", "card_type", "W");
        awaitCards(a, 2);
        assertEquals("Warning Cards", title(a));
        assertEquals("Diya Kapoor", rowText(a, 0, R.id.txtName));
        assertEquals("Class 6-A", rowText(a, 0, R.id.txtClass));
        assertEquals("Aarav Verma", rowText(a, 1, R.id.txtName));
        // Teacher mode asks for the cards the teacher issued, with the teacher id sent as the
        // string "3".
        assertEquals("3", server().lastBody("getTeacherWarningCards").get("Id").getAsString());
        // The student header stays hidden, since no single student is shown.
        assertEquals(View.GONE, a.findViewById(R.id.layoutStudentDetail).getVisibility());
    }

    @Test
    public void studentModeListsOneStudentsAppreciationCards() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "A");
        awaitCards(a, 1);
        assertEquals("Appreciation Cards", title(a));
        assertEquals("Helped classmates.", rowText(a, 0, R.id.txtReason));
        assertEquals("Ritu Sharma", rowText(a, 0, R.id.txtTeacher));
        // Student mode sends the card type from the intent; "A" also sets the title to
        // Appreciation Cards.
        assertEquals("A", server().lastBody("getStudentWarningCards").get("CardType").getAsString());
        assertNull("a teacher (user type 3) has no add item", menuItem(a, 1));
    }

    @Test
    public void issueStudentCardShowsTheStudentHeaderAndTheTeachersCardsToThem() throws Exception {
        // The StudentInfo goes in as the diary_item extra; the header is filled from it.
        FragmentHolderActivity a = open("CALL_FROM", "IssueStudentCard", "TEACHER_ID", "3", "diary_item", student101());
        awaitCards(a, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStudentDetail).getVisibility());
        assertEquals("Aarav Verma", text(a, R.id.txtName));
        assertEquals("ADM101", text(a, R.id.txtAdmissionCode));
        assertEquals("Homework not done.", rowText(a, 0, R.id.txtReason));
        // Only this caller asks getIssuedStudentWarningCards, sending the student's numeric id
        // 101.
        assertEquals(101, server().lastBody("getIssuedStudentWarningCards").get("StudentId").getAsInt());
    }

    @Test
    public void dashboardListsTheStudentsCardsAndAnyOtherValueAsksForThemByStudentInfo() throws Exception {
        // StudentListFragment / SearchStudentActivity: CALL_FROM "Dashboard", STUDENT_ID String, no card type
        FragmentHolderActivity a = open("CALL_FROM", "Dashboard", "STUDENT_ID", "101");
        awaitCards(a, 2);
        assertEquals("MisaTo", title(a)); // no card type: warning cards, no title set
        assertEquals("Talking in class.", rowText(a, 0, R.id.txtReason));
        assertEquals("Homework not done.", rowText(a, 1, R.id.txtReason));

        FragmentHolderActivity other = open("CALL_FROM", "Parent", "diary_item", student101(), "card_type", "W");
        // Any other caller, here "Parent", asks getWarningCards using the StudentInfo's id. The
        // test waits only for that request, so no adapter has been set yet.
        waitFor("getWarningCards", 1);
        assertEquals(101, server().lastBody("getWarningCards").get("StudentId").getAsInt());
        assertNull(((RecyclerView) other.findViewById(R.id.recyclerPreviousWork)).getAdapter());
    }

    @Test
    public void rowOpensTheDetailAndItsResultReloadsTheList() throws Exception {
        // A row click must pass card type, teacher id and caller on to the detail screen, with the
        // clicked card as diary_item (card id 2).
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "A", "TEACHER_ID", "3");
        row(awaitCards(a, 1), 0).performClick();
        Intent detail = next(a);
        assertLaunch(detail, new Object[]{"detail", WarningCardDetailActivity.class, EXTRA + "card_type", "A",
                EXTRA + "TEACHER_ID", "3", EXTRA + "CALL_FROM", "Student"}, 1);
        assertEquals(2, ((WarningCard) detail.getParcelableExtra(EXTRA + "diary_item")).getCardId());

        // the card is withdrawn on the detail screen; RESULT_OK reloads an empty list
        server().store().remove("Cards", c -> c.get("CardId").getAsInt() == 2);
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent());
        idleUntil("no record", () -> noRecord(a));
        // The count of 2 is the first load plus the reload after RESULT_OK; the reply is empty, so
        // the no-record text shows.
        assertEquals(2, server().count("getStudentWarningCards"));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerPreviousWork)).getAdapter().getItemCount());
        assertEquals("No card issued.", text(a, R.id.empty_text));
    }

    @Test
    public void adminAddItemOpensNewWarningCardAndItsResultReloads() throws Exception {
        // UserType 1 makes options item 1, the add item, appear.
        setPref("UserType", 1);
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "W");
        awaitCards(a, 2);
        assertNotNull(menuItem(a, 1));
        shadowOf(a).clickMenuItem(1);
        Intent add = next(a);
        // The add intent reopens the holder on NewWarningCardFragment, carrying the list's caller,
        // card type and student, with IS_FINISH true.
        assertLaunch(add, new Object[]{"add", FragmentHolderActivity.class, EXTRA + "frag_tag", NewWarningCardFragment.TAG,
                EXTRA + "CALL_FROM", "Student", EXTRA + "card_type", "W", EXTRA + "STUDENT_ID", "101", EXTRA + "IS_FINISH", true}, 1);

        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        // RESULT_OK from the add screen must trigger a second getStudentWarningCards request.
        idleUntil("reload", () -> server().count("getStudentWarningCards") == 2);
    }

    @Test
    public void aReplyAfterTheListIsLeftIsDropped() throws Exception {
        // The teacher-card request is held until the activity has been left. Its late reply must
        // then raise no toast.
        Held held = new Held(null);
        FragmentHolderActivity a = open("CALL_FROM", "Teacher", "TEACHER_ID", "3", "card_type", "W");
        held.called();
        leave(a);
        held.release();
        assertNull(toast());
    }

    @Test
    public void noNetworkShowsTheToastAndAsksNothing() {
        offline();
        open("CALL_FROM", "Teacher", "TEACHER_ID", "3");
        assertEquals("No internet connection.", toast());
        // Offline, the screen toasts and sends no request at all.
        assertEquals(0, server().count("getTeacherWarningCards"));
    }

    @Test
    public void nonSuccessStatusShowsTheServersMessage() throws Exception {
        // a "Student" launch without STUDENT_ID sends Id ""
        open("CALL_FROM", "Student", "card_type", "W");
        idleUntil("toast", () -> toast() != null);
        // The server's non-success message is shown as the toast.
        assertEquals("Id is required.", toast());
    }
}
