/*
 * Robolectric tests drive CommentActivity for a work against the test server from ServerTestBase.
 * They check the loaded comments and their nested replies, posting with a blank-text refusal,
 * confirmed deletes, the intents that edit and reply taps start, reloads on resume and on
 * pull-to-refresh, the notice fallback when no caller is passed, and the not-found and offline
 * errors. Each test checks the views and also the server's store and call counts, so a step is
 * proven to have reached the server.
 */
package com.misato;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.misato.ui.CommentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** CommentActivity on a work, with its server calls. */
public class WorkCommentsTest extends ServerTestBase {

    /**
     * Returns the controller rather than the activity so a test can later pause and resume the
     * same instance; the extras name PreviousWorkFragment as caller and pass the teacher id as the
     * string "3".
     */
    private static ActivityController<CommentActivity> open(int workId) {
        return Robolectric.buildActivity(CommentActivity.class, intent(CommentActivity.class, "CALL_FROM",
                "PreviousWorkFragment", "WORK_ID", workId, "TEACHER_ID", "3", "is_admin", false)).setup();
    }

    private static View comment(CommentActivity a, int position) {
        return row(a.findViewById(R.id.recyclerView), position);
    }

    /**
     * Replies are plain child views of layoutReplies inside a comment row, not recycler rows, so
     * tests index them with getChildAt.
     */
    private static ViewGroup replies(CommentActivity a, int position) {
        return comment(a, position).findViewById(R.id.layoutReplies);
    }

    /**
     * The click must come before next, which returns the intent this tap started.
     */
    private static Intent tap(CommentActivity a, View view) {
        view.performClick();
        return next(a);
    }

    /**
     * Writes straight to the store, bypassing the activity, so a second reply under comment 1 only
     * appears once the screen reloads.
     */
    private void addReply() {
        server().store().add("Replies", JsonParser.parseString("{\"SubId\":2,\"CommentId\":1,\"Text\":\"Chapters 4 and 5.\","
                + "\"Date\":\"01/02/2026 10:00:00\",\"Name\":\"Ritu Sharma\",\"PhotoPath\":\"t3.jpg\"}").getAsJsonObject());
    }

    @Test
    public void listsTheCommentsWithRepliesAndPostsOne() throws Exception {
        CommentActivity a = open(2).get();
        // Loading is asynchronous; the rows are read only after both comments are bound.
        awaitRows(a, R.id.recyclerView, 2);
        assertEquals("Is the test open book?", text(comment(a, 0), R.id.txtComment));
        // Only the suffix is compared: two spaces and a 12-hour time.
        assertTrue(text(comment(a, 0), R.id.txtDate).endsWith("  06:00PM"));
        assertEquals("No, it is a closed book test.", text(replies(a, 0).getChildAt(0), R.id.txtComment));
        assertEquals("My child was absent that day.", text(comment(a, 1), R.id.txtComment));

        ((EditText) a.findViewById(R.id.edt_add_comment)).setText("   ");
        click(a, R.id.imgAddComment);
        assertEquals("Please enter the comment.", toast());
        // A zero count shows the whitespace-only text is refused before any request is made.
        assertEquals(0, server().count("postComment"));
        ((EditText) a.findViewById(R.id.edt_add_comment)).setText("Which chapters are in the test?");
        click(a, R.id.imgAddComment);
        // The posted comment is appended as the third row and the input field is cleared.
        awaitRows(a, R.id.recyclerView, 3);
        assertEquals("Which chapters are in the test?", text(comment(a, 2), R.id.txtComment));
        assertEquals("", text(a, R.id.edt_add_comment));
    }

    @Test
    public void deletesAReplyAndACommentAfterConfirming() throws Exception {
        CommentActivity a = open(2).get();
        awaitRows(a, R.id.recyclerView, 2);
        replies(a, 0).getChildAt(0).findViewById(R.id.textDeleteCommentRep).performClick();
        confirm();
        // The reply is removed from the open row without waiting for a full list reload.
        idleUntil("reply deleted", () -> replies(a, 0).getChildCount() == 0);
        comment(a, 1).findViewById(R.id.textDeleteComment).performClick();
        confirm();
        awaitRows(a, R.id.recyclerView, 1);
        assertNull(server().store().find("Comments", "CommentId", 2));
        // The table ends empty, so the earlier reply delete reached the store too.
        assertEquals(0, server().store().rows("Replies").size());
    }

    @Test
    public void editAndReplyOpenTheReplyScreenAndTheListReloads() throws Exception {
        ActivityController<CommentActivity> controller = open(2);
        CommentActivity a = controller.get();
        awaitRows(a, R.id.recyclerView, 2);
        Intent edit = tap(a, comment(a, 0).findViewById(R.id.textUpdateComment));
        assertEquals(".ui.ReplyCommentActivity", edit.getComponent().getShortClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertFalse(edit.getBooleanExtra(EXTRA + "comment_from", true));
        assertEquals("1", edit.getStringExtra(EXTRA + "ID"));
        assertEquals("work", edit.getStringExtra(EXTRA + "CALL_FROM"));
        Intent reply = tap(a, comment(a, 0).findViewById(R.id.textReplyComment));
        assertTrue(reply.getBooleanExtra(EXTRA + "comment_from", false));
        Intent editReply = tap(a, replies(a, 0).getChildAt(0).findViewById(R.id.textEditCommentRep));
        assertTrue(editReply.getBooleanExtra(EXTRA + "is_subcomment", false));

        addReply();
        // Pausing and resuming triggers the load that onResume runs, which picks up the reply
        // added to the store.
        controller.pause().resume();
        idleUntil("reload on resume", () -> replies(a, 0).getChildCount() == 2);
        // After the reply is removed from the store, only a pull-to-refresh reload brings the
        // count back to 1.
        server().store().remove("Replies", r -> r.get("SubId").getAsInt() == 2);
        pull(a.findViewById(R.id.swipe_layout));
        idleUntil("pull to refresh", () -> replies(a, 0).getChildCount() == 1);
    }

    @Test
    public void withoutACallerTheCommentsAreOnANotice() throws Exception {
        // With no CALL_FROM extra the request asks for comments on a notice, so notice 1's comment
        // is listed.
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent(CommentActivity.class, "WORK_ID", 1))
                .setup().get();
        awaitRows(a, R.id.recyclerView, 1);
        assertEquals("notice", server().lastBody("getComments").get("CommentOn").getAsString());
        assertEquals("Rehearsals start on Monday.", text(comment(a, 0), R.id.txtComment));
    }

    @Test
    public void errorsNotFoundAndOffline() throws Exception {
        open(99);
        // onCreate and onResume each load: wait for both refusals
        idleUntil("refusal", () -> ShadowToast.shownToastCount() == 2 && "Work not found.".equals(toast()));
        // Once offline, a new screen makes no request: the count stays at the two calls from the
        // refused open, and the list stays empty.
        offline();
        CommentActivity a = open(2).get();
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(2, server().count("getComments"));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
