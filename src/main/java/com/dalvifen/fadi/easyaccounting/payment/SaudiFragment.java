/*
 * Shows the Saudi payment page: a WhatsApp button to the agent, website links, a Rajhi bank entry
 * and a gulf invoice button. onCreateView reads the agent phone from PM, takes the ContactInfo
 * handed over through TempStore under "info", binds the views and routes every tap to onClick,
 * which tells the source apart by comparing view references. The agent and gulf paths log a
 * connection through PaymentRouter with a different ConnectType. The website opens the URL from
 * the saudi_website string, and the Rajhi image starts RajhiActivity.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

public class SaudiFragment extends Fragment implements View.OnClickListener {
    TextView phoneButton, websiteText, linkText, gulfButton;
    private ImageView shareImage;
    ImageView rajhiImage;
    private String agentPhone;
    private ContactInfo contactInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v == phoneButton) {
            if (agentPhone != null) {
                // Unlike the Palestine page, the connection is logged only once a phone is
                // present.
                PaymentRouter.Companion.logConnect("السعودية",ConnectType.Agent);
                PV.sendWhatsappMessage(refresh.buildShareText(getString(R.string.whatsAppMessage), requireActivity()), agentPhone, requireActivity());
            }

        } else if (v == shareImage || v == websiteText || v == linkText) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.saudi_website)));
            startActivity(webIntent);
        } else if (v == rajhiImage) {
            startActivity(new Intent(requireActivity(), RajhiActivity.class));
        } else if (v == gulfButton) {
            // The gulf URL is read from PM at tap time, so a value stored after the view was built
            // still applies. An empty string makes the tap do nothing, and nothing is logged.
            String url = PM.getStringWithDefault(PM.names.gulf, requireActivity(), "");
            if (!url.isEmpty()) {
                PaymentRouter.Companion.logConnect("السعودية", ConnectType.Fatora);
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(webIntent);
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.saudi_fragment, container, false);
        agentPhone = PM.getStringWithDefault(PM.names.AgentPhone, getActivity(), "");
        contactInfo = (ContactInfo) TempStore.take("info");
        phoneButton = rootView.findViewById(R.id.whatsappButton);
        gulfButton = rootView.findViewById(R.id.gulfButton);
        rajhiImage = rootView.findViewById(R.id.rajhiImage);
        shareImage = rootView.findViewById(R.id.shareImage);
        websiteText = rootView.findViewById(R.id.websiteLink);
        phoneButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        rajhiImage.setOnClickListener(this);
        gulfButton.setOnClickListener(this);

        // refresh mirrors PM.names.rajhi from the contact info. If the key was never stored, the
        // default "none" applies; in that case, or when "none" is the stored value, the Rajhi
        // entry is hidden.
        if (PM.getStringWithDefault(PM.names.rajhi, requireActivity(), "none").equals("none")) {
            rajhiImage.setVisibility(View.GONE);
        }
        return rootView;
    }

}
