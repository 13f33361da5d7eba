package com.misato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misato.ui.FragmentHolderActivity;
import com.misato.ui.widget.OptionsDialog;
import com.misato.utils.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the teacher's work list (PreviousWorkFragment) and a new work (NewHomeworkFragment). */
public class WorkListTest extends WorkTestBase {

    private static RecyclerView list(FragmentHolderActivity a) {
        return laidOut((RecyclerView) a.findViewById(R.id.recyclerPreviousWork));
    }

    private static String title(FragmentHolderActivity a, int position) {
        return text(row(list(a), position), R.id.txtTitle);
    }

    private static FragmentHolderActivity newWork(int teacherClassId) {
        return launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class).putExtra(X + "frag_tag", "newHomework")
                .putExtra(X + "CLASS_NAME", "Class 6-A").putExtra(X + "TEACHER_CLASS_ID", teacherClassId));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    /** Picks a day in the date picker of a label (and for a test the time picker's time). */
    private static void pickDate(Activity a, int labelId, int days) {
        click(a, labelId);
        Calendar day = inDays(days);
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dpd.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof TimePickerDialog && f.isAdded()) {
                ((TimePickerDialog) f).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            }
        }
        idle();
    }

    private static File file(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
            }
        }
        return f;
    }

    private JsonObject newest() {
        return stored("Works", "WorkId", 8);
    }

    @Test
    public void teacherListPagesNewestFirstAndShowsTheLegend() throws Exception {
        for (int id = 8; id < 28; id++) {
            server().store().add("Works", JsonParser.parseString("{\"WorkId\":" + id
                    + ",\"TeacherClassId\":11,\"WorkTypeId\":1,\"Title\":\"Work " + id + "\"}").getAsJsonObject());
        }
        FragmentHolderActivity a = hostList(11);
        idleUntil("first page", () -> list(a).getAdapter().getItemCount() == 20);
        assertEquals("Work 27", title(a, 0));
        list(a).scrollBy(0, 100000);
        idleUntil("second page", () -> list(a).getAdapter().getItemCount() == 24);
        assertEquals(8, server().lastBody("getPreviousWorks").get("ChunkStart").getAsInt());
        list(a).scrollBy(0, 100000);
        idle();
        assertEquals("a page under 20 ends the paging", 2, server().count("getPreviousWorks"));

        shadowOf(a).clickMenuItem(1);
        idle();
        Fragment legend = a.getSupportFragmentManager().getFragments().get(1);
        assertTrue(legend instanceof OptionsDialog);
        assertEquals(7, ((ListView) legend.getView().findViewById(R.id.listOptions)).getAdapter().getCount());
        assertNull("no plus item for a teacher", menuItem(a, 2));
    }

    @Test
    public void studentListShowsTheStudentsPendingWorks() throws Exception {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", "PreviousHomeworkFragment").putExtra(X + "STUDENT_ID", 101)
                .putExtra(X + "name", "Aarav Verma").putExtra("extra_activity_from", "Admin Student List"));
        idleUntil("both replies", () -> server().count("getPreviousWorks") == 1 && list(a).getAdapter().getItemCount() > 0);
        idle();
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("Plant cell model", title(a, 0));
        assertEquals("Unit test: decimals", title(a, 1));
    }

    @Test
    public void plusOpensANewHomeworkAndTheSavedOneReloadsTheList() throws Exception {
        setPref("UserType", 1);
        FragmentHolderActivity a = hostList(11);
        idleUntil("list", () -> list(a).getAdapter().getItemCount() == 4);
        assertNotNull(menuItem(a, 2));
        shadowOf(a).clickMenuItem(2);
        Intent started = next(a);
        FragmentHolderActivity form = launch(FragmentHolderActivity.class, started);
        type(form, R.id.edtContent, "Read chapter 6 and answer the questions at the end.");
        assertEquals("1949/2000", text(form, R.id.txtChanger));
        type(form, R.id.edtTitle, "Chapter 6");
        type(form, R.id.edtStudyUrl, "https://example.org/ch6");
        pickDate(form, R.id.txtAssignmentFromDate, 1);
        pickDate(form, R.id.txtAssignmentDueDate, 3);
        click(form, R.id.imgCamera);
        Intent album = next(form);
        assertEquals(10, album.getIntExtra("limit", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(file("one.png").getPath()));
        images.add(new Image(file("two.png").getPath()));
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        ViewGroup thumbs = form.findViewById(R.id.linearImage);
        thumbs.getChildAt(0).findViewById(R.id.btnCross).performClick();
        confirm();
        assertEquals(View.GONE, thumbs.getChildAt(0).getVisibility());

        click(form, R.id.btnSave);
        idleUntil("saved", () -> form.isFinishing());
        JsonObject work = newest();
        assertEquals("Read chapter 6 and answer the ", work.get("Title").getAsString());
        assertEquals(1, work.getAsJsonArray("Attachments").size());
        String from = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(inDays(1).getTime());
        assertTrue(work.get("WorkFromDate").getAsString().startsWith(from));
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra(AppUtils.EXTRA_REFRESH, false));
        shadowOf(a).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idleUntil("reload", () -> list(a).getAdapter().getItemCount() == 5);
        assertEquals("Read chapter 6 and answer the ", title(a, 0));
    }

    @Test
    public void aTestWithTimeAndPdfIsPreviewedAndSaved() throws Exception {
        FragmentHolderActivity form = newWork(11);
        ((CheckBox) form.findViewById(R.id.chkTest)).setChecked(true);
        type(form, R.id.edtContent, "Unit test on ratios.");
        pickDate(form, R.id.txtAssignmentDueDate, 4);
        String due = text(form, R.id.txtAssignmentDueDate);
        assertTrue(due.matches(".* \\d\\d:\\d\\d[AP]M"));
        click(form, R.id.imgAttachment);
        ArrayList<Uri> docs = new ArrayList<>();
        docs.add(Uri.fromFile(file("ratios.pdf")));
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", docs));

        click(form, R.id.btnPreview);
        Intent preview = next(form);
        assertEquals("Unit test on ratios.", preview.getStringExtra(X + "DESCRIPTION"));
        assertEquals(due, preview.getStringExtra(X + "DATE"));
        assertTrue(preview.getStringExtra(AppUtils.FILE_EXTENSION).endsWith("ratios.pdf"));

        click(form, R.id.btnSave);
        idleUntil("saved", () -> form.isFinishing());
        assertEquals(2, newest().get("WorkTypeId").getAsInt());
        assertEquals("pdf", newest().getAsJsonArray("Attachments").get(0).getAsJsonObject().get("FileType").getAsString());
    }

    @Test
    public void refusedInputAndUnsavedBackAskFirst() throws Exception {
        FragmentHolderActivity form = newWork(11);
        click(form, R.id.btnSave);
        assertEquals("Please enter description", toast());
        type(form, R.id.edtContent, "Practice sheet.");
        String due = text(form, R.id.txtAssignmentDueDate);
        pickDate(form, R.id.txtAssignmentDueDate, -2);
        assertEquals("Due date should be greater then current date.", toast());
        assertEquals(due, text(form, R.id.txtAssignmentDueDate));
        type(form, R.id.edtYoutubeLink, "https://example.org/v");
        click(form, R.id.btnSave);
        assertEquals("Title should not be empty when user input video link and study link", toast());
        assertEquals(0, server().count("submitHomework"));

        form.onBackPressed();
        assertEquals("Your changes will be discarded, are you sure you want to go back ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        confirm();
        assertTrue(form.isFinishing());
    }

    @Test
    public void errorsOfflineAndRefusedByTheServer() throws Exception {
        hostList(99);
        idleUntil("list refused", () -> "Teacher class not found.".equals(toast()));
        ShadowToast.reset();
        FragmentHolderActivity form = newWork(99);
        type(form, R.id.edtContent, "Homework for a class that does not exist.");
        click(form, R.id.btnSave);
        idleUntil("save refused", () -> "Teacher class not found.".equals(toast()));
        assertFalse(form.isFinishing());

        offline();
        click(form, R.id.btnSave);
        assertEquals(app().getString(R.string.no_network), toast());
        FragmentHolderActivity a = hostList(11);
        assertEquals(app().getString(R.string.no_network), toast());
        assertEquals(1, server().count("submitHomework"));
        assertEquals(1, server().count("getPreviousWorks"));
    }
}
