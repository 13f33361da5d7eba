package com.misato.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misato.R;

import core.base.ui.BaseFragment;

/**
 * A fragment that the app only hosts: the shared layout fragment_simple (the host
 * activity owns the toolbar).
 */
public abstract class SimpleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple, container, false);
    }
}
