/*
 * Dialog that shows a fixed list of 28 currencies, each with a name, symbol and flag drawable, in
 * a ListView. The list is filled through CurrencyChooserAdapter, which is given the IFDataChange
 * listener passed to newInstance. The most recently created dialog is kept in the static instance
 * field.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvifen.fadi.easyaccounting.Apatpters.CurrencyChooserAdapter;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.util.ArrayList;

import model.ChoiceItem;

public class CurrencyPickerFragment extends WidthRatioDialog implements View.OnClickListener {
    public static CurrencyPickerFragment instance;
    View rootView;
    private ListView currencyList;
    EditText searchEdit;
    CurrencyChooserAdapter currencyAdapter;
    private IFDataChange dataChangeListener;


    private void setupViews() {
    }

    /**
     * Records the new dialog in the static instance field and keeps the change listener on it, so
     * onCreateView can hand that listener to the adapter. The listener lives only in a field, not
     * in the arguments Bundle.
     */
    public static CurrencyPickerFragment newInstance(IFDataChange dataChange) {
        instance = new CurrencyPickerFragment();
        instance.dataChangeListener = dataChange;
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, the dialog object survives a configuration change, and so
        // does the dataChangeListener field, which is not in the arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.fragment_currency_picker, container, false);
        setupViews();
        // The title feature has to be requested before the dialog's content is shown, which is why
        // it is done here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        PM.getStringWithDefault(PM.names.lang,getActivity(),"ar");
        currencyList = (ListView)rootView. findViewById(R.id.currenciesList);
        searchEdit  =rootView.findViewById(R.id.search_bell);
        // This local list has the same name as the ListView field and hides it. That is why the
        // adapter is set through this.currencyList below.
        final ArrayList<ChoiceItem> currencyList = new ArrayList<>();

        // Each entry supplies a display name, a symbol and a flag drawable, with the other two
        // text slots left empty. The order of these lines is the order shown in the list.
        currencyList.add(new ChoiceItem("يورو", "", "€", "", R.drawable.euro));
        currencyList.add(new ChoiceItem("دولار", "", "$", "", R.drawable.dollar));
        currencyList.add(new ChoiceItem("ريال سعودي", "", "ر.س", "", R.drawable.saudi));
        currencyList.add(new ChoiceItem("جنيه مصري", "", "ج.م", "", R.drawable.egypt));
        currencyList.add(new ChoiceItem("دينار اردني", "", "د.ا", "", R.drawable.jordan));
        currencyList.add(new ChoiceItem("ريال يمني", "", "﷼", "", R.drawable.yemen));
        currencyList.add(new ChoiceItem("ليرة تركية", "", "₺", "", R.drawable.turkey));
        currencyList.add(new ChoiceItem("دينار عراقي", "", "ع.د", "", R.drawable.iraq));
        currencyList.add(new ChoiceItem("فلسطين", "", "INS", "", R.drawable.palastine));
        currencyList.add(new ChoiceItem("جنيه سوداني", "", "ج.س", "", R.drawable.sudan));
        currencyList.add(new ChoiceItem("ليرة لبنانية", "", "ل.ل", "", R.drawable.lebanon));
        currencyList.add(new ChoiceItem("درهم اماراتي", "", "د.إ", "", R.drawable.uae));
        currencyList.add(new ChoiceItem("ديناري كويتي", "", "د.ك", "", R.drawable.kuwait));
        currencyList.add(new ChoiceItem("ليرة سورية", "", "ل.س", "", R.drawable.syria));
        currencyList.add(new ChoiceItem("ريال قطري", "", "ر.ق", "", R.drawable.qatar));
        currencyList.add(new ChoiceItem("ريال عماني", "", "ر.ع.", "", R.drawable.oman));
        currencyList.add(new ChoiceItem("دينار بحريني", "", "ب.د", "", R.drawable.bahrain));
        currencyList.add(new ChoiceItem("درهم مغربي", "", "د.م.", "", R.drawable.maroco));
        currencyList.add(new ChoiceItem("دينار تونسي", "", "د.ت", "", R.drawable.tunisia));
        currencyList.add(new ChoiceItem("دينار جزائري", "", "د.ج", "", R.drawable.algeria));
        currencyList.add(new ChoiceItem("دينار ليبي", "", "ل.د", "", R.drawable.libya));
        currencyList.add(new ChoiceItem("اوقية موريتانية", "", "أ.م", "", R.drawable.mary));
        currencyList.add(new ChoiceItem("فرنك جيبوتي", "", "ف.ج", "", R.drawable.barnok));
        currencyList.add(new ChoiceItem("شلن صومالي", "", "شلن", "", R.drawable.shilin));
        currencyList.add(new ChoiceItem("ين", "", "¥", "", R.drawable.yen));
        currencyList.add(new ChoiceItem("يوان", "", "¥", "", R.drawable.china));
        currencyList.add(new ChoiceItem("جنيه استرليني", "", "£", "", R.drawable.uk));
        currencyList.add(new ChoiceItem("ريال ايراني", "", "﷼", "", R.drawable.iran));
        currencyAdapter = new CurrencyChooserAdapter(currencyList, getActivity(),this.dataChangeListener);
        this.currencyList.setAdapter(currencyAdapter);

        return rootView;


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }


}
