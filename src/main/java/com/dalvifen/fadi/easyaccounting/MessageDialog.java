/*
 * Message dialog with one OK view. The two factory methods store the message, a style code and,
 * optionally, a DialogCallback in fields, and keep the last dialog created in the static instance.
 * setRetainInstance(true) keeps those fields across configuration changes, since the arguments
 * bundle stays empty. onCreateView removes the title bar, shows the message and changes the
 * background for one style code. Clicking OK dismisses the dialog and then runs the callback, if
 * one was given.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class MessageDialog extends WidthRatioDialog implements View.OnClickListener {
    View root;
    private LinearLayout container;
    private TextView messageView, okView;
    private int styleCode;
    public String message;
    private DialogCallback callback;
    public static MessageDialog instance;


    public MessageDialog() {
        // Required empty public constructor
    }

    private void setupView() {

    }

    public static MessageDialog newInstance(String message, int styleCode) {
        instance = new MessageDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        instance.message = message;
        instance.styleCode = styleCode;
        return instance;
    }

    public static MessageDialog newInstanceWithCallback(String message, int styleCode , DialogCallback callback) {
        instance = new MessageDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        instance.message = message;
        instance.styleCode = styleCode;
        instance.callback = callback;
        return instance;
    }


    @Override
    public void onClick(View v) {
        // okView is compared by reference and is the only view given this listener. The dialog is
        // dismissed before onAction runs; without a callback, OK only dismisses.
        if (v == okView) {
            dismiss();
            if (callback != null) {
                callback.onAction();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());

        root = inflater.inflate(R.layout.message_dialog, container, false);
        setupView();
        // requestFeature must run before the dialog's content is set, so it happens here inside
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        messageView = root.findViewById(R.id.content);
        okView = root.findViewById(R.id.message_ok);
        // The view with id title is the one whose background the style code changes.
        this.container = root.findViewById(R.id.title);
        okView.setOnClickListener(this);
        messageView.setText(message);
        // style code 866 marks a deactivated state
        if (styleCode == 866) {
            this.container.setBackgroundResource(R.color.message_background_deactiveded);
        }
        return root;
    }

}
