package com.misato.Fragment;

public class NewNoticeFragment extends SimpleFragment {

    public static String TAG = "NewNoticeFragment";
    public static String FRAGMENT_TAG = TAG;
}
