/*
 * Tests the work list of PreviousWorkFragment, hosted in HomeworkTabActivity or
 * FragmentHolderActivity, and the new-work form of NewHomeworkFragment. The list pages newest
 * first in chunks of 20; a student's list comes from the day report; and the plus item opens the
 * form, whose saved result reloads the list. For the form they cover images, a pdf, a test with a
 * due time, preview, the refusals, the discard prompt and the oversized-pdf rule, plus replies
 * that arrive after a screen is left and server and offline errors. newest reads WorkId 8, the id
 * of the first work saved in a test that adds no rows of its own.
 */
package com.misato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.HomeworkTabActivity;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's work list (PreviousWorkFragment) and a new work (NewHomeworkFragment). */
public class WorkListTest extends WorkTestBase {

    /**
     * Reads txtTitle from each bound row of recyclerPreviousWork, in list order.
     */
    private static List<String> titles(Activity a) {
        return rows(a.findViewById(R.id.recyclerPreviousWork), R.id.txtTitle);
    }

    /**
     * Opens the form through frag_tag "newHomework" with the class name and teacher class id it
     * saves under.
     */
    private static FragmentHolderActivity newWork(int teacherClassId) {
        return launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class, "frag_tag", "newHomework",
                "CLASS_NAME", "Class 6-A", "TEACHER_CLASS_ID", teacherClassId));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private JsonObject newest() {
        return stored("Works", "WorkId", 8);
    }

    @Test
    public void teacherListPagesNewestFirstAndShowsTheLegend() throws Exception {
        // Adds Work 8 to Work 27, twenty works, to class 11; with the class's four existing works
        // the list can hold 24.
        for (int id = 8; id < 28; id++) {
            server().store().add("Works", JsonParser.parseString("{\"WorkId\":" + id
                    + ",\"TeacherClassId\":11,\"WorkTypeId\":1,\"Title\":\"Work " + id + "\"}").getAsJsonObject());
        }
        HomeworkTabActivity a = hostList(11);
        RecyclerView list = awaitRows(a, R.id.recyclerPreviousWork, 20);
        // The first page of 20 runs from Work 27 down to Work 8, newest first.
        assertEquals("Work 27", titles(a).get(0));
        scrollDown(list);
        awaitRows(a, R.id.recyclerPreviousWork, 24);
        // The second request's ChunkStart matches the last id of the first page, 8.
        assertEquals(8, server().lastBody("getPreviousWorks").get("ChunkStart").getAsInt());
        scrollDown(list);
        // Waits out any load the third scroll could start before the call count is checked.
        idle();
        assertEquals("a page under 20 ends the paging", 2, server().count("getPreviousWorks"));

        // Menu item 1 opens an OptionsDialog with seven entries.
        shadowOf(a).clickMenuItem(1);
        idle();
        assertTrue(lastDialog(a) instanceof OptionsDialog);
        assertEquals(7, dialogList(a).getAdapter().getCount());
        assertNull("no plus item for a teacher", menuItem(a, 2));
    }

    @Test
    public void studentListShowsTheStudentsPendingWorks() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class,
                "frag_tag", "PreviousHomeworkFragment", "STUDENT_ID", 101, "name", "Aarav Verma",
                "extra_activity_from", "Admin Student List"));
        // With STUDENT_ID the list comes from the student's day report for that student.
        awaitRows(a, R.id.recyclerPreviousWork, 2);
        assertEquals(Arrays.asList("Plant cell model", "Unit test: decimals"), titles(a));
        assertEquals(101, server().lastBody("getStudentDayReport").get("StudentId").getAsInt());
        // Lets every pending load finish, so the zero count below cannot pass only because a
        // request has not run yet.
        settle();
        assertEquals("the report stands in for the class's list", 0, server().count("getPreviousWorks"));
        assertEquals(2, titles(a).size());
    }

    @Test
    public void plusOpensANewHomeworkAndTheSavedOneReloadsTheList() throws Exception {
        // With UserType 1 the plus item exists, unlike the teacher list in the paging test.
        setPref("UserType", 1);
        HomeworkTabActivity a = hostList(11);
        awaitRows(a, R.id.recyclerPreviousWork, 4);
        assertNotNull(menuItem(a, 2));
        shadowOf(a).clickMenuItem(2);
        Intent started = next(a);
        // The form is launched from the exact intent the plus item started, so it gets the list's
        // extras.
        FragmentHolderActivity form = launch(FragmentHolderActivity.class, started);
        type(form, R.id.edtContent, "Read chapter 6 and answer the questions at the end.");
        // The counter shows the characters left of 2000: the description has 51 characters, and
        // 2000 - 51 = 1949.
        assertEquals("1949/2000", text(form, R.id.txtChanger));
        type(form, R.id.edtTitle, "Chapter 6");
        type(form, R.id.edtStudyUrl, "https://example.org/ch6");
        pickDate(form, R.id.txtAssignmentFromDate, "Datepickerdialog", day(1));
        pickDate(form, R.id.txtAssignmentDueDate, "Datepickerdialog", day(3));
        click(form, R.id.imgCamera);
        Intent album = next(form);
        // The image picker is started with a limit of 10.
        assertEquals(10, album.getIntExtra("limit", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(file("one.png", 0).getPath()));
        images.add(new Image(file("two.png", 0).getPath()));
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        ViewGroup thumbs = form.findViewById(R.id.linearImage);
        // Removing the first thumbnail after confirmation only hides it (GONE), and the saved work
        // then carries the one image left.
        thumbs.getChildAt(0).findViewById(R.id.btnCross).performClick();
        confirm();
        assertEquals(View.GONE, thumbs.getChildAt(0).getVisibility());

        click(form, R.id.btnSave);
        idleUntil("saved", () -> form.isFinishing());
        JsonObject work = newest();
        // The stored Title is the description's first 30 characters, ending in a space, not the
        // text typed into edtTitle.
        assertEquals("Read chapter 6 and answer the ", work.get("Title").getAsString());
        assertEquals(1, work.getAsJsonArray("Attachments").size());
        // WorkFromDate is sent as MM/dd/yyyy in English form, so only its date prefix is compared.
        String from = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(day(1).getTime());
        assertTrue(work.get("WorkFromDate").getAsString().startsWith(from));
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra(AppUtils.EXTRA_REFRESH, false));
        // The form's result carries EXTRA_REFRESH; handing it back to the list reloads it to five
        // rows with the new work first.
        shadowOf(a).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        awaitRows(a, R.id.recyclerPreviousWork, 5);
        assertEquals("Read chapter 6 and answer the ", titles(a).get(0));
    }

    @Test
    public void aTestWithTimeAndPdfIsPreviewedAndSaved() throws Exception {
        FragmentHolderActivity form = newWork(11);
        ((CheckBox) form.findViewById(R.id.chkTest)).setChecked(true);
        type(form, R.id.edtContent, "Unit test on ratios.");
        pickDate(form, R.id.txtAssignmentDueDate, "Datepickerdialog", day(4));
        String due = text(form, R.id.txtAssignmentDueDate);
        assertTrue(due.matches(".* \\d\\d:\\d\\d[AP]M"));
        // a from date after the due date is refused
        pickDate(form, R.id.txtAssignmentFromDate, "Datepickerdialog", day(5));
        // A from date after the due date is refused on save, not when it is picked.
        click(form, R.id.btnSave);
        assertEquals("Due date should be greater then from date.", toast());
        pickDate(form, R.id.txtAssignmentFromDate, "Datepickerdialog", day(1));
        attachPdf(form, file("ratios.pdf", 0));

        // Preview passes the description, the due date text exactly as shown, and the pdf path
        // under FILE_EXTENSION.
        click(form, R.id.btnPreview);
        Intent preview = next(form);
        assertEquals("Unit test on ratios.", preview.getStringExtra(EXTRA + "DESCRIPTION"));
        assertEquals(due, preview.getStringExtra(EXTRA + "DATE"));
        assertTrue(preview.getStringExtra(AppUtils.FILE_EXTENSION).endsWith("ratios.pdf"));

        click(form, R.id.btnSave);
        idleUntil("saved", () -> form.isFinishing());
        assertEquals(2, newest().get("WorkTypeId").getAsInt());
        assertEquals("pdf", newest().getAsJsonArray("Attachments").get(0).getAsJsonObject().get("FileType").getAsString());
    }

    /** Picks the pdf in the new-work form's document picker. */
    private static void attachPdf(FragmentHolderActivity form, File pdf) {
        // The picker's answer is a list of document URIs under FilePickerConst.KEY_SELECTED_DOCS.
        click(form, R.id.imgAttachment);
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, new ArrayList<>(Arrays.asList(Uri.fromFile(pdf)))));
    }

    @Test
    public void refusedInputAndUnsavedBackAskFirst() throws Exception {
        FragmentHolderActivity form = newWork(11);
        // An empty description is the first thing the save refuses.
        click(form, R.id.btnSave);
        assertEquals("Please enter description", toast());
        type(form, R.id.edtContent, "Practice sheet.");
        String due = text(form, R.id.txtAssignmentDueDate);
        // A past due date is refused when picked, and the field keeps its earlier text.
        pickDate(form, R.id.txtAssignmentDueDate, "Datepickerdialog", day(-2));
        assertEquals("Due date should be greater then current date.", toast());
        assertEquals(due, text(form, R.id.txtAssignmentDueDate));
        type(form, R.id.edtYoutubeLink, "https://example.org/v");
        // A video link without a title is refused, and none of these refusals sends
        // submitHomework.
        click(form, R.id.btnSave);
        assertEquals("Title should not be empty when user input video link and study link", toast());
        assertEquals(0, server().count("submitHomework"));

        // Back with unsaved input prompts first; the form finishes only once the prompt is
        // confirmed.
        form.onBackPressed();
        assertEquals("Your changes will be discarded, are you sure you want to go back ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        confirm();
        assertTrue(form.isFinishing());

        // a pdf over 10 MB is refused and not sent with the work
        FragmentHolderActivity other = newWork(11);
        type(other, R.id.edtContent, "Reading log.");
        // today as the due date is taken
        pickDate(other, R.id.txtAssignmentDueDate, "Datepickerdialog", day(0));
        // A pdf of 10000001 bytes is refused with a dialog and left off the work.
        attachPdf(other, file("huge.pdf", 10000001));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You can only choose pdf upto 10Mb."));
        click(other, R.id.btnSave);
        idleUntil("saved", () -> other.isFinishing());
        // The save still succeeds, with no upload and an empty Attachments array.
        assertEquals(0, server().count("uploadFile"));
        assertEquals(0, newest().getAsJsonArray("Attachments").size());
    }

    @Test
    public void aReplyAfterAWorkScreenIsLeftIsDropped() throws Exception {
        FragmentHolderActivity form = newWork(11);
        type(form, R.id.edtContent, "Practice sheet.");
        // The order matters: the save or load is started, held.called comes next, and the screen
        // is left before release, so the server's answer lands after the screen is gone.
        Held held = new Held(null);
        click(form, R.id.btnSave);
        held.called();
        leave(form);
        held.release();

        held = new Held(null);
        HomeworkTabActivity list = hostList(11);
        held.called();
        leave(list);
        held.release();
        // No toast may follow from an answer that arrives after its screen has been left.
        assertNull(toast());
    }

    @Test
    public void errorsOfflineAndRefusedByTheServer() throws Exception {
        hostList(99);
        // Class 99 is refused by the server; the toast is then cleared so the form's own refusal
        // can be matched.
        idleUntil("list refused", () -> "Teacher class not found.".equals(toast()));
        ShadowToast.reset();
        FragmentHolderActivity form = newWork(99);
        type(form, R.id.edtContent, "Homework for a class that does not exist.");
        click(form, R.id.btnSave);
        idleUntil("save refused", () -> "Teacher class not found.".equals(toast()));
        // A refused save keeps the form open with its input.
        assertFalse(form.isFinishing());

        offline();
        click(form, R.id.btnSave);
        // Offline, neither the save nor a new list sends a request: each count stays at 1, from
        // the refused online attempts above.
        assertEquals(app().getString(R.string.no_network), toast());
        hostList(11);
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(1, server().count("submitHomework"));
        assertEquals(1, server().count("getPreviousWorks"));
    }
}
