/*
 * Shows one WhatsApp button on the Palestine payment page. A tap logs an Agent connection through
 * PaymentRouter under the country label and, when an agent phone is known, sends the text from
 * refresh.buildShareText to that phone through PV.sendWhatsappMessage. The phone is read from PM
 * when the view is built, and the ContactInfo that refresh stores in TempStore under "info" is
 * taken at the same moment.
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

public class PalestineFragment extends Fragment implements  View.OnClickListener {
    TextView callButton;
    private String agentPhone;
    private ContactInfo contactInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v == callButton) {
            // The connection is logged before the phone check, so a tap is counted even when no
            // agent phone is stored.
            PaymentRouter.Companion.logConnect("فلسطين",ConnectType.Agent);
            if(agentPhone!=null){
                PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.whatsAppMessage), requireActivity()), agentPhone, getActivity());
            }

       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.palestine_fragment, container, false);
        // Read once while the view is built; a phone saved later is only seen after the view is
        // recreated.
        agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(), "");
        contactInfo =  (ContactInfo) TempStore.take("info");
        callButton = rootView.findViewById(R.id.whatsappButton);
        callButton.setOnClickListener(this);
        return rootView;
    }

}
