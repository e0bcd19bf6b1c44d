/*
 * Shows a dialog with a button that opens BackupsActivity and a checkbox whose checked state is
 * written to preferences under PM.names.googleDriveRemember each time it is clicked. The layout is
 * inflated after PV.applyLocale so its text follows the app locale. The instance is retained
 * across configuration changes, and every pause passes the activity's fragment manager to
 * PV.dismissDialogFragments.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class BackupDialog extends WidthRatioDialog implements View.OnClickListener {
    View rootView;
    private TextView backupButton;
    private IFDataChange callback;

    private CheckBox rememberCheckBox;

    private void initViews(View v) {
        backupButton = v.findViewById(R.id.backupButton);
        backupButton.setOnClickListener(this);
        rememberCheckBox = v.findViewById(R.id.rememberCheckBox);
        rememberCheckBox.setOnClickListener(this);
    }

    /**
     * The callback is stored in a field, not in the empty arguments Bundle, so it lives only on
     * this object; setRetainInstance in onCreate keeps that object across configuration changes.
     */
    public static BackupDialog newInstance(IFDataChange iFDataChange) {
        BackupDialog fragment = new BackupDialog();
        Bundle args = new Bundle();
        fragment.callback = iFDataChange;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == backupButton) {
            startActivity(new Intent(getActivity(), BackupsActivity.class));
            // The dialog is dismissed right after starting the activity, so it does not stay open
            // behind the new screen.
            dismiss();
        } else if (view == rememberCheckBox) {
            // Each click writes the box's current state at once, so the stored flag matches the
            // box after every toggle.
            PM.putBoolean(PM.names.googleDriveRemember, rememberCheckBox.isChecked(), getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.dialog_backup, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        PV.dismissDialogFragments(fm);
    }
}
