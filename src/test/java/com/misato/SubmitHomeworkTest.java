/*
 * Tests the homework submission screen and the preview screen against the replacement server. Most
 * tests start through open, which sets the user type, launches the screen for a work id and waits
 * for its getWorkSubmits request. Students add images, a pdf and one audio answer through pickers.
 * Each picker start is taken with picker and answered with receiveResult carrying the data its
 * picker returns. Submitting uploads the files and then the submission, and the tests check the
 * server's counts and stored Submissions rows. Other tests cover teacher remarks, admin deletion,
 * opening submitted files and failure replies.
 */
package com.misato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misato.model.AudioRecordHolder;
import com.misato.ui.AudioRecorderActivity;
import com.misato.ui.ImageSlideActivtiy;
import com.misato.ui.PreviewActivity;
import com.misato.ui.SubmitHomeworkActivity;
import com.misato.utils.AppUtils;
import com.misato.utils.PrefUtils;
import droidninja.filepicker.FilePickerActivity;
import droidninja.filepicker.FilePickerConst;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SubmitHomeworkActivity and PreviewActivity against the replacement server. */
public class SubmitHomeworkTest extends ServerTestBase {
    /**
     * The student id extra is added only when one is given, and its key carries the EXTRA prefix.
     * The getWorkSubmits count is read before launching so the wait ends on this screen's own
     * first load, not an earlier one.
     */
    private SubmitHomeworkActivity open(int userType, int workId, Integer studentId, boolean submitted) throws Exception {
        setPref("UserType", userType);
        Intent intent = intent(SubmitHomeworkActivity.class, "WORK_ID", workId, "is_work_submitted", submitted);
        if (studentId != null) {
            intent.putExtra(EXTRA + "STUDENT_ID", studentId);
        }
        int before = server().count("getWorkSubmits");
        SubmitHomeworkActivity activity = launch(SubmitHomeworkActivity.class, intent);
        waitFor("getWorkSubmits", before + 1);
        return activity;
    }

    /** Checks the question of the confirm dialog shown last, then answers it with its positive button. */
    private static void confirm(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
    }

    /**
     * Each call takes the next activity started for a result. Calls must therefore match the
     * screen's starts one for one, or a later check reads the wrong intent.
     */
    private static IntentForResult picker(Activity activity, Class<?> screen, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * The grid is laid out before use so that its rows and item count can be read.
     */
    private static RecyclerView grid(Activity activity) {
        return laidOut(activity.findViewById(R.id.recylerView));
    }

    /**
     * Builds the album picker's result: an "images" list of Image objects holding absolute paths.
     */
    private static Intent images(File... files) {
        ArrayList<Image> list = new ArrayList<>();
        for (File f : files) {
            list.add(new Image(f.getAbsolutePath()));
        }
        return new Intent().putParcelableArrayListExtra("images", list);
    }

    /**
     * Builds the file picker's result: a list of file Uris under KEY_SELECTED_DOCS.
     */
    private static Intent docs(File pdf) {
        return new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS,
                new ArrayList<>(Arrays.asList(Uri.fromFile(pdf))));
    }

    /** Records through AudioRecorderActivity (the shadow recorder writes nothing, so bytes are put in the file). */
    private Intent record(IntentForResult started, String bytes) throws Exception {
        // Granting RECORD_AUDIO lets the recorder start without asking. The two taps start and
        // then stop it, which sets RESULT_OK and finishes the recorder.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorderActivity recorder = launch(AudioRecorderActivity.class, started.intent);
        click(recorder, R.id.btnRecord);
        click(recorder, R.id.btnRecord);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());
        // Known bytes go into the file held by AudioRecordHolder. The submit test later finds this
        // file's name and content on the server.
        Files.write(AudioRecordHolder.getInstance().getFile().toPath(), bytes.getBytes("US-ASCII"));
        return new Intent();
    }

    /**
     * Scans the stored Submissions rows for the work and student pair, returning null when none
     * matches.
     */
    private JsonObject submission(int work, int student) {
        for (JsonObject row : server().store().rows("Submissions")) {
            if (row.get("WorkId").getAsInt() == work && row.get("StudentId").getAsInt() == student) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void opensWithStoredSubmissionsAndRemarks() throws Exception {
        // UserType 3 opens the submitted work 1 of student 101. That work has one stored file and
        // remarks, so the remarks show with "Edit Remarks" and the add-files area is hidden.
        SubmitHomeworkActivity activity = open(3, 1, 101, true);

        RecyclerView grid = grid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        EditText remarks = activity.findViewById(R.id.edtRemarks);
        assertEquals("Good work, check question 7.", remarks.getText().toString());
        assertTrue(remarks.isShown());
        assertEquals("Edit Remarks", ((Button) activity.findViewById(R.id.btnAddRemarks)).getText().toString());
        assertFalse(activity.findViewById(R.id.layoutAddImages).isShown());
        assertEquals(101, server().lastBody("getWorkSubmits").get("StudentId").getAsInt());
    }

    @Test
    public void studentPicksFilesAndSubmits() throws Exception {
        setPref("StudentId", "101");
        SubmitHomeworkActivity activity = open(2, 5, null, false);
        assertTrue(activity.findViewById(R.id.layoutAddImages).isShown());
        LinearLayout strip = activity.findViewById(R.id.llImage);
        // "big.jpg" is 600 KB and "small.jpg" is empty. The big file's size is checked again on
        // the server after submitting.
        File big = file("big.jpg", 600 * 1024);
        File small = file("small.jpg", 0);

        click(activity, R.id.btnAdd);
        IntentForResult album = picker(activity, AlbumSelectActivity.class, 222);
        // With nothing chosen yet, the album picker is allowed the full limit of 10.
        assertEquals(10, album.intent.getIntExtra("limit", 0));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, images(big, small));
        assertEquals(2, strip.getChildCount());

        // a pdf over 15 MB is refused; a second pdf replaces the first after asking
        click(activity, R.id.btnAddPdf);
        IntentForResult pdfPicker = picker(activity, FilePickerActivity.class, FilePickerConst.REQUEST_CODE_DOC);
        // 15,000,001 bytes is just over the 15 MB limit, so the pdf is refused with a dialog and
        // the strip keeps its two image tiles.
        shadowOf(activity).receiveResult(pdfPicker.intent, Activity.RESULT_OK, docs(file("huge.pdf", 15000001)));
        assertEquals("You can only choose pdf upto 15Mb.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, strip.getChildCount());
        File pdf = file("answer.pdf", 0);
        click(activity, R.id.btnAddPdf);
        pdfPicker = picker(activity, FilePickerActivity.class, FilePickerConst.REQUEST_CODE_DOC);
        shadowOf(activity).receiveResult(pdfPicker.intent, Activity.RESULT_OK, docs(pdf));
        click(activity, R.id.btnAddPdf);
        confirm("You have already selected an file. Are you sure you want to replace this file with new file ?");
        // The strip holds images at 0 and 1 and the first pdf at 2. Replacing the pdf hides tile 2
        // instead of removing it, so the new pdf lands at 3 and the indexes below stay stable.
        assertEquals(View.GONE, strip.getChildAt(2).getVisibility());
        shadowOf(activity).receiveResult(picker(activity, FilePickerActivity.class, FilePickerConst.REQUEST_CODE_DOC).intent,
                Activity.RESULT_OK, docs(pdf));

        // one audio answer; recording again replaces it after asking
        click(activity, R.id.imgRecordVoice);
        IntentForResult rec = picker(activity, AudioRecorderActivity.class, 103);
        assertEquals("Homework", rec.intent.getStringExtra(EXTRA + "CALL_FROM"));
        shadowOf(activity).receiveResult(rec.intent, Activity.RESULT_OK, record(rec, "first take"));
        click(activity, R.id.imgRecordVoice);
        confirm("You have already created an audio message. Are you sure to replace that message with new message?");
        // The first recording went to tile 4. Replacing it hides that tile, and the second take
        // lands at 5.
        assertEquals(View.GONE, strip.getChildAt(4).getVisibility());
        rec = picker(activity, AudioRecorderActivity.class, 103);
        shadowOf(activity).receiveResult(rec.intent, Activity.RESULT_OK, record(rec, "second take"));

        // removing a pending image asks first
        click(strip.getChildAt(1).findViewById(R.id.btnCross));
        confirm("Are you sure to delete this image ?");
        assertEquals(View.GONE, strip.getChildAt(1).getVisibility());

        // 3 files kept: room for 7 more, then the limit of 10 is reached
        click(activity, R.id.btnAdd);
        IntentForResult more = picker(activity, AlbumSelectActivity.class, 222);
        assertEquals(7, more.intent.getIntExtra("limit", 0));
        shadowOf(activity).receiveResult(more.intent, Activity.RESULT_OK, images(small, small, small, small, small, small, small));
        click(activity, R.id.btnAdd);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shows(activity, "Maximum selection limit is 10 and you already reached the limit."));

        click(activity, R.id.btnSubmitHomework);
        confirm("Are you sure all the homework files has been attached ?");
        // The reloaded grid shows 10 items: 8 images (the big one and 7 small), the pdf and the
        // audio. All of them went up in one uploadFiles and one uploadAudio call.
        idleUntil("the reloaded grid", () -> grid(activity).getAdapter().getItemCount() == 10);

        assertEquals(1, server().count("uploadFiles"));
        assertEquals(1, server().count("uploadAudio"));
        assertEquals("Work submitted successfully", toast());
        JsonArray files = submission(5, 101).getAsJsonArray("Files");
        int images = 0;
        for (int i = 0; i < files.size(); i++) {
            JsonObject f = files.get(i).getAsJsonObject();
            String name = f.get("FileName").getAsString();
            assertNotNull(name, server().store().file(name));
            if (f.get("FileType").getAsString().equals("image")) {
                images++;
            } else if (f.get("FileType").getAsString().equals("pdf")) {
                assertEquals(pdf.length(), server().store().file(name).length());
            } else {
                assertEquals("m4a", f.get("FileType").getAsString());
                assertEquals(AudioRecordHolder.getInstance().getFile().getName(), name);
                // The audio on the server holds the second take, so the replaced recording was not
                // sent.
                assertEquals("second take", new String(Files.readAllBytes(server().store().file(name).toPath()), "US-ASCII"));
            }
        }
        assertEquals(8, images);
        // The first stored file is the big image, and its full size reached the server.
        assertEquals(600 * 1024, server().store().file(files.get(0).getAsJsonObject().get("FileName").getAsString()).length());
        assertFalse(activity.findViewById(R.id.layoutAddImages).isShown());
    }

    @Test
    public void aRefusedSubmitSendsItsFilesOnceWhenTriedAgain() throws Exception {
        setPref("StudentId", "101");
        SubmitHomeworkActivity activity = open(2, 5, null, false);
        click(activity, R.id.btnAdd);
        IntentForResult album = picker(activity, AlbumSelectActivity.class, 222);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, images(file("small.jpg", 0)));
        // The current DbCon is saved so it can be restored after the refusal.
        String dbCon = PrefUtils.getDbCon(app());
        setPref("DbCon", "OTHER_SCHOOL");
        click(activity, R.id.btnSubmitHomework);
        confirm("Are you sure all the homework files has been attached ?");
        // Waits for the refusal toast and for the progress dialog to be gone before trying again.
        idleUntil("the refusal", () -> REFUSED.equals(toast()) && !dialogShows());

        setPref("DbCon", dbCon);
        click(activity, R.id.btnSubmitHomework);
        confirm("Are you sure all the homework files has been attached ?");
        idleUntil("the submission", () -> submission(5, 101) != null);
        // Two uploadFiles calls were made across the two tries, yet the stored submission lists
        // the single image once.
        assertEquals(2, server().count("uploadFiles"));
        assertEquals(1, submission(5, 101).getAsJsonArray("Files").size());
    }

    @Test
    public void aRefusedAudioUploadSaysSoAndClosesTheDialog() throws Exception {
        setPref("StudentId", "101");
        SubmitHomeworkActivity activity = open(2, 5, null, false);
        click(activity, R.id.imgRecordVoice);
        IntentForResult rec = picker(activity, AudioRecorderActivity.class, 103);
        shadowOf(activity).receiveResult(rec.intent, Activity.RESULT_OK, record(rec, "take"));

        // the upload address is refused
        replying(404, "{}");
        click(activity, R.id.btnSubmitHomework);
        confirm("Are you sure all the homework files has been attached ?");
        idleUntil("the refused address", () -> toast() != null && !dialogShows());
        assertEquals("Not Found", toast());

        // the address comes, the upload there is refused
        replying("{\"Message\": \"" + baseUrl() + "uploadAudio/OTHER/take.m4a\"}");
        ShadowToast.reset();
        click(activity, R.id.btnSubmitHomework);
        confirm("Are you sure all the homework files has been attached ?");
        idleUntil("the refused upload", () -> toast() != null && !dialogShows());
        assertEquals("Not Found", toast());
        assertEquals(0, server().count("submitWork"));
    }

    @Test
    public void submitWithNothingChosenSendsNothing() throws Exception {
        SubmitHomeworkActivity activity = open(2, 5, null, false);
        click(activity, R.id.btnSubmitHomework);
        // With no image or pdf chosen, submitting only shows a message and sends nothing.
        assertTrue(shows(activity, "Please select atleast one image or pdf."));
        assertEquals(0, server().count("uploadFiles"));
        assertEquals(0, server().count("submitWork"));
    }

    @Test
    public void teacherAddsThenEditsRemarks() throws Exception {
        // Work 3 has no remarks yet, so the add button shows. After a save it reads "Edit
        // Remarks", one tap turns it into "Update Remarks", and the next tap saves the edited
        // text.
        SubmitHomeworkActivity activity = open(3, 3, 101, true);
        EditText remarks = activity.findViewById(R.id.edtRemarks);
        Button button = activity.findViewById(R.id.btnAddRemarks);
        assertTrue(button.isShown());

        remarks.setText("Neat essay.");
        click(button);
        idleUntil("remarks stored and shown", () -> button.getText().toString().equals("Edit Remarks"));
        assertEquals("Neat essay.", submission(3, 101).get("Remarks").getAsString());
        assertEquals("Remarks submitted successfully", toast());

        click(button);
        assertEquals("Update Remarks", button.getText().toString());
        remarks.setText("Neat essay, add a title.");
        click(button);
        idleUntil("edited remarks shown", () -> button.getText().toString().equals("Edit Remarks"));
        assertEquals("Neat essay, add a title.", submission(3, 101).get("Remarks").getAsString());
        assertEquals("Neat essay, add a title.", remarks.getText().toString());
        assertEquals("Edit Remarks", button.getText().toString());
    }

    @Test
    public void emptyRemarksAreRefused() throws Exception {
        SubmitHomeworkActivity activity = open(3, 3, 101, true);
        // Empty remarks are refused on the device with a toast, before any request.
        click(activity, R.id.btnAddRemarks);
        assertEquals("Please input remarks firstly.", toast());
        assertEquals(0, server().count("submitRemarks"));
    }

    @Test
    public void adminDeletesTheSubmission() throws Exception {
        SubmitHomeworkActivity activity = open(1, 1, 101, true);
        // UserType 1 gets a menu item with id 1 that deletes the submission. clickMenuItem returns
        // true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        confirm("Are you sure you want to delete homework for this student ?");
        idleUntil("the submission deleted", () -> submission(1, 101) == null);
        // Deleting the submission also removes its file, sub1.jpg, from the server's store.
        assertNull(server().store().file("sub1.jpg"));
        // the reply, then the snackbar's time, then the screen closes
        idleUntil("the screen closed", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void submittedTilesOpenSlideshowPdfAndAudio() throws Exception {
        // Appends a pdf, an audio file and a second image to the stored submission. The grid then
        // shows sub1.jpg, sub3.pdf, ans2.m4a and w1.jpg at rows 0 to 3.
        JsonArray files = submission(1, 101).getAsJsonArray("Files");
        for (String[] f : new String[][]{{"sub3.pdf", "pdf"}, {"ans2.m4a", "m4a"}, {"w1.jpg", "image"}}) {
            files.add(JsonParser.parseString("{\"FileName\":\"" + f[0] + "\",\"FileType\":\"" + f[1] + "\"}"));
        }
        viewerFor("application/pdf");
        SubmitHomeworkActivity activity = open(3, 1, 101, true);
        RecyclerView grid = grid(activity);
        String base = baseUrl() + "WorkSubmitImages/MST/";

        // Tapping w1.jpg at grid row 3 opens the slideshow with only the two images. Its position
        // is 1, its index among the images, not its grid index.
        click(row(grid, 3));
        Intent slide = next(activity);
        assertEquals(ImageSlideActivtiy.class.getName(), slide.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "sub1.jpg", base + "w1.jpg"), slide.getStringArrayListExtra(EXTRA + "IMAGES"));
        assertEquals(1, slide.getIntExtra(AppUtils.POSITION, -1));
        ViewPager pager = launch(ImageSlideActivtiy.class, slide).findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The pdf is downloaded to MisaTo/sub3.pdf on external storage and then opened through the
        // app's content provider. The cached file is absent beforehand, and afterwards its length
        // matches the server copy.
        File cached = new File(Environment.getExternalStorageDirectory(), "MisaTo/sub3.pdf");
        assertFalse(cached.exists());
        click(row(grid, 1));
        // One-element arrays let the lambdas store the started intent, since the variables they
        // capture must be effectively final.
        Intent[] pdf = new Intent[1];
        idleUntil("the pdf viewer", () -> (pdf[0] = next(activity)) != null);
        assertEquals(Intent.ACTION_VIEW, pdf[0].getAction());
        assertEquals("application/pdf", pdf[0].getType());
        assertEquals("content://com.misato.provider/misato/sub3.pdf", pdf[0].getData().toString());
        assertEquals(server().store().file("sub3.pdf").length(), cached.length());

        click(row(grid, 2));
        Intent[] audio = new Intent[1];
        idleUntil("the audio app", () -> (audio[0] = next(activity)) != null);
        assertEquals("audio/*", audio[0].getType());
        assertEquals(base + "ans2.m4a", audio[0].getData().toString());
        assertEquals("ans2.m4a", server().lastBody("getAudioUrl").get("FileName").getAsString());
    }

    @Test
    public void previewShowsTheUnsavedWork() throws Exception {
        File photo = file("photo.jpg", 0);
        // The description's HTML tags are stripped for display, and the two image Uris become two
        // attachment views.
        Intent intent = intent(PreviewActivity.class, "CALL_FROM", "Work", "TYPE", "Work", "DATE", "Jan 10, 2027",
                "FROM_DATE", "Jan 05, 2027", "DESCRIPTION", "Draw <b>three</b> leaves.")
                .putExtra(AppUtils.EXTRA_TITLE, "Leaf study")
                .putParcelableArrayListExtra(EXTRA + "IMAGES", new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(photo))));
        PreviewActivity preview = launch(PreviewActivity.class, intent);
        assertEquals("Leaf study", text(preview, R.id.txtTitleDetail));
        assertEquals("Jan 10, 2027", text(preview, R.id.txtTime));
        assertEquals("Jan 05, 2027", text(preview, R.id.txtFromDate));
        assertEquals("Draw three leaves.", text(preview, R.id.txtContent));
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.linearImage)).getChildCount());

        File pdf = file("plan.pdf", 0);
        // With FILE_EXTENSION set, the preview shows only the pdf instead of the images. Tapping
        // it opens the pdf through a provider URI under external/Pictures.
        preview = launch(PreviewActivity.class, intent.putExtra(AppUtils.FILE_EXTENSION, pdf.getAbsolutePath()));
        LinearLayout attachments = preview.findViewById(R.id.linearImage);
        assertEquals(1, attachments.getChildCount());
        click(attachments.getChildAt(0).findViewById(R.id.imageviewMain));
        Intent viewer = next(preview);
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.misato.provider/external/Pictures/plan.pdf", viewer.getData().toString());
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        offline();
        setPref("UserType", 3);
        // Launched directly because open would wait for a getWorkSubmits request that is never
        // sent while offline.
        SubmitHomeworkActivity activity = launch(SubmitHomeworkActivity.class,
                intent(SubmitHomeworkActivity.class, "WORK_ID", 1, "STUDENT_ID", 101));
        idle();
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(0, server().count("getWorkSubmits"));
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void nonSuccessStatusShowsItsMessage() throws Exception {
        // Work 99 is unknown to the server, and the status message of its reply is shown as a
        // toast.
        open(3, 99, 101, true);
        assertEquals("Work not found.", toast());
    }
}
