/*
 * Drives the admin note chat for one student through its views and checks both what the screen
 * shows and what the server received or stored. Each test opens the screen with a student id, a
 * parent id and a name, then waits for the first comment fetch. It then types, taps, pulls or
 * confirms, and waits for the next fetch before reading rows. Preferences set before open() change
 * the screen's behaviour, such as the posting permission or the school connection.
 */
package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonObject;
import com.misato.ui.AdminNoteCommentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The admin note chat about a student (AdminNoteCommentActivity) against the replacement server. */
public class AdminNoteCommentTest extends ServerTestBase {

    private AdminNoteCommentActivity activity;

    private void open() throws InterruptedException {
        activity = launch(AdminNoteCommentActivity.class, intent(AdminNoteCommentActivity.class,
                "STUDENT_ID", "101", "PARENT_ID", "201", "name", "Aarav Verma"));
        // open waits only for the first getNoteComments call, so later waits in a test count on
        // from 2.
        waitFor("getNoteComments", 1);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview_comment);
    }

    /** The texts of the chat rows, each marked as an own one (it has the delete button) or by its sender. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Takes the count from the adapter, not from the drawn children, so every item of the
        // thread is listed.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(list(), i);
            // A row with a delete button is the user's own message. Any other row is prefixed by
            // its sender, e.g. "Sunil Verma | Thank you for letting us know.".
            rows.add((row.findViewById(R.id.delete) != null ? "own: " : text(row, R.id.txtName) + " | ")
                    + text(row, R.id.txtComment));
        }
        return rows;
    }

    @Test
    public void showsTheThreadWithOwnAndOthersMessages() throws Exception {
        open();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Aarav Verma"));
        assertEquals(Arrays.asList("own: Aarav did well in the unit test.", "Sunil Verma | Thank you for letting us know."),
                rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editComment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAddComment).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsEachTimeAndStopsItsSpinner() throws Exception {
        open();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        pull(swipe);
        // Each pull must send a fresh fetch: the count goes from 1 (open) to 2 here, and to 3
        // after the second pull.
        waitFor("getNoteComments", 2);
        assertFalse(swipe.isRefreshing());
        // the thread is too short to scroll, and a second pull reloads it again
        pull(swipe);
        waitFor("getNoteComments", 3);
    }

    @Test
    public void postsACommentAndTheThreadReloadsWithIt() throws Exception {
        open();
        EditText input = activity.findViewById(R.id.editComment);
        // Text of spaces only counts as empty: it must toast, and no addNoteComment may be sent.
        input.setText("   ");
        click(activity, R.id.imgAddComment);
        assertEquals("Please enter the comment.", toast());
        assertEquals(0, server().count("addNoteComment"));

        input.setText("See you at the meeting.");
        click(activity, R.id.imgAddComment);
        // A successful post is followed by a reload, the second fetch. Waiting for it makes sure
        // the list holds the new comment before the rows are read.
        waitFor("getNoteComments", 2);
        JsonObject sent = server().lastBody("addNoteComment");
        assertEquals("101", sent.get("StudentId").getAsString());
        assertEquals("201", sent.get("ParentId").getAsString());
        assertEquals("", input.getText().toString());
        assertEquals(3, rows().size());
        assertEquals("own: See you at the meeting.", rows().get(2));
    }

    @Test
    public void deletesAnOwnCommentAfterConfirming() throws Exception {
        open();
        // Tapping delete only asks for confirmation, so nothing reaches the server until
        // confirm().
        row(list(), 0).findViewById(R.id.delete).performClick();
        assertEquals(0, server().count("deleteNoteComment"));
        confirm();
        idleUntil("the delete", () -> "Comment deleted successfully.".equals(toast()));
        // Comment 1 is gone from the server's store, while comment 2 remains.
        assertNull(server().store().find("NoteComments", "ParentNoteCommentId", 1));
        assertNotNull(server().store().find("NoteComments", "ParentNoteCommentId", 2));
        assertEquals(Arrays.asList("Sunil Verma | Thank you for letting us know."), rows());
    }

    @Test
    public void inputIsHiddenWithoutThePermissionToPost() throws Exception {
        setPref("CanPostComment", false);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.editComment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgAddComment).getVisibility());
    }

    @Test
    public void noNetworkAndNonSuccessStatusToast() throws Exception {
        // An unknown school connection makes the server refuse the fetch, which shows the REFUSED
        // toast.
        setPref("DbCon", "OTHER_SCHOOL");
        open();
        idleUntil("the refusal", () -> REFUSED.equals(toast()));

        // Offline, the post is stopped before any request is made, with the no-network toast.
        offline();
        ((EditText) activity.findViewById(R.id.editComment)).setText("Hello");
        click(activity, R.id.imgAddComment);
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("addNoteComment"));
    }
}
