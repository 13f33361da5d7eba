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
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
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
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SubmitHomeworkActivity and PreviewActivity against the replacement server (issue 4). */
public class SubmitHomeworkTest extends ServerTestBase {
    private static final String X = "MisaTo.intent.extra.";
    private final Context app = RuntimeEnvironment.getApplication();

    private SubmitHomeworkActivity open(int userType, int workId, Integer studentId, boolean submitted) throws Exception {
        setPref("UserType", userType);
        Intent intent = new Intent(app, SubmitHomeworkActivity.class).putExtra(X + "WORK_ID", workId)
                .putExtra(X + "is_work_submitted", submitted);
        if (studentId != null) {
            intent.putExtra(X + "STUDENT_ID", studentId);
        }
        int before = server().count("getWorkSubmits");
        SubmitHomeworkActivity activity = Robolectric.buildActivity(SubmitHomeworkActivity.class, intent).setup().get();
        idleUntil("getWorkSubmits", () -> server().count("getWorkSubmits") > before && !loading(activity));
        return activity;
    }

    /** The screen's loading dialog shows while a call runs. */
    private static boolean loading(Activity activity) {
        try {
            java.lang.reflect.Field f = SubmitHomeworkActivity.class.getDeclaredField("loadingDialog");
            f.setAccessible(true);
            return ((android.app.Dialog) f.get(activity)).isShowing();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static IntentForResult picker(Activity activity, Class<?> screen, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recylerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        return grid;
    }

    private static File file(String name, int bytes) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
            try (FileOutputStream out = new FileOutputStream(f, true)) {
                out.write(new byte[Math.max(0, bytes - (int) f.length())]);
            }
        } else {
            Files.write(f.toPath(), "%PDF-1.4 answer".getBytes("US-ASCII"));
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(Math.max(raf.length(), bytes));
            }
        }
        return f;
    }

    private static Intent images(File... files) {
        ArrayList<Image> list = new ArrayList<>();
        for (File f : files) {
            list.add(new Image(f.getAbsolutePath()));
        }
        return new Intent().putParcelableArrayListExtra("images", list);
    }

    private static Intent docs(File pdf) {
        return new Intent().putParcelableArrayListExtra("SELECTED_DOCS", new ArrayList<>(Arrays.asList(Uri.fromFile(pdf))));
    }

    /** Records through AudioRecorderActivity (the shadow recorder writes nothing, so bytes are put in the file). */
    private Intent record(IntentForResult started, String bytes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started.intent).setup().get();
        click(recorder.findViewById(R.id.btnRecord));
        click(recorder.findViewById(R.id.btnRecord));
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());
        Files.write(AudioRecordHolder.getInstance().getFile().toPath(), bytes.getBytes("US-ASCII"));
        return new Intent();
    }

    private static void viewerFor(String type) throws Exception {
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.View" + type.replaceAll("\\W", ""));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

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
        SubmitHomeworkActivity activity = open(3, 1, 101, true);

        RecyclerView grid = grid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertNotNull(grid.findViewHolderForAdapterPosition(0));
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
        File big = file("big.jpg", 600 * 1024);
        File small = file("small.jpg", 0);

        click(activity.findViewById(R.id.btnAdd));
        IntentForResult album = picker(activity, com.darsh.multipleimageselect.activities.AlbumSelectActivity.class, 222);
        assertEquals(10, album.intent.getIntExtra("limit", 0));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, images(big, small));
        assertEquals(2, strip.getChildCount());

        // a pdf over 15 MB is refused; a second pdf replaces the first after asking
        click(activity.findViewById(R.id.btnAddPdf));
        IntentForResult pdfPicker = picker(activity, droidninja.filepicker.FilePickerActivity.class, 234);
        shadowOf(activity).receiveResult(pdfPicker.intent, Activity.RESULT_OK, docs(file("huge.pdf", 15000001)));
        assertEquals("You can only choose pdf upto 15Mb.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, strip.getChildCount());
        File pdf = file("answer.pdf", 0);
        click(activity.findViewById(R.id.btnAddPdf));
        pdfPicker = picker(activity, droidninja.filepicker.FilePickerActivity.class, 234);
        shadowOf(activity).receiveResult(pdfPicker.intent, Activity.RESULT_OK, docs(pdf));
        click(activity.findViewById(R.id.btnAddPdf));
        confirm("You have already selected an file. Are you sure you want to replace this file with new file ?");
        assertEquals(View.GONE, strip.getChildAt(2).getVisibility());
        shadowOf(activity).receiveResult(picker(activity, droidninja.filepicker.FilePickerActivity.class, 234).intent,
                Activity.RESULT_OK, docs(pdf));

        // one audio answer; recording again replaces it after asking
        click(activity.findViewById(R.id.imgRecordVoice));
        IntentForResult rec = picker(activity, AudioRecorderActivity.class, 103);
        assertEquals("Homework", rec.intent.getStringExtra(X + "CALL_FROM"));
        shadowOf(activity).receiveResult(rec.intent, Activity.RESULT_OK, record(rec, "first take"));
        click(activity.findViewById(R.id.imgRecordVoice));
        confirm("You have already created an audio message. Are you sure to replace that message with new message?");
        assertEquals(View.GONE, strip.getChildAt(4).getVisibility());
        rec = picker(activity, AudioRecorderActivity.class, 103);
        shadowOf(activity).receiveResult(rec.intent, Activity.RESULT_OK, record(rec, "second take"));

        // removing a pending image asks first
        click(strip.getChildAt(1).findViewById(R.id.btnCross));
        confirm("Are you sure to delete this image ?");
        assertEquals(View.GONE, strip.getChildAt(1).getVisibility());

        // 3 files kept: room for 7 more, then the limit of 10 is reached
        click(activity.findViewById(R.id.btnAdd));
        IntentForResult more = picker(activity, com.darsh.multipleimageselect.activities.AlbumSelectActivity.class, 222);
        assertEquals(7, more.intent.getIntExtra("limit", 0));
        shadowOf(activity).receiveResult(more.intent, Activity.RESULT_OK, images(small, small, small, small, small, small, small));
        click(activity.findViewById(R.id.btnAdd));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shows(activity.getWindow().getDecorView(), "Maximum selection limit is 10 and you already reached the limit."));

        click(activity.findViewById(R.id.btnSubmitHomework));
        confirm("Are you sure all the homework files has been attached ?");
        idleUntil("the reloaded grid", () -> grid(activity).getAdapter().getItemCount() == 10 && !loading(activity));

        assertEquals(1, server().count("uploadFiles"));
        assertEquals(1, server().count("uploadAudio"));
        assertEquals("Work submitted successfully", ShadowToast.getTextOfLatestToast());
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
                assertEquals("second take", new String(Files.readAllBytes(server().store().file(name).toPath()), "US-ASCII"));
            }
        }
        assertEquals(8, images);
        assertEquals(600 * 1024, server().store().file(files.get(0).getAsJsonObject().get("FileName").getAsString()).length());
        assertFalse(activity.findViewById(R.id.layoutAddImages).isShown());
    }

    @Test
    public void submitWithNothingChosenSendsNothing() throws Exception {
        SubmitHomeworkActivity activity = open(2, 5, null, false);
        click(activity.findViewById(R.id.btnSubmitHomework));
        assertTrue(shows(activity.getWindow().getDecorView(), "Please select atleast one image or pdf."));
        assertEquals(0, server().count("uploadFiles"));
        assertEquals(0, server().count("submitWork"));
    }

    @Test
    public void teacherAddsThenEditsRemarks() throws Exception {
        SubmitHomeworkActivity activity = open(3, 3, 101, true);
        EditText remarks = activity.findViewById(R.id.edtRemarks);
        Button button = activity.findViewById(R.id.btnAddRemarks);
        assertTrue(button.isShown());

        remarks.setText("Neat essay.");
        click(button);
        idleUntil("remarks stored and shown", () -> button.getText().toString().equals("Edit Remarks"));
        assertEquals("Neat essay.", submission(3, 101).get("Remarks").getAsString());
        assertEquals("Remarks submitted successfully", ShadowToast.getTextOfLatestToast());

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
        click(activity.findViewById(R.id.btnAddRemarks));
        assertEquals("Please input remarks firstly.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("submitRemarks"));
    }

    @Test
    public void adminDeletesTheSubmission() throws Exception {
        SubmitHomeworkActivity activity = open(1, 1, 101, true);
        assertTrue(shadowOf(activity).clickMenuItem(1));
        confirm("Are you sure you want to delete homework for this student ?");
        idleUntil("the submission deleted", () -> submission(1, 101) == null);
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
        JsonArray files = submission(1, 101).getAsJsonArray("Files");
        for (String[] f : new String[][]{{"sub3.pdf", "pdf"}, {"ans2.m4a", "m4a"}, {"w1.jpg", "image"}}) {
            files.add(JsonParser.parseString("{\"FileName\":\"" + f[0] + "\",\"FileType\":\"" + f[1] + "\"}"));
        }
        viewerFor("application/pdf");
        SubmitHomeworkActivity activity = open(3, 1, 101, true);
        RecyclerView grid = grid(activity);
        String base = "http://127.0.0.1:" + Uri.parse(app.getSharedPreferences("MisaToPrefs", 0)
                .getString("BaseUrl", "")).getPort() + "/WorkSubmitImages/MST/";

        click(grid.findViewHolderForAdapterPosition(3).itemView);
        Intent slide = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideActivtiy.class.getName(), slide.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "sub1.jpg", base + "w1.jpg"), slide.getStringArrayListExtra(X + "IMAGES"));
        assertEquals(1, slide.getIntExtra(AppUtils.POSITION, -1));
        ViewPager pager = Robolectric.buildActivity(ImageSlideActivtiy.class, slide).setup().get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        File cached = new File(Environment.getExternalStorageDirectory(), "MisaTo/sub3.pdf");
        assertFalse(cached.exists());
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        Intent[] pdf = new Intent[1];
        idleUntil("the pdf viewer", () -> (pdf[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, pdf[0].getAction());
        assertEquals("application/pdf", pdf[0].getType());
        assertEquals("content://com.misato.provider/misato/sub3.pdf", pdf[0].getData().toString());
        assertEquals(server().store().file("sub3.pdf").length(), cached.length());

        click(grid.findViewHolderForAdapterPosition(2).itemView);
        Intent[] audio = new Intent[1];
        idleUntil("the audio app", () -> (audio[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("audio/*", audio[0].getType());
        assertEquals(base + "ans2.m4a", audio[0].getData().toString());
        assertEquals("ans2.m4a", server().lastBody("getAudioUrl").get("FileName").getAsString());
    }

    @Test
    public void previewShowsTheUnsavedWork() throws Exception {
        File photo = file("photo.jpg", 0);
        Intent intent = new Intent(app, PreviewActivity.class).putExtra(X + "CALL_FROM", "Work")
                .putExtra(X + "TYPE", "Work").putExtra(AppUtils.EXTRA_TITLE, "Leaf study")
                .putExtra(X + "DATE", "Jan 10, 2027").putExtra(X + "FROM_DATE", "Jan 05, 2027")
                .putExtra(X + "DESCRIPTION", "Draw <b>three</b> leaves.")
                .putParcelableArrayListExtra(X + "IMAGES", new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(photo))));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals("Leaf study", ((TextView) preview.findViewById(R.id.txtTitleDetail)).getText().toString());
        assertEquals("Jan 10, 2027", ((TextView) preview.findViewById(R.id.txtTime)).getText().toString());
        assertEquals("Jan 05, 2027", ((TextView) preview.findViewById(R.id.txtFromDate)).getText().toString());
        assertEquals("Draw three leaves.", ((TextView) preview.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.linearImage)).getChildCount());

        File pdf = file("plan.pdf", 0);
        preview = Robolectric.buildActivity(PreviewActivity.class, intent.putExtra(AppUtils.FILE_EXTENSION, pdf.getAbsolutePath()))
                .setup().get();
        LinearLayout attachments = preview.findViewById(R.id.linearImage);
        assertEquals(1, attachments.getChildCount());
        click(attachments.getChildAt(0).findViewById(R.id.imageviewMain));
        Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.misato.provider/external/Pictures/plan.pdf", viewer.getData().toString());
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        offline();
        setPref("UserType", 3);
        Intent intent = new Intent(app, SubmitHomeworkActivity.class).putExtra(X + "WORK_ID", 1).putExtra(X + "STUDENT_ID", 101);
        SubmitHomeworkActivity activity = Robolectric.buildActivity(SubmitHomeworkActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().count("getWorkSubmits"));
        assertEquals(0, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void nonSuccessStatusShowsItsMessage() throws Exception {
        open(3, 99, 101, true);
        assertEquals("Work not found.", ShadowToast.getTextOfLatestToast());
    }
}
