package com.misato.Fragment;

public class NewWarningCardFragment extends SimpleFragment {

    public static String TAG = "NewWarningCardFragment";
}
