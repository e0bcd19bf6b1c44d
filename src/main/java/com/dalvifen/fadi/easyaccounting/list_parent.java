/*
 * Creates, renames or deletes a single material group (MaterialGroup). onCreate loads all groups,
 * then loadSelected takes the parentId the caller left in TempStore under "callObj" and fills the
 * name box from the matching group. A parentId of 0 gives an empty form for a new group. Saving
 * goes to saveNew while parentId is 0 and to updateExisting otherwise, and each successful change
 * sets PV.noValue to 1 so list_item reloads when it comes back into view.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import model.MaterialGroup;

import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class list_parent extends AppCompatActivity implements View.OnClickListener {
    MaterialGroup currentRecord;
    EditText nameEdit;
    Button newButton;
    Button saveButton;
    Button deleteButton;
    ProgressDialog progressDialog;
    /**
     * Name as loaded or last saved; rename receives it as the old name while currentRecord.name
     * already holds the new one.
     */
    String currentName = "";

    private List items = new ArrayList<>();


    private boolean validateName() {
        // Only an empty name is rejected, and the error is shown on the field itself.
        if (nameEdit.getText().toString().isEmpty()) {
            nameEdit.setError(getString(R.string.errEmpty));
            return false;
        }
        return true;
    }

    private void initViews() {
        nameEdit = findViewById(R.id.EdtUnitName);
        newButton = findViewById(R.id.btnCardView);
        saveButton = findViewById(R.id.TbnSave);
        deleteButton = findViewById(R.id.TbnDelete);

        deleteButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    private void resetForm() {
        currentRecord = new MaterialGroup(this);
        // parentId 0 marks an unsaved group, so delete is hidden because nothing is stored yet.
        currentRecord.parentId = 0;
        nameEdit.setText("");
        deleteButton.setVisibility(View.GONE);
        newButton.setVisibility(View.GONE);
        saveButton.setText(R.string.select_one);
    }

    private void saveNew() {
        // Only the string "done" counts as success; any other text is shown as the error and
        // nothing else changes.
        String retMsg = currentRecord.insert();
        if (!retMsg.equals("done")) {
            Toasty.error(this, retMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Replaces the in-memory record with findLast's result, so later renames and deletes work
        // on the stored group.
        currentRecord = currentRecord.findLast();
        currentName = currentRecord.name;
        items = new MaterialGroup(this).loadAll();

        PV.noValue = 1;
        deleteButton.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.btn_update);
        ShowProgress(this);
    }

    private void updateExisting() {

        // On success currentName takes the new name, so a second rename in the same session passes
        // the right old name.
        String retmsg = currentRecord.rename(currentName);
        if (!retmsg.equals("done")) {
            Toasty.error(this, retmsg, Toast.LENGTH_SHORT).show();
            return;
        }

        currentName = currentRecord.name;
        PV.noValue = 1;
        ShowProgress(this);

    }

    private void confirmDelete() {
        // A group that still holds materials can't be deleted. The count goes into the warning,
        // shown with duration 1, the value of Toast.LENGTH_LONG.
        Integer cnt = currentRecord.countMaterials();

        if (cnt > 0) {
            Toasty.warning(this, String.format(getString(R.string.not_have_child_unit), cnt), 1).show();
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.message_delete_title);
        dialog.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After deleting, the screen closes, and PV.noValue makes list_item reload on
                // return.
                currentRecord.delete();
                PV.noValue = 1;
                PV.isLicensed = true;
                Toasty.success(list_parent.this, R.string.message_deleted, Toast.LENGTH_SHORT, true).show();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }


    private void loadSelected() {
        currentRecord = new MaterialGroup(this);
        // The value is cast to Integer, and Objects.equals below compares ids by value, not by
        // boxed reference. If no group matches, the name box is left as it is.
        currentRecord.parentId = (Integer) TempStore.take("callObj");


        if (currentRecord.parentId == 0)
            resetForm();

        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(currentRecord.parentId, ((MaterialGroup) items.get(i)).parentId)) {
                currentRecord = (MaterialGroup) items.get(i);
                currentName = currentRecord.name;
                nameEdit.setText(currentName);
                break;
            }

        }
    }

    /**
     * Shows the wait dialog, then after PV.millisPerSecond dismisses it and shows a done toast.
     * The Handler posts to the calling thread, which is the main thread when this is reached from
     * a click.
     */
    public void ShowProgress(final Context context) {

        try {

            progressDialog.setMessage(getString(R.string.message_wait));
            progressDialog.show();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressDialog.dismiss();
                    Toasty.success(context, R.string.message_done, Toast.LENGTH_SHORT, true).show();
                }
            }, PV.millisPerSecond);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCardView) {

            resetForm();

        } else if (id == R.id.TbnDelete) {

            if (currentRecord == null || currentRecord.parentId == 0)
                return;

            // A group with parentId 1 is refused with err_parent_of_materials.
            if (currentRecord.parentId == 1) {
                Toasty.error(this, R.string.err_parent_of_materials, Toast.LENGTH_SHORT).show();
                return;
            }

            confirmDelete();

        } else if (id == R.id.TbnSave) {

            if (!validateName())
                return;

            // Names are stored upper-cased, using the device's default locale.
            currentRecord.name = nameEdit.getText().toString().toUpperCase();

            if (currentRecord.parentId == 0) {
                saveNew();
            } else {
                updateExisting();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_list_parent);
        initViews();



        progressDialog = new ProgressDialog(this);
        // Groups must be loaded before loadSelected, which searches them for the chosen id;
        // progressDialog likewise must exist before any ShowProgress call.
        items =  new MaterialGroup(this).loadAll();
        loadSelected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing, for example when the screen closes before the delayed dismiss
        // runs, is cancelled so it does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
