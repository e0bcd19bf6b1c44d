/*
 * Dialog that offers a subscription. The subscribe button opens the SubscribePayment activity and
 * closes the dialog. Checking the "don't show" box stores false under the PM preference
 * PM.names.showend, and unchecking it does not store anything back. The fragment is retained
 * across configuration changes, and pausing it dismisses the activity's dialog fragments through
 * PV.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

public class SubscribeDialog extends WidthRatioDialog implements View.OnClickListener  {
    View rootView;
    Button subscribeButton;
    CheckBox dontShowCheck;
    /**
     * Creates the dialog with an empty arguments bundle.
     */
    public static SubscribeDialog newInstance() {
        SubscribeDialog dialog = new SubscribeDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view == subscribeButton){
            startActivity(new Intent(getActivity(),SubscribePayment.class));
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated, so the inflated views use it.
        PV.applyLocale(getContext());
        rootView  =inflater.inflate(R.layout.subs_dialog, container, false);

        subscribeButton = rootView.findViewById(R.id.btnSubscribe);
        dontShowCheck = rootView.findViewById(R.id.checkboxdontShow);

        subscribeButton.setOnClickListener(this);
        dontShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a checked box writes the preference, so clearing the box again leaves the
                // stored false in place.
                if(isChecked)
                    PM.putBoolean(PM.names.showend, false, getActivity());
            }
        }) ;

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen dismisses the activity's dialog fragments
        // through PV, including this one.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
