/*
 * Shows one WhatsApp button on the Syria payment page. A tap logs an Agent connection under the
 * country label and, when a non-empty agent phone is stored in PM, sends refresh.buildShareText
 * output to it through PV.sendWhatsappMessage. The phone and the TempStore "info" contact are both
 * read when the view is built.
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

public class SyriaFragment extends Fragment implements View.OnClickListener {
    TextView syriaButton;
    private String agentPhone;
    ContactInfo contactInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v == syriaButton) {
            PaymentRouter.Companion.logConnect(  "سوريا",ConnectType.Agent);
            // Stricter than the other country pages: an empty phone also skips the message,
            // although the tap was already logged above.
            if(agentPhone!=null&&!agentPhone.isEmpty()){
                PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.whatsAppMessage), requireActivity()), agentPhone, getActivity());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.syria_fragment, container, false);
        agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(), "");
        contactInfo =  (ContactInfo) TempStore.take("info");
        syriaButton = rootView.findViewById(R.id.whatsappButton);
        syriaButton.setOnClickListener(this);
        return rootView;
    }

}
