package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.misato.Fragment.NewWarningCardFragment;
import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.model.StudentInfo;
import com.misato.model.WarningCard;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.WarningCardDetailActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: PreviousWarningCardFragment in FragmentHolderActivity against the replacement server. */
public class WarningCardsTest extends ServerTestBase {
    private static final String X = "MisaTo.intent.extra.";

    /** FragmentHolderActivity with the warning-card tag and the given extras (key, value pairs). */
    static FragmentHolderActivity open(Object... extras) {
        Object[] all = new Object[extras.length + 2];
        all[0] = "frag_tag";
        all[1] = PreviousWarningCardFragment.TAG;
        System.arraycopy(extras, 0, all, 2, extras.length);
        Intent intent = ScreensOpenTest.intent(FragmentHolderActivity.class, all);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerPreviousWork);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    static int rows(Activity a) {
        RecyclerView rv = list(a);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static String text(Activity a, int position, int id) {
        View row = list(a).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static StudentInfo student101() {
        Parcel p = Parcel.obtain();
        p.writeInt(101);
        p.writeString("Aarav Verma");
        p.writeString("Class 6-A");
        p.writeString("ADM101");
        p.setDataPosition(0);
        return StudentInfo.CREATOR.createFromParcel(p);
    }

    @Test
    public void teacherModeListsTheCardsTheTeacherIssued() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "Teacher", "TEACHER_ID", "3", "card_type", "W");
        idleUntil("cards", () -> rows(a) == 2);
        assertEquals("Warning Cards", a.getSupportActionBar().getTitle());
        assertEquals("Diya Kapoor", text(a, 0, R.id.txtName));
        assertEquals("Class 6-A", text(a, 0, R.id.txtClass));
        assertEquals("Aarav Verma", text(a, 1, R.id.txtName));
        assertEquals("3", server().lastBody("getTeacherWarningCards").get("Id").getAsString());
        assertEquals(View.GONE, a.findViewById(R.id.layoutStudentDetail).getVisibility());
    }

    @Test
    public void studentModeListsOneStudentsAppreciationCards() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "A");
        idleUntil("cards", () -> rows(a) == 1);
        assertEquals("Appreciation Cards", a.getSupportActionBar().getTitle());
        assertEquals("Helped classmates.", text(a, 0, R.id.txtReason));
        assertEquals("Ritu Sharma", text(a, 0, R.id.txtTeacher));
        assertEquals("A", server().lastBody("getStudentWarningCards").get("CardType").getAsString());
        // a teacher (user type 3) has no add item
        RoboMenu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(1));
    }

    @Test
    public void issueStudentCardShowsTheStudentHeaderAndTheTeachersCardsToThem() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "IssueStudentCard", "TEACHER_ID", "3", "diary_item", student101());
        idleUntil("cards", () -> rows(a) == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStudentDetail).getVisibility());
        assertEquals("Aarav Verma", shown(a, R.id.txtName));
        assertEquals("ADM101", shown(a, R.id.txtAdmissionCode));
        assertEquals("Homework not done.", text(a, 0, R.id.txtReason));
        assertEquals(101, server().lastBody("getIssuedStudentWarningCards").get("StudentId").getAsInt());
    }

    @Test
    public void dashboardListsTheStudentsCardsAndAnyOtherValueAsksForThemByStudentInfo() throws Exception {
        // StudentListFragment / SearchStudentActivity: CALL_FROM "Dashboard", STUDENT_ID String, no card type
        FragmentHolderActivity a = open("CALL_FROM", "Dashboard", "STUDENT_ID", "101");
        idleUntil("cards", () -> rows(a) == 2);
        assertEquals("MisaTo", a.getSupportActionBar().getTitle()); // no card type: warning cards, no title set
        assertEquals("Talking in class.", text(a, 0, R.id.txtReason));
        assertEquals("Homework not done.", text(a, 1, R.id.txtReason));

        FragmentHolderActivity other = open("CALL_FROM", "Parent", "diary_item", student101(), "card_type", "W");
        idleUntil("getWarningCards", () -> server().count("getWarningCards") == 1);
        assertEquals(101, server().lastBody("getWarningCards").get("StudentId").getAsInt());
        assertEquals(-1, rows(other));
    }

    @Test
    public void rowOpensTheDetailAndItsResultReloadsTheList() throws Exception {
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "A", "TEACHER_ID", "3");
        idleUntil("cards", () -> rows(a) == 1);
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(WarningCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        WarningCard card = detail.getParcelableExtra(X + "diary_item");
        assertEquals(2, card.getCardId());
        assertEquals("A", detail.getStringExtra(X + "card_type"));
        assertEquals("3", detail.getStringExtra(X + "TEACHER_ID"));
        assertEquals("Student", detail.getStringExtra(X + "CALL_FROM"));
        Activity shown = Robolectric.buildActivity(WarningCardDetailActivity.class, detail).setup().get();
        assertEquals("Warning Card", ((androidx.appcompat.app.AppCompatActivity) shown).getSupportActionBar().getTitle());

        // the card is withdrawn on the detail screen; RESULT_OK reloads an empty list
        server().store().remove("Cards", c -> c.get("CardId").getAsInt() == 2);
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent());
        idleUntil("no record", () -> a.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE);
        assertEquals(2, server().count("getStudentWarningCards"));
        assertEquals(0, rows(a));
        assertEquals("No card issued.", shown(a, R.id.empty_text));
    }

    @Test
    public void adminAddItemOpensNewWarningCardAndItsResultReloads() throws Exception {
        setPref("UserType", 1);
        FragmentHolderActivity a = open("CALL_FROM", "Student", "STUDENT_ID", "101", "card_type", "W");
        idleUntil("cards", () -> rows(a) == 2);
        RoboMenu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(1));
        shadowOf(a).clickMenuItem(1);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(NewWarningCardFragment.TAG, add.getStringExtra(X + "frag_tag"));
        assertEquals("Student", add.getStringExtra(X + "CALL_FROM"));
        assertEquals("W", add.getStringExtra(X + "card_type"));
        assertEquals("101", add.getStringExtra(X + "STUDENT_ID"));
        assertEquals(true, add.getBooleanExtra(X + "IS_FINISH", false));
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, add).setup().get();
        assertEquals("Warning Cards", holder.getSupportActionBar().getTitle());
        assertNotNull(holder.getSupportFragmentManager().findFragmentByTag(NewWarningCardFragment.TAG));

        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        idleUntil("reload", () -> server().count("getStudentWarningCards") == 2);
    }

    @Test
    public void noNetworkShowsTheToastAndAsksNothing() {
        offline();
        open("CALL_FROM", "Teacher", "TEACHER_ID", "3");
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("getTeacherWarningCards"));
    }

    @Test
    public void nonSuccessStatusShowsTheServersMessage() throws Exception {
        // a "Student" launch without STUDENT_ID sends Id ""
        open("CALL_FROM", "Student", "card_type", "W");
        idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Id is required.", ShadowToast.getTextOfLatestToast());
    }
}
