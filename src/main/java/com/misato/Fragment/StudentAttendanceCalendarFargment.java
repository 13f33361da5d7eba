package com.misato.Fragment;

public class StudentAttendanceCalendarFargment extends SimpleFragment {

    public static String TAG = "StudentAttendanceCalendarFargment";
}
