package com.misato.Fragment;

public class TeacherLeaveSummaryFragment extends SimpleFragment {
}
