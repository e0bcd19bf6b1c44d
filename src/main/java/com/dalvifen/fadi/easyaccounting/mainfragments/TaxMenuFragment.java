/*
 * Runs the tax menu screen. It inflates its layout, binds four entry rows (report, settings, VAT
 * info and a video link) and sends every click through one onClick handler. Each row registers
 * both its layout and its label, so a tap on either one reaches the same branch. The report and
 * VAT info entries first pass PV.checkAccessOrPrompt and do nothing when it returns false. The
 * settings and video entries open with no such check.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport.TaxMainReportActivity;
import com.dalvifen.fadi.easyaccounting.zkahsdk.taxreport.TaxSettings;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogVatInfoSetting;

public class TaxMenuFragment extends Fragment implements View.OnClickListener {

    private LinearLayout taxReportLayout, taxSettingsLayout, vatInfoLayout, videoLayout;
    private TextView taxReportText, taxSettingsText, vatInfoText, videoText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getActivity());
        return inflater.inflate(R.layout.fragment_tax_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PV.applyLocale(getActivity());
        bindViews(view);
    }

    /**
     * Looks up each view in the inflated layout and registers it right away. An id missing from
     * the layout would give null and throw on the listener call.
     */
    private void bindViews(View view) {
        taxReportLayout = view.findViewById(R.id.taxReportLayout);
        taxReportLayout.setOnClickListener(this);
        taxReportText = view.findViewById(R.id.taxReportText);
        taxReportText.setOnClickListener(this);

        taxSettingsLayout = view.findViewById(R.id.taxSettingsLayout);
        taxSettingsLayout.setOnClickListener(this);
        taxSettingsText = view.findViewById(R.id.taxSettingsText);
        taxSettingsText.setOnClickListener(this);

        vatInfoLayout = view.findViewById(R.id.vatInfoLayout);
        vatInfoLayout.setOnClickListener(this);
        vatInfoText = view.findViewById(R.id.vatInfoText);
        vatInfoText.setOnClickListener(this);

        videoLayout = view.findViewById(R.id.videoLayout);
        videoLayout.setOnClickListener(this);
        videoText = view.findViewById(R.id.videoText);
        videoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are compared after offsetId, the same way as in the main menu.
        if (view.getId() == offsetId(R.id.taxReportText) || view.getId() == offsetId(R.id.taxReportLayout)) {
            // When access is refused, the method returns early and the report screen is not
            // started.
            if (!PV.checkAccessOrPrompt(requireActivity(), true)) return;
            startActivity(new Intent(getActivity(), TaxMainReportActivity.class));
        } else if (view.getId() == offsetId(R.id.taxSettingsLayout) || view.getId() == offsetId(R.id.taxSettingsText)) {
            startActivity(new Intent(getContext(), TaxSettings.class));
        } else if (view.getId() == offsetId(R.id.vatInfoLayout) || view.getId() == offsetId(R.id.vatInfoText)) {
            if (!PV.checkAccessOrPrompt(requireActivity(), true)) return;
            DialogVatInfoSetting.Factory.create().show(requireActivity().getSupportFragmentManager(),null);
        } else if (view.getId() == offsetId(R.id.videoLayout) || view.getId() == offsetId(R.id.videoText)) {
            // Sends a view intent for a web playlist URI, which the system routes to whichever app
            // handles it. If no app can handle it, startActivity throws ActivityNotFoundException,
            // and nothing here catches it.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID_PLACEHOLDER")
            ));
        }
    }

    /**
     * Adds PV.bufferSize to a layout id so that onClick can match clicked view ids against the
     * shifted value.
     */
    public Integer offsetId(Integer id) {
        return id + PV.bufferSize;
    }
}
