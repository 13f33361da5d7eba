/*
 * Tests ViewDetailsActivity for a work, opened by id, in approval-list mode, or with the intent a
 * teacher's list really starts. They check the shown fields, the seen mark and submission button
 * for a student, update, approve and reject, enabling comments and deleting through the menu,
 * copy, link, video, attachment and solution actions, and the refused and offline cases. fromList
 * runs HomeworkTabActivity and taps its first row, so the details screen gets the same extras the
 * app passes. Outcomes are read back from live store rows through stored and from server call
 * counts.
 */
package com.misato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.misato.ui.HomeworkTabActivity;
import com.misato.ui.ViewDetailsActivity;
import com.misato.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** ViewDetailsActivity for a work, by id or from the teacher's list, with its server calls. */
public class WorkDetailsTest extends WorkTestBase {

    /** The intent the first row of a teacher class's list starts. */
    private static Intent fromList(int teacherClassId) throws Exception {
        // The list loads asynchronously, so the first row is tapped only after the adapter has
        // items; the started intent is returned unlaunched so a caller can add extras first.
        HomeworkTabActivity a = hostList(teacherClassId);
        RecyclerView rv = a.findViewById(R.id.recyclerPreviousWork);
        idleUntil("list", () -> rv.getAdapter().getItemCount() > 0);
        row(rv, 0).performClick();
        return next(a);
    }

    private static ViewDetailsActivity open(Intent intent) {
        return launch(ViewDetailsActivity.class, intent);
    }

    private static ViewDetailsActivity byId(int id) {
        // By-id mode passes the key "ID" with CALL_FROM "Work".
        return open(intent(ViewDetailsActivity.class, "ID", id, "CALL_FROM", "Work"));
    }

    private static Intent approvalList(int workId) {
        // Approval mode uses the key "WORK_ID"; here btnSave approves and btnCancel rejects, as
        // the decision test shows.
        return intent(ViewDetailsActivity.class, "WORK_ID", workId, "CALL_FROM", "ApprovalList");
    }

    /** Taps attachment i (its thumbnail has the attachment's index as id). */
    private static void tapAttachment(ViewDetailsActivity a, int i) {
        ((ViewGroup) a.findViewById(R.id.mLinearImage)).getChildAt(i).findViewById(i).performClick();
        // Lets the tap's queued work run before the caller reads the started intent.
        idle();
    }

    private static String target(Intent started) {
        // The short name is relative to the app package, for example ".ui.CommentActivity".
        return started.getComponent().getShortClassName();
    }

    @Test
    public void openedByIdForAStudentMarksItSeenAndOffersTheSubmission() throws Exception {
        // The preference is set before the screen opens; this test treats UserType 2 as a student.
        setPref("UserType", 2);
        ViewDetailsActivity a = byId(3);
        // The title changes to "Work detail" once the work has loaded, so the field checks wait
        // for it.
        idleUntil("work", () -> "Work detail".equals(title(a)));
        assertEquals("Essay: my school", text(a, R.id.txtdetailTitle));
        assertEquals("Arun Mehta", text(a, R.id.txtTeacher));
        assertEquals(label(day(1)), text(a, R.id.txtTime));
        assertEquals("Click here to download solution", text(a, R.id.mTxtDownloadSolution));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.mLinearImage)).getChildCount());
        // The seen mark is sent asynchronously, so the test waits for the store to reach two
        // WorkSeens rows.
        idleUntil("seen mark", () -> server().store().rows("WorkSeens").size() == 2);

        // The trailing space is part of the button text and must match exactly.
        assertEquals("View Submitted Homework ", text(a, R.id.btnSubmitHomework));
        click(a, R.id.btnSubmitHomework);
        Intent submit = next(a);
        assertEquals(".ui.SubmitHomeworkActivity", target(submit));
        assertEquals(3, submit.getIntExtra(EXTRA + "WORK_ID", 0));
        assertTrue(submit.getBooleanExtra(EXTRA + "is_work_submitted", false));
    }

    @Test
    public void updateApproveAndRejectChangeTheWork() throws Exception {
        // Teacher class 16's first row is WorkId 4, the row the update is checked on.
        ViewDetailsActivity a = open(fromList(16));
        assertEquals("Kavita Rao", text(a, R.id.txtTeacher));
        assertEquals("Make a model of a plant cell.", text(a, R.id.edtContent));
        ((EditText) a.findViewById(R.id.edtContent)).setText("Make a labelled model of a plant cell.");
        click(a, R.id.btnSave);
        // A successful save finishes the screen with RESULT_OK, so the list can reload.
        idleUntil("update", () -> a.isFinishing());
        assertEquals("Make a labelled model of a plant cell.", stored("Works", "WorkId", 4).get("Description").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // One pass per work: work 4 is approved and ends with status 1, work 6 is rejected and
        // ends with status 2.
        for (int work : new int[]{4, 6}) {
            ViewDetailsActivity b = open(approvalList(work));
            click(b, work == 4 ? R.id.btnSave : R.id.btnCancel);
            idleUntil("decision", () -> b.isFinishing());
        }
        assertEquals(1, stored("Works", "WorkId", 4).get("ApprovalStatus").getAsInt());
        assertEquals(2, stored("Works", "WorkId", 6).get("ApprovalStatus").getAsInt());
    }

    @Test
    public void commentsAreEnabledThenOpenedAndTheWorkIsDeleted() throws Exception {
        ViewDetailsActivity a = open(fromList(12));
        // Menu item 2 first asks to enable comments; once enabled, the same item opens
        // CommentActivity for the work instead.
        assertTrue(menuItem(a, 2).isVisible());
        shadowOf(a).clickMenuItem(2);
        confirm();
        idleUntil("enable", () -> "Comment enable for this homework successfully.".equals(toast()));
        assertTrue(stored("Works", "WorkId", 6).get("IsCommentEnabled").getAsBoolean());
        shadowOf(a).clickMenuItem(2);
        Intent comments = next(a);
        assertEquals(".ui.CommentActivity", target(comments));
        assertEquals(6, comments.getIntExtra(EXTRA + "WORK_ID", 0));

        // Menu item 1 deletes after confirmation, removes the store row and finishes with
        // RESULT_OK.
        shadowOf(a).clickMenuItem(1);
        confirm();
        idleUntil("delete", () -> a.isFinishing());
        assertNull(stored("Works", "WorkId", 6));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void copyLinksSolutionAndAttachmentsOpenTheirTargets() throws Exception {
        // Robolectric's MimeTypeMap starts empty, so pdf is mapped here so the viewer intent can
        // carry application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        viewerFor("application/pdf");
        // The video id rides on the list's intent and comes back as con_is_video_id when the video
        // icon is tapped.
        ViewDetailsActivity a = open(fromList(14).putExtra(AppUtils.videoId, "grammar-video"));
        click(a, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Write an essay of 200 words about your school.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(a, R.id.imgStudyLink);
        assertEquals("https://example.org/grammar", next(a).getDataString());
        click(a, R.id.imgYouTube);
        assertEquals("grammar-video", next(a).getStringExtra("con_is_video_id"));
        // Tapping attachment 1 opens the slide screen at position 1 with the image URLs in IMAGES.
        tapAttachment(a, 1);
        Intent slides = next(a);
        assertEquals(".ui.ImageSlideActivtiy", target(slides));
        assertEquals(1, slides.getIntExtra(AppUtils.POSITION, -1));
        assertTrue(slides.getStringArrayListExtra(EXTRA + "IMAGES").get(1).endsWith("/WorkImages/MST/w3b.png"));

        // The first tap downloads, relabels the text and opens a pdf viewer; the second opens the
        // saved file, so UploadedPdf is requested only once over both taps.
        click(a, R.id.textDownload);
        idleUntil("solution", () -> "File Downloaded".equals(toast()));
        assertEquals("Click here to view solution", text(a, R.id.mTxtDownloadSolution));
        assertEquals("application/pdf", next(a).getType());
        click(a, R.id.textDownload);
        assertTrue(next(a).getDataString().endsWith("/sol3.pdf"));
        assertEquals(1, server().count("UploadedPdf"));

        // stored returns the live row, so adding an m4a attachment here changes what work 2 serves
        // when opened.
        stored("Works", "WorkId", 2).getAsJsonArray("Attachments")
                .add(JsonParser.parseString("{\"FileName\":\"ans2.m4a\",\"FileType\":\"m4a\"}"));
        ViewDetailsActivity b = byId(2);
        idleUntil("work", () -> ((ViewGroup) b.findViewById(R.id.mLinearImage)).getChildCount() == 2);
        tapAttachment(b, 0);
        // Opening an attachment is asynchronous, so the test waits for the started activity to
        // appear.
        idleUntil("pdf", () -> shadowOf(b).peekNextStartedActivity() != null);
        assertTrue(next(b).getDataString().endsWith("/work2.pdf"));
        tapAttachment(b, 1);
        idleUntil("audio url", () -> shadowOf(b).peekNextStartedActivity() != null);
        Intent audio = next(b);
        assertEquals("audio/*", audio.getType());
        assertTrue(audio.getDataString().endsWith("/ans2.m4a"));
    }

    @Test
    public void errorsNotFoundAndOffline() throws Exception {
        byId(99);
        idleUntil("details refused", () -> "Work not found.".equals(toast()));
        // Clears the earlier toast so the next wait cannot match the by-id refusal.
        ShadowToast.reset();
        ViewDetailsActivity a = open(approvalList(99));
        click(a, R.id.btnSave);
        idleUntil("approve refused", () -> "Work not found.".equals(toast()));
        // A refused approval keeps the screen open.
        assertFalse(a.isFinishing());

        offline();
        // Offline, the confirmed delete shows the no-network toast and never calls deleteWork.
        shadowOf(a).clickMenuItem(1);
        confirm();
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("deleteWork"));
    }
}
