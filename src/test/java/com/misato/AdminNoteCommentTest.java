package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.misato.ui.AdminNoteCommentActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin note chat about a student (AdminNoteCommentActivity) against the replacement server. */
public class AdminNoteCommentTest extends ServerTestBase {

    private AdminNoteCommentActivity activity;

    private void open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminNoteCommentActivity.class)
                .putExtra("MisaTo.intent.extra.STUDENT_ID", "101")
                .putExtra("MisaTo.intent.extra.PARENT_ID", "201")
                .putExtra("MisaTo.intent.extra.name", "Aarav Verma");
        activity = Robolectric.buildActivity(AdminNoteCommentActivity.class, intent).setup().get();
        AppHost.waitFor(server(), "getNoteComments", 1);
    }

    /** The texts of the chat rows, and whether each row is an own one (has the delete button). */
    private List<String> rows() {
        AppHost.layout(activity.getWindow().getDecorView());
        RecyclerView list = activity.findViewById(R.id.recyclerview_comment);
        String[] rows = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.txtName);
            rows[i] = (row.findViewById(R.id.delete) != null ? "own: " : name.getText() + " | ")
                    + ((TextView) row.findViewById(R.id.txtComment)).getText();
        }
        return Arrays.asList(rows);
    }

    @Test
    public void showsTheThreadWithOwnAndOthersMessages() throws Exception {
        open();
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Aarav Verma"));
        assertEquals(Arrays.asList("own: Aarav did well in the unit test.", "Sunil Verma | Thank you for letting us know."),
                rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editComment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAddComment).getVisibility());
    }

    @Test
    public void postsACommentAndTheThreadReloadsWithIt() throws Exception {
        open();
        EditText input = activity.findViewById(R.id.editComment);
        input.setText("   ");
        activity.findViewById(R.id.imgAddComment).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter the comment.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("addNoteComment"));

        input.setText("See you at the meeting.");
        activity.findViewById(R.id.imgAddComment).performClick();
        AppHost.waitFor(server(), "getNoteComments", 2);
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
        RecyclerView list = activity.findViewById(R.id.recyclerview_comment);
        rows();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, server().count("deleteNoteComment"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the delete", () -> "Comment deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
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
        setPref("DbCon", "OTHER_SCHOOL");
        open();
        assertEquals("Unknown school: DbCon OTHER_SCHOOL.", ShadowToast.getTextOfLatestToast());

        offline();
        ((EditText) activity.findViewById(R.id.editComment)).setText("Hello");
        activity.findViewById(R.id.imgAddComment).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("addNoteComment"));
    }
}
