/*
 * Reads the agent and contact entries from TempStore and reports a Show connect for the agent's
 * country. It then saves the phone, the payment links and the bank fields under PM names so the
 * country fragments can read them back by name. The fragment is chosen by testing the country
 * string with contains against Arabic country names in a fixed order, and the first match wins.
 * Any other country falls back to AgentFragment. The close label finishes the activity.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.R;

import agents.AgentEntry;

/**
 * Opens the agent contact screen and picks a country-specific payment page for the agent handed
 * over through TempStore.
 */
public class CallAgent extends AppCompatActivity implements View.OnClickListener {
    TextView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_call_agent);
        if (savedInstanceState != null) {
            // On recreation the fragments and preference values are restored, and the stored
            // entries were already taken on the first creation.
            closeButton = (TextView) findViewById(R.id.category_skip_text);
            closeButton.setOnClickListener(this);
            return;
        }
        // Both entries must be present on first creation, because agentEntry.country and the
        // contactInfo fields are dereferenced below without null checks.
        AgentEntry agentEntry = (AgentEntry) TempStore.take("agent");
        ContactInfo contactInfo = (ContactInfo) TempStore.take("info");

        PaymentRouter.Companion foo = PaymentRouter.Companion;
        foo.reportConnect(agentEntry.country, ConnectType.Show);
        // These writes come before any fragment is added, and the fragments read the phone and
        // links back under the same names.
        PM.putString(PM.names.AgentPhone, agentEntry.phone, this);

        PM.putString(PM.names.gulf, contactInfo.gulf, this);
        PM.putString(PM.names.eg500, contactInfo.eg500, this);
        PM.putString(PM.names.eg1000, contactInfo.eg1000, this);

        PM.putString(PM.names.rajhi, contactInfo.rajhi, this);
        PM.putString(PM.names.rajhi_sn, contactInfo.rajhi_sn, this);
        PM.putString(PM.names.rajhi_iban, contactInfo.rajhi_iban, this);


        closeButton = (TextView) findViewById(R.id.category_skip_text);

        closeButton.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // SaudiFragment is added first; the branch below then replaces the container's content,
        // tagged "tag", with the page for the matched country.
        fragmentManager.beginTransaction().setReorderingAllowed(true).add(R.id.categories_container, SaudiFragment.class, null).commit();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("phone", agentEntry.phone);

        // pick the payment page by the agent's country
        if (agentEntry.country.contains("سوريا")) {
            // The tests run top to bottom and stop at the first hit, so a value holding two of
            // these names gets the earlier one's page. This Syria branch is the only one that
            // commits the transaction made above.
            transaction.replace(R.id.categories_container, SyriaFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("سعودي")) {
            fragmentManager.beginTransaction().replace(R.id.categories_container, SaudiFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("اليمن")) {
            fragmentManager.beginTransaction().replace(R.id.categories_container, YemenAgentFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("فلسط")) {
            fragmentManager.beginTransaction().replace(R.id.categories_container, PalestineFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("أردن")) {
            fragmentManager.beginTransaction().replace(R.id.categories_container, JordanAgentFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("تركيا")) {
            fragmentManager.beginTransaction().replace(R.id.categories_container, TurkeyAgentFragment.class, null, "tag").commit();
        } else if (agentEntry.country.contains("مصر")) {
            // Example: a country reading "مصر" fails the six tests above and loads
            // EgyptAgentFragment.
            fragmentManager.beginTransaction().replace(R.id.categories_container, EgyptAgentFragment.class, null, "tag").commit();
        } else {
            // Only this branch hands the entry back to TempStore, because AgentFragment reads
            // "agent" for its connect report; the Egypt, Jordan, Turkey and Yemen pages pass fixed
            // country names instead.
            TempStore.put(agentEntry, "agent");
            fragmentManager.beginTransaction().replace(R.id.categories_container, AgentFragment.class, null, "tag").commit();
        }

    }


    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();


        }
    }
}
