/*
 * Shows a fixed information layout, inflated after PV.applyLocale, with a close button that
 * dismisses the dialog. Clicks on the image also reach onClick but match no branch, so they do
 * nothing. The instance is retained across configuration changes, and each pause passes the
 * activity's fragment manager to PV.dismissDialogFragments.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class InfoDialog extends WidthRatioDialog implements View.OnClickListener {
    View rootView;
    private ImageView imageView;
    private TextView titleText;
    private TextView closeButton;

    private void initViews(View v) {
        imageView = v.findViewById(R.id.imageView);
        titleText = v.findViewById(R.id.titleText);
        closeButton = v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * No arguments or fields are set, so every instance shows the same content.
     */
    public static InfoDialog newInstance() {
        return new InfoDialog();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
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
        rootView = inflater.inflate(R.layout.dialog_info, container, false);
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
