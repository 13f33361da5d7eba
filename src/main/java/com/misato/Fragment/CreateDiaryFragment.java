package com.misato.Fragment;

public class CreateDiaryFragment extends SimpleFragment {
}
