package com.dalvifen.fadi.easyaccounting.backup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.util.List;

public class dailog_filelist extends WidthRatioDialog implements View.OnClickListener {
    View rootView;
    RecyclerView recyclerView;
    EditText search_censor;
    private IFDataChange listener;
    private List files;

    /**
     * Creates the dialog for the given files; the listener receives the id of the chosen file.
     */
    public static dailog_filelist newInstance(List files, IFDataChange listener) {
        dailog_filelist f = new dailog_filelist();

        Bundle args = new Bundle();
        f.files = files;
        f.listener = listener;
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.dailog_activity_file_select, container, false);
        recyclerView = rootView.findViewById(R.id.rv_file_select);
        search_censor = rootView.findViewById(R.id.serach_censor);

        filelist_adapter fadapter = new filelist_adapter(files, getActivity(), new IFDataChange() {
            @Override
            public void GetValueObject(Object Value, String Flag) {

                if (Flag.equals("google_id")) {
                    listener.GetValueObject(Value, "google_id");
                    dismiss();
                }

            }

            @Override
            public void GetValueObject(List<Object> Value) {
            }
        });
        recyclerView.setAdapter(fadapter);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fadapter.notifyDataSetChanged();

        search_censor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fadapter.getFilter().filter(s.toString());
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
