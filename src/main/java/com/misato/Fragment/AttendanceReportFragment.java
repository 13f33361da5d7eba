package com.misato.Fragment;

public class AttendanceReportFragment extends SimpleFragment {
}
