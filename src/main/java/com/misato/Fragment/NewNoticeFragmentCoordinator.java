package com.misato.Fragment;

public class NewNoticeFragmentCoordinator extends SimpleFragment {

    public static String TAG = "NewNoticeFragmentCoordinator";
}
