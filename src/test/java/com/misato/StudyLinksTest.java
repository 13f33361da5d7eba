/*
 * Tests the study-links screen against the replacement server reached through server(). Each test
 * opens StudyLinksActivity for a class and subject id and waits for the rows to load, since the
 * load is asynchronous. It then drives the screen through the search box, the options menu, a
 * row's popup menu, the add/edit dialog and the copy icon or row taps. Finally it checks the rows
 * shown, the toasts and snackbars, and what the server counted, received or now stores. Class 1
 * with subject 1 starts with two links, class 2 has none, and the StudyLinks table holds three
 * rows in all.
 */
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.misato.dialog.AddStudyLinkDialog;
import com.misato.ui.StudyLinksActivity;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Study links of a class and subject: list, search, add, edit, delete, copy and open. */
public class StudyLinksTest extends ServerTestBase {

    /**
     * The ids go in as strings under CLASS_ID and SUBID, yet a saved link carries them as the ints
     * 1 and 1. The subject name is fixed because no test checks it.
     */
    private StudyLinksActivity open(String classId, String subjectId) {
        return launch(StudyLinksActivity.class, intent(StudyLinksActivity.class, "SUBJECT", "Mathematics",
                "SUBID", subjectId, "CLASS_ID", classId));
    }

    private static RecyclerView list(StudyLinksActivity a) {
        return a.findViewById(R.id.recyclerPreviousWork);
    }

    /**
     * Reads txtTitle from each row in adapter order, so the tests can compare whole lists, which
     * checks the ordering too.
     */
    private static List<String> titles(StudyLinksActivity a) {
        return rows(list(a), R.id.txtTitle);
    }

    /** Taps an item of the row's popup menu. */
    private static void popupItem(StudyLinksActivity a, int position, String title) {
        // The item is matched by its visible title, so these tests depend on the labels "Edit" and
        // "Delete".
        click(row(list(a), position).findViewById(R.id.imgMenu));
        tapPopupItem(item -> item.getTitle().toString().equals(title));
    }

    /** The view of the add/edit dialog. */
    private static View dialog(StudyLinksActivity a) {
        // Idles first so the dialog committed by the preceding click is present before lastDialog
        // looks for it.
        idle();
        DialogFragment dialog = lastDialog(a);
        assertTrue(dialog instanceof AddStudyLinkDialog);
        return dialog.getView();
    }

    /**
     * Sets both fields and presses save in one step. The same dialog view can be filled again
     * after a refusal, as the empty-input test does.
     */
    private static void fill(View dialog, String title, String url) {
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.edtUrl)).setText(url);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void listsTheLinksOfClassAndSubject() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        assertEquals(Arrays.asList("Algebra basics", "Fractions video"), titles(a));
        assertEquals("https://example.org/algebra", text(row(list(a), 0), R.id.txtUrl));
        assertFalse(noRecord(a));

        // Class 2 has no links for subject 1, so the empty text shows and the list is hidden.
        StudyLinksActivity none = open("2", "1");
        idleUntil("no record", () -> noRecord(none));
        assertEquals("Links not found.", text(none, R.id.empty_text));
        assertEquals(View.GONE, none.findViewById(R.id.recyclerPreviousWork).getVisibility());

        // A Success reply with an empty SubjectStudyLinks array also leads to the no-record state,
        // not only a reply that finds nothing.
        replying("{\"Status\": \"Success\", \"SubjectStudyLinks\": []}");
        StudyLinksActivity noSubject = open("1", "1");
        idleUntil("no record", () -> noRecord(noSubject));
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        EditText search = a.findViewById(R.id.edtSearch);
        // The filter matches part of the title and ignores case: "ALG" keeps only "Algebra
        // basics", "zzz" keeps nothing, and an empty query brings both rows back.
        search.setText("ALG");
        assertEquals(Arrays.asList("Algebra basics"), titles(a));
        search.setText("zzz");
        assertTrue(noRecord(a));
        search.setText("");
        assertEquals(2, titles(a).size());
        assertFalse(noRecord(a));
        search.setText("fRaC");
        // The keyboard's search action leaves the same filtered result as typing, here "fRaC"
        // matching "Fractions video".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Fractions video"), titles(a));
    }

    @Test
    public void addMenuSavesANewLink() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        // UserType 2 hides the add item and 3 shows it. Each value is checked on a fresh menu, and
        // the loop ends with the pref at 3 for the click that follows.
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
        // Id -1 marks a new link, and the class and subject ids come from the extras passed by
        // open.
        assertEquals(-1, saved.get("Id").getAsInt());
        assertEquals(1, saved.get("ClassId").getAsInt());
        assertEquals(1, saved.get("SubjectId").getAsInt());
        assertFalse("the dialog is closed",
                a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void addRefusesAnEmptyTitleOrUrl() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        shadowOf(a).clickMenuItem(R.id.action_addEvent);
        View d = dialog(a);
        // A title of a single space is refused like an empty one, so the title is trimmed before
        // the check.
        fill(d, " ", "https://example.org/x");
        assertEquals("Please enter the title.", toast());
        fill(d, "Notes", "");
        assertEquals("Please enter the URL.", toast());
        assertEquals(0, server().count("saveStudyLink"));
    }

    @Test
    public void rowMenuEditChangesTheLink() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        // Row 0, "Algebra basics", is the stored link with Id 2, which the store lookup below
        // reads.
        popupItem(a, 0, "Edit");
        View d = dialog(a);
        assertEquals("Algebra basics", ((EditText) d.findViewById(R.id.edtTitle)).getText().toString());
        assertEquals("https://example.org/algebra", ((EditText) d.findViewById(R.id.edtUrl)).getText().toString());
        fill(d, "Algebra II", "https://example.org/algebra2");
        idleUntil("reload", () -> titles(a).contains("Algebra II"));
        assertEquals(Arrays.asList("Algebra II", "Fractions video"), titles(a));
        JsonObject stored = server().store().find("StudyLinks", "Id", 2);
        assertEquals("https://example.org/algebra2", stored.get("Url").getAsString());
        // The table still holds three rows, so editing updated Id 2 in place instead of adding a
        // new link.
        assertEquals(3, server().store().rows("StudyLinks").size());
    }

    @Test
    public void rowMenuDeleteAfterYesOnly() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        popupItem(a, 0, "Delete");
        // Answering No on the confirm dialog sends no delete and keeps both rows.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, server().count("deleteStudyLink"));
        assertEquals(2, titles(a).size());

        popupItem(a, 0, "Delete");
        confirm();
        // Waits for both the row leaving the store and the snackbar appearing, since the reply
        // arrives asynchronously.
        idleUntil("deleted", () -> server().store().find("StudyLinks", "Id", 2) == null
                && a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snack = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Study link deleted successfully.", snack.getText().toString());
        // The rows are checked only after the main looper has advanced five seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Fractions video"), titles(a));
        ((EditText) a.findViewById(R.id.edtSearch)).setText("alg");
        assertTrue(noRecord(a));
    }

    @Test
    public void copyAndOpenTheUrl() throws Exception {
        // Stores a third link whose Url is not a valid URL. With three rows it shows at row 0, and
        // "Algebra basics" moves to row 1.
        JsonObject bad = new JsonObject();
        bad.addProperty("Id", 9);
        bad.addProperty("ClassId", 1);
        bad.addProperty("SubjectId", 1);
        bad.addProperty("Title", "Notes");
        bad.addProperty("Url", "example org notes");
        server().store().add("StudyLinks", bad);
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 3);

        // The copy icon puts the row's URL on the clipboard as the first clip item and shows a
        // toast.
        row(list(a), 1).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/algebra", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Study link copied.", toast());

        row(list(a), 1).performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/algebra", view.getDataString());

        // Tapping the row with the invalid URL shows a toast and starts no activity.
        row(list(a), 0).performClick();
        assertEquals("URL is not valid.", toast());
        assertNull(next(a));
    }

    @Test
    public void noNetworkSendsNothing() {
        // Offline, both the load and the save stop before sending, so neither endpoint is counted.
        offline();
        StudyLinksActivity a = open("1", "1");
        idle();
        assertEquals("No internet connection.", toast());
        shadowOf(a).clickMenuItem(R.id.action_addEvent);
        fill(dialog(a), "Notes", "https://example.org/notes");
        assertEquals("No internet connection.", toast());
        assertEquals(0, server().count("getStudyLinks") + server().count("saveStudyLink"));
    }

    @Test
    public void errorStatusShowsItsMessage() throws Exception {
        StudyLinksActivity a = open("1", "1");
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        // Removes Id 2 behind the screen's back, so the delete reply carries the server's error
        // message, which is shown as a toast while both rows stay.
        server().store().remove("StudyLinks", l -> l.get("Id").getAsInt() == 2);
        popupItem(a, 0, "Delete");
        confirm();
        idleUntil("delete reply", () -> "Study link not found.".equals(toast()));
        assertEquals(2, titles(a).size());

        // With DbCon set to OTHER_SCHOOL the server refuses the load, and its REFUSED message is
        // shown.
        setPref("DbCon", "OTHER_SCHOOL");
        open("1", "1");
        idleUntil("load reply", () -> REFUSED.equals(toast()));
    }
}
