package com.misato.Fragment;

public class StudentLeaveSummaryFragment extends SimpleFragment {
}
