/*
 * Edits one Material record that the host activity keeps in its settings field; the fragment shows
 * that record and writes it back. onCreateView takes the record, binds the widgets, fills the type
 * spinner from MaterialGroup.loadAll and then calls loadFromDetail to copy the record into the
 * widgets. readFields copies widget values back into the record; saveRecord inserts it when id is
 * 0 and updates it otherwise. onDetach stores the edited record back on the host so it survives
 * leaving the fragment.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvifen.fadi.easyaccounting.Apatpters.DropDownAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.Material;
import model.MaterialGroup;
import es.dmoral.toasty.Toasty;
public class fragment_mat_main extends Fragment implements View.OnClickListener {

    /**
     * The record being edited. It is the same object as the host's settings until insertRecord
     * replaces both with the refreshed copy.
     */
    public Material material;
    RadioButton sellRadio;
    RadioButton purchaseRadio;
    EditText nameField;
    EditText noteField;
    EditText codeField;
    EditText barcodeField;
    EditText priceField;
    CheckBox activeCheck;
    Button copyButton;
    Button saveButton;
    Button deleteButton;
    Spinner typeSpinner;
    ProgressDialog progressDialog;
    String savedName = "";
    /**
     * Read by the delayed runnable in ShowProgress to decide whether to show the added toast.
     * saveRecord clears it first and only a successful insert sets it.
     */
    private boolean itemAdded = false;
    /**
     * Backs the type spinner, so a list index equals a spinner position; loadFromDetail and
     * readFields rely on this.
     */
    List itemTypes = new ArrayList<>();

    private boolean validateName() {
        if (nameField.getText().toString().isEmpty()) {
            nameField.setError(getString(R.string.field_required));
            return false;
        }
        return true;
    }

    /**
     * Reads the host's settings again on every call, so after a copy it shows the new object. Type
     * "p" checks purchase and any other value checks sell; showPos "y" checks active.
     */
    private void loadFromDetail() {
        Material m = ((mat_detail) getActivity()).settings;
        material = m;
        nameField.setText(m.name);
        codeField.setText(material.nameEng);
        noteField.setText(material.printName);
        sellRadio.setChecked(!material.type.equals("p"));
        purchaseRadio.setChecked(material.type.equals("p"));
        barcodeField.setText(material.countAsk);
        activeCheck.setChecked(material.showPos.equals("y"));
        priceField.setText(material.note);

        // Selects the last group whose parentId equals the record's parentId parsed as an Integer.
        // With no match the spinner keeps its current position.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (Objects.equals(((MaterialGroup) itemTypes.get(i)).parentId, Integer.valueOf(material.parentId))) {
                typeSpinner.setSelection(i);
            }
        }

        // An id of 0 marks a record not stored yet, so delete and copy are hidden and the save
        // button reads as a new-item action.
        if (m.id == 0) {
            deleteButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            saveButton.setText(R.string.save_new_item_button);
        }
    }

    private void insertRecord() {
        ServerMessage result = material.insertMaterial();
        Toasty.normal(getActivity(), result.localizedText, Toast.LENGTH_SHORT).show();

        // A negative code or a code of 1 ends here after the message toast, leaving the buttons
        // and itemAdded unchanged.
        if (result.code < 0) return;
        if (result.code == 1) return;

        savedName = material.name;
        itemAdded = true;

        if (result.code != 1) {
            result.code.intValue();
        }

        // The fragment and the host both receive the refreshed object, so they keep sharing one
        // record for later saves.
        material = material.refresh();
        ((mat_detail) getActivity()).settings = material;

        PV.noValue = 1;

        // Reverses what loadFromDetail does for id 0, switching the screen to edit mode after a
        // successful insert.
        deleteButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.update_item_button);
    }

    /**
     * Order matters: validate first, then show the dialog, then readFields so insert or update
     * sees the current widget values. Insert runs in this call, so itemAdded is already set when
     * the delayed runnable checks it.
     */
    private void saveRecord() {
        if (!validateName()) return;
        itemAdded = false;
        ShowProgress(getContext());

        readFields();

        if (material.id == 0) {
            insertRecord();
        } else {
            updateRecord();
        }
    }

    private void updateRecord() {
        ServerMessage result = material.updateMaterial();
        Toasty.normal(getActivity(), result.localizedText, Toast.LENGTH_SHORT).show();
        if (result.code < 0) return;
        if (result.code == 1) return;

        savedName = material.name;

        result.code.intValue();

        // A non-null value stored under "Position" is copied into PV.noValue; null leaves
        // PV.noValue as it was.
        Integer position = (Integer) TempStore.take("Position");
        if (position != null) {
            PV.noValue = position;
        }
    }

    private void bindViews(View v) {
        typeSpinner = v.findViewById(R.id.typeSpinner);
        nameField = v.findViewById(R.id.nameField);
        noteField = v.findViewById(R.id.noteField);
        codeField = v.findViewById(R.id.codeField);
        barcodeField = v.findViewById(R.id.barcodeField);
        priceField = v.findViewById(R.id.priceField);
        sellRadio = v.findViewById(R.id.sellRadio);
        purchaseRadio = v.findViewById(R.id.purchaseRadio);
        activeCheck = v.findViewById(R.id.activeCheck);
        copyButton = v.findViewById(R.id.copyButton);
        saveButton = v.findViewById(R.id.saveButton);
        deleteButton = v.findViewById(R.id.deleteButton);

        copyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // ShowProgress uses this dialog, so bindViews must run before any save.
        progressDialog = new ProgressDialog(getContext());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.copyButton) {
            ((mat_detail) getActivity()).copyMaterial();
            loadFromDetail();

        } else if (v.getId() == R.id.saveButton) {
            saveRecord();
        } else if (v.getId() == R.id.deleteButton && material.deleteMaterial().code == 0) {
            Toasty.info(getActivity(), R.string.item_removed_msg, Toast.LENGTH_SHORT, true).show();
            PV.noValue = 1;
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        View v = inflater.inflate(R.layout.fragment_mat_main, container, false);
        material = ((mat_detail) getActivity()).settings;
        bindViews(v);

        MaterialGroup mt = new MaterialGroup(getContext());
        // Must come before loadFromDetail, whose selection loop indexes itemTypes.
        itemTypes = mt.loadAll();

        typeSpinner.setAdapter(new DropDownAdapter(
                getActivity(),
                R.layout.row_mat_type,
                itemTypes,
                getActivity().getLayoutInflater()
        ));

        loadFromDetail();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the fragment is destroyed is cancelled here instead of
        // waiting for its delayed dismiss.
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        readFields();
        ((mat_detail) getActivity()).settings = material;
    }

    /**
     * The reverse of loadFromDetail's field mapping. Type becomes "p" only when purchase is
     * checked and "s" otherwise. A spinner item must be selected: with an empty group list the
     * cast of getSelectedItem has nothing to read.
     */
    public void readFields() {
        material.name = nameField.getText().toString();
        material.nameEng = codeField.getText().toString();
        material.printName = noteField.getText().toString();
        material.type = purchaseRadio.isChecked() ? "p" : "s";
        material.countAsk = barcodeField.getText().toString();
        material.showPos = activeCheck.isChecked() ? "y" : "n";
        material.note = priceField.getText().toString();
        material.parentId = String.valueOf(((MaterialGroup) typeSpinner.getSelectedItem()).parentId);
    }

    /**
     * Shows the wait dialog and posts a runnable that closes it after PV.millisPerSecond
     * milliseconds. Any exception is printed and swallowed, so the save that follows still runs.
     */
    public void ShowProgress(Context context) {
        try {
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (itemAdded)
                        Toasty.info(context, R.string.item_added_msg, Toast.LENGTH_SHORT, true).show();
                }
            }, PV.millisPerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
