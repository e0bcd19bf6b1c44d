/*
 * Single-field text prompt. newInstance puts the title, default text, input type and callback
 * straight into fields and leaves the arguments bundle empty. onCreate sets
 * setRetainInstance(true), so the same instance and its fields are kept across configuration
 * changes. onCreateView fills the title, text and button label, applies the input type, places the
 * cursor after the text, and wires OK to pass the text to the callback and dismiss.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class InputDialog extends WidthRatioDialog implements View.OnClickListener {
    View root;
    Button okButton;
    TextView titleView;
    EditText input;
    private IFDataChange callback;
    private String title;
    private String defaultText, buttonText;
    private int inputType;

    public static InputDialog newInstance(String title, String text, int inputType, IFDataChange callback) {
        InputDialog instance = new InputDialog();
        Bundle args = new Bundle();
        instance.callback=callback;
        instance.title=title;
        instance.defaultText=text;
        instance.inputType=inputType;
        instance.setArguments(args);
        return instance;
    }


    /**
     * Empty; the OK button gets its own listener in onCreateView.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        root = inflater.inflate(R.layout.input_dialog, container, false);


        // The label always comes from R.string.pass_apply; newInstance never sets buttonText.
        buttonText = getString(R.string.pass_apply);
        titleView = root.findViewById(R.id.title);
        okButton = root.findViewById(R.id.ok);

        input = root.findViewById(R.id.input);

        // Set initial values
        input.setText(defaultText);
        titleView.setText(title);
        okButton.setText(buttonText);
        input.setInputType(inputType);
        // Move cursor to the end of the text
        input.setSelection(input.getText().length());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports the text under id "google_file_name"; callback must be non-null,
                // and newInstance is where it is set.
                callback.GetValueObject(input.getText().toString(),"google_file_name");
                dismiss();
            }
        });
        return root;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Each pause calls PV.dismissDialogFragments on the activity's support fragment manager.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

}
