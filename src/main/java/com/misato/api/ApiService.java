/*
 * Declares every server endpoint that the app calls, as Retrofit methods. Each relative path is
 * resolved against the base URL of the ApiClient that created the service. JSON bodies are written
 * by the Gson converter, and String results are read by the scalars converter. A method only
 * builds a Call; nothing is sent until the caller runs enqueue() or execute().
 */
package com.misato.api;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The app's one Retrofit interface. Every call posts a JSON object to base URL + method name with
 * the "Authorization" header, except the audio URL calls (no token), the raw audio upload and the
 * multipart uploads.
 */
public interface ApiService {

    // Works

    @POST("getWorkDetails")
    Call<JsonObject> getWorkDetails(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Like the other JSON endpoints, this one returns the raw JsonObject. Callers read fields such
     * as Status and Message from it themselves.
     */
    @POST("deleteWork")
    Call<JsonObject> deleteWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("approveWork")
    Call<JsonObject> approveWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("rejectWork")
    Call<JsonObject> rejectWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("updateWorkDescription")
    Call<JsonObject> updateWorkDescription(@Header("Authorization") String token, @Body JsonObject body);

    @POST("enableComment")
    Call<JsonObject> enableComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("updateWorkSeen")
    Call<JsonObject> updateWorkSeen(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The token string goes out unchanged as the Authorization header. Retrofit leaves the header
     * out when the value is null.
     */
    @POST("submitHomework")
    Call<JsonObject> submitHomework(@Header("Authorization") String token, @Body JsonObject body);

    @POST("submitTest")
    Call<JsonObject> submitTest(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getNotices")
    Call<JsonObject> getNotices(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Filters, paging and the DbCon all travel inside the JSON body, not as query parameters.
     */
    @POST("getWorks")
    Call<JsonObject> getWorks(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getStudentDayReport")
    Call<JsonObject> getStudentDayReport(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getPreviousWorks")
    Call<JsonObject> getPreviousWorks(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The reply is parsed only as a generic JsonObject, so any change in its shape shows up only
     * where callers read its fields.
     */
    @POST("getWorkSubmits")
    Call<JsonObject> getWorkSubmits(@Header("Authorization") String token, @Body JsonObject body);

    @POST("submitRemarks")
    Call<JsonObject> submitRemarks(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the other work endpoints.
     */
    @POST("submitWork")
    Call<JsonObject> submitWork(@Header("Authorization") String token, @Body JsonObject body);

    @POST("deleteWorkSubmit")
    Call<JsonObject> deleteWorkSubmit(@Header("Authorization") String token, @Body JsonObject body);

    // Files

    @Multipart
    @POST("uploadFiles")
    Call<String> uploadFiles(@Part("DirId") RequestBody dirId, @Part("SchoolCode") RequestBody schoolCode, @Part List<MultipartBody.Part> files);

    /**
     * Only the named RequestBody parts are sent as form fields. The file part must carry its own
     * form name and filename, as set when the MultipartBody.Part was built.
     */
    @Multipart
    @POST("uploadFile")
    Call<String> uploadFile(@Part("DirId") RequestBody dirId, @Part("SchoolCode") RequestBody schoolCode, @Part MultipartBody.Part file);

    /**
     * This call sends no Authorization header; it posts only the JSON body.
     */
    @POST("getAudioUploadUrl")
    Call<JsonObject> getAudioUploadUrl(@Body JsonObject body);

    @POST
    Call<Void> uploadAudio(@Url String url, @Body RequestBody file);

    /**
     * Sent without a token, like getAudioFileUrl below.
     */
    @POST("getAudioUrl")
    Call<JsonObject> getAudioUrl(@Body JsonObject body);

    @POST("getAudioFileUrl")
    Call<JsonObject> getAudioFileUrl(@Body JsonObject body);

    // Notices

    @POST("getNoticeDetails")
    Call<JsonObject> getNoticeDetails(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the other notice endpoints.
     */
    @POST("deleteNotice")
    Call<JsonObject> deleteNotice(@Header("Authorization") String token, @Body JsonObject body);

    @POST("updateNoticeSeen")
    Call<JsonObject> updateNoticeSeen(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Each notice list variant is a separate path. The server decides what it returns from the
     * body it is sent.
     */
    @POST("getNoticesForUser")
    Call<JsonObject> getNoticesForUser(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getNoticesForTeacher")
    Call<JsonObject> getNoticesForTeacher(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getNoticesByClass")
    Call<JsonObject> getNoticesByClass(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the notice endpoints around it.
     */
    @POST("getVideoSeens")
    Call<JsonObject> getVideoSeens(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getNoticeSeens")
    Call<JsonObject> getNoticeSeens(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getScheduleAttends")
    Call<JsonObject> getScheduleAttends(@Header("Authorization") String token, @Body JsonObject body);

    // Comments

    @POST("getComments")
    Call<JsonObject> getComments(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the other comment endpoints.
     */
    @POST("postComment")
    Call<JsonObject> postComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("deleteComment")
    Call<JsonObject> deleteComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("deleteSubComment")
    Call<JsonObject> deleteSubComment(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Note comments use their own three paths, apart from the comment paths above.
     */
    @POST("getNoteComments")
    Call<JsonObject> getNoteComments(@Header("Authorization") String token, @Body JsonObject body);

    @POST("addNoteComment")
    Call<JsonObject> addNoteComment(@Header("Authorization") String token, @Body JsonObject body);

    @POST("deleteNoteComment")
    Call<JsonObject> deleteNoteComment(@Header("Authorization") String token, @Body JsonObject body);

    // Notifications

    @POST("retrieveNotifications")
    Call<JsonObject> retrieveNotifications(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as retrieveNotifications.
     */
    @POST("markNotificationRead")
    Call<JsonObject> markNotificationRead(@Header("Authorization") String token, @Body JsonObject body);

    // Classes and timetables

    @POST("getClassList")
    Call<JsonObject> getClassList(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the other class list endpoints.
     */
    @POST("getTeacherClassList")
    Call<JsonObject> getTeacherClassList(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getTeacherClasses")
    Call<JsonObject> getTeacherClasses(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getAdminTimeTable")
    Call<JsonObject> getAdminTimeTable(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getTeacherTimeTable")
    Call<JsonObject> getTeacherTimeTable(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getTimeTable")
    Call<JsonObject> getTimeTable(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as the timetable endpoints.
     */
    @POST("fetchFreeTeachers")
    Call<JsonObject> fetchFreeTeachers(@Header("Authorization") String token, @Body JsonObject body);

    // Students and warning cards

    @POST("getStudentList")
    Call<JsonObject> getStudentList(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as getStudentList.
     */
    @POST("searchStudent")
    Call<JsonObject> searchStudent(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getTeacherWarningCards")
    Call<JsonObject> getTeacherWarningCards(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getIssuedStudentWarningCards")
    Call<JsonObject> getIssuedStudentWarningCards(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Each warning card list has its own path; all of them take a token and a JSON body.
     */
    @POST("getStudentWarningCards")
    Call<JsonObject> getStudentWarningCards(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getWarningCards")
    Call<JsonObject> getWarningCards(@Header("Authorization") String token, @Body JsonObject body);

    // Study links and results

    @POST("getStudyLinks")
    Call<JsonObject> getStudyLinks(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same token and JSON body pair as saveStudyLink.
     */
    @POST("deleteStudyLink")
    Call<JsonObject> deleteStudyLink(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * AddStudyLinkDialog sends DbCon, Id (-1 for a new link), ClassId, SubjectId, Title and Url
     * here. It reads Status and Message from the reply.
     */
    @POST("saveStudyLink")
    Call<JsonObject> saveStudyLink(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getClassResults")
    Call<JsonObject> getClassResults(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Takes the same body shape as getClassResults but posts to a separate path.
     */
    @POST("getTermClassResults")
    Call<JsonObject> getTermClassResults(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getStudentTests")
    Call<JsonObject> getStudentTests(@Header("Authorization") String token, @Body JsonObject body);

    @POST("getTermStudentTests")
    Call<JsonObject> getTermStudentTests(@Header("Authorization") String token, @Body JsonObject body);

    // Account

    @POST("changePassword")
    Call<JsonObject> changePassword(@Header("Authorization") String token, @Body JsonObject body);
}
