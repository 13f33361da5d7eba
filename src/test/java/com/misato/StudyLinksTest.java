package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.misato.dialog.AddStudyLinkDialog;
import com.misato.ui.StudyLinksActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Study links of a class and subject: list, search, add, edit, delete, copy and open (issue 3). */
public class StudyLinksTest extends ServerTestBase {

    private StudyLinksActivity open(String classId, String subjectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyLinksActivity.class)
                .putExtra("MisaTo.intent.extra.SUBJECT", "Mathematics")
                .putExtra("MisaTo.intent.extra.SUBID", subjectId)
                .putExtra("MisaTo.intent.extra.CLASS_ID", classId);
        return Robolectric.buildActivity(StudyLinksActivity.class, intent).setup().get();
    }

    private static RecyclerView list(StudyLinksActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerPreviousWork);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static List<String> titles(StudyLinksActivity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtTitle)).getText().toString());
        }
        return out;
    }

    private static View row(StudyLinksActivity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean noRecord(StudyLinksActivity a) {
        return a.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE;
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps an item of the row's popup menu (androidx PopupMenu: its list is the newest window). */
    private static void popupItem(StudyLinksActivity a, int position, String title) {
        row(a, position).findViewById(R.id.imgMenu).performClick();
        shadowOf(getMainLooper()).idle();
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                StudyLinksTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> windows = ReflectionHelpers.getField(global, "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View dialog(StudyLinksActivity a) {
        shadowOf(getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddStudyLinkDialog) {
                return f.getView();
            }
        }
        return null;
    }

    private static void fill(View dialog, String title, String url) {
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.edtUrl)).setText(url);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void listsTheLinksOfClassAndSubject() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        assertEquals(Arrays.asList("Algebra basics", "Fractions video"), titles(a));
        assertEquals("https://example.org/algebra",
                ((TextView) row(a, 0).findViewById(R.id.txtUrl)).getText().toString());
        assertFalse(noRecord(a));

        StudyLinksActivity none = open("2", "1");
        idleUntil("no record", () -> noRecord(none));
        assertEquals("Links not found.", ((TextView) none.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.recyclerPreviousWork).getVisibility());
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        EditText search = a.findViewById(R.id.edtSearch);
        search.setText("ALG");
        assertEquals(Arrays.asList("Algebra basics"), titles(a));
        search.setText("zzz");
        assertTrue(noRecord(a));
        search.setText("");
        assertEquals(2, titles(a).size());
        assertFalse(noRecord(a));
        search.setText("fRaC");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Fractions video"), titles(a));
    }

    @Test
    public void addMenuSavesANewLink() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        for (int type : new int[]{2, 3}) {
            setPref("UserType", type);
            Menu menu = new RoboMenu(a);
            a.onCreateOptionsMenu(menu);
            assertEquals(type == 3, menu.findItem(R.id.action_addEvent).isVisible());
        }
        shadowOf(a).clickMenuItem(R.id.action_addEvent);
        fill(dialog(a), "Periodic table", "https://example.org/periodic");
        idleUntil("reload", () -> titles(a).contains("Periodic table"));
        assertEquals(3, titles(a).size());
        JsonObject saved = server().lastBody("saveStudyLink");
        assertEquals(-1, saved.get("Id").getAsInt());
        assertEquals(1, saved.get("ClassId").getAsInt());
        assertEquals(1, saved.get("SubjectId").getAsInt());
        assertNull(dialog(a));
    }

    @Test
    public void addRefusesAnEmptyTitleOrUrl() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        shadowOf(a).clickMenuItem(R.id.action_addEvent);
        View d = dialog(a);
        fill(d, " ", "https://example.org/x");
        assertEquals("Please enter the title.", toast());
        fill(d, "Notes", "");
        assertEquals("Please enter the URL.", toast());
        assertEquals(0, server().count("saveStudyLink"));
    }

    @Test
    public void rowMenuEditChangesTheLink() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        popupItem(a, 0, "Edit");
        View d = dialog(a);
        assertEquals("Algebra basics", ((EditText) d.findViewById(R.id.edtTitle)).getText().toString());
        assertEquals("https://example.org/algebra", ((EditText) d.findViewById(R.id.edtUrl)).getText().toString());
        fill(d, "Algebra II", "https://example.org/algebra2");
        idleUntil("reload", () -> titles(a).contains("Algebra II"));
        assertEquals(Arrays.asList("Algebra II", "Fractions video"), titles(a));
        JsonObject stored = server().store().find("StudyLinks", "Id", 2);
        assertEquals("https://example.org/algebra2", stored.get("Url").getAsString());
        assertEquals(3, server().store().rows("StudyLinks").size());
    }

    @Test
    public void rowMenuDeleteAfterYesOnly() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        popupItem(a, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, server().count("deleteStudyLink"));
        assertEquals(2, titles(a).size());

        popupItem(a, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("deleted", () -> server().store().find("StudyLinks", "Id", 2) == null
                && a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snack = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Study link deleted successfully.", snack.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Fractions video"), titles(a));
        ((EditText) a.findViewById(R.id.edtSearch)).setText("alg");
        assertTrue(noRecord(a));
    }

    @Test
    public void copyAndOpenTheUrl() throws Exception {
        JsonObject bad = new JsonObject();
        bad.addProperty("Id", 9);
        bad.addProperty("ClassId", 1);
        bad.addProperty("SubjectId", 1);
        bad.addProperty("Title", "Notes");
        bad.addProperty("Url", "example org notes");
        server().store().add("StudyLinks", bad);
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 3);

        row(a, 1).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/algebra", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Study link copied.", toast());

        row(a, 1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/algebra", view.getDataString());

        row(a, 0).performClick();
        assertEquals("URL is not valid.", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noNetworkSendsNothing() {
        offline();
        StudyLinksActivity a = open("1", "1");
        shadowOf(getMainLooper()).idle();
        assertEquals("No internet connection.", toast());
        shadowOf(a).clickMenuItem(R.id.action_addEvent);
        fill(dialog(a), "Notes", "https://example.org/notes");
        assertEquals("No internet connection.", toast());
        assertEquals(0, server().count("getStudyLinks") + server().count("saveStudyLink"));
    }

    @Test
    public void errorStatusShowsItsMessage() throws Exception {
        StudyLinksActivity a = open("1", "1");
        idleUntil("links", () -> titles(a).size() == 2);
        server().store().remove("StudyLinks", l -> l.get("Id").getAsInt() == 2);
        popupItem(a, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("delete reply", () -> toast().equals("Study link not found."));
        assertEquals(2, titles(a).size());

        setPref("DbCon", "OTHER");
        open("1", "1");
        idleUntil("load reply", () -> toast().equals("Unknown school: DbCon OTHER."));
    }
}
