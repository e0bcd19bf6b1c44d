/*
 * Jordan payment page: its one button reports an Agent connect for "الأردن" and sends a WhatsApp
 * message with share text to the agent phone that CallAgent saved.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

public class JordanAgentFragment extends Fragment implements View.OnClickListener {
    TextView callButton;
    private String agentPhone;
    private ContactInfo contactInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_jordan_agent, container, false);
        // The phone is read when the view is created, so a later change to the stored value is
        // seen only after the view is recreated.
        this.agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(),
                "");
        this.contactInfo = (ContactInfo) TempStore.take("info");


        callButton = (TextView) view.findViewById(R.id.authentication_submit_button);

        callButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == callButton) {
            // Unlike the Egypt page, the connect is reported before the phone check, so it is
            // counted even when no message can be sent.
            PaymentRouter.Companion foo = PaymentRouter.Companion;
            foo.reportConnect("الأردن", ConnectType.Agent);

            if (agentPhone != null) {
                PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.WatchApp), requireActivity()), agentPhone, getActivity());
            }
        }
    }
}
