/*
 * Lets the user pick which notifications are listed, using a RadioGroup. The button that matches
 * the statusId given to the constructor starts out checked. The first change of selection maps the
 * button to its status code, sends that code to the listener and closes the dialog.
 */
package com.misato.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.misato.R;

/**
 * Chooses which notifications are listed: 0 unread, 1 read, -1 all.
 */
public class NotificationFilterDialog extends DialogFragment {

    public interface OnFilterSelectedListener {
        void onFilterSelected(int id);
    }

    /**
     * This is the filter code in use when the dialog opens, as set by the constructor.
     */
    private int statusId;
    private OnFilterSelectedListener listener;

    public NotificationFilterDialog() {
    }

    public NotificationFilterDialog(Context context, int statusId, OnFilterSelectedListener listener) {
        this.statusId = statusId;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notification_filter, container, false);
        RadioGroup radioStatus = view.findViewById(R.id.radioStatus);

        // Any value other than 0, 1 or -1 leaves no button checked.
        switch (statusId) {
            case 0:
                radioStatus.check(R.id.radioUnread);
                break;
            case 1:
                radioStatus.check(R.id.radioRead);
                break;
            case -1:
                radioStatus.check(R.id.radioAll);
                break;
        }

        // The listener is attached after the initial check(), so pre-selecting the current filter
        // does not fire a callback or close the dialog.
        radioStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown checked id sends nothing to the listener but still closes the dialog.
                switch (checkedId) {
                    case R.id.radioUnread:
                        listener.onFilterSelected(0);
                        break;
                    case R.id.radioRead:
                        listener.onFilterSelected(1);
                        break;
                    case R.id.radioAll:
                        listener.onFilterSelected(-1);
                        break;
                }
                // Every change of selection closes the dialog, so it reports at most one choice.
                dismiss();
            }
        });
        return view;
    }
}
