package com.misato.Fragment;

public class ApprovedWorkFragment extends SimpleFragment {
}
