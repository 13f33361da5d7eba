package com.misato.Fragment;

public class AdminContactFragment extends SimpleFragment {
}
