/*
 * A dialog that changes an existing bill to one of five type codes chosen with radio buttons. The
 * confirm button changes the type in place through changeBellType. The calc button copies the bill
 * under the new type with copyBell and then opens the copy in BillMain. On success, both paths
 * load the affected bill's materials and run a DbAsyncTask with CalcGain over them. They then
 * notify the listener, set PV.noValue and PV.isLicensed, and dismiss. The bill and listener must
 * be supplied through newInstance, because they live only in fields.
 */
package com.dalvifen.fadi.easyaccounting.bells;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.util.List;

import model.Bell;
import model.BellRecord;
import es.dmoral.toasty.Toasty;
public class BellTypeDialog extends WidthRatioDialog implements View.OnClickListener, CompletionListener {
    View rootView;
    private TextView calcButton;
    private TextView confirmButton;
    private BellRecord bellInfo;
    private RadioButton radioOption1;
    private RadioButton radioOption13;
    private RadioButton radioOption14;
    private RadioButton radioOption15;
    private RadioButton radioOption2;
    private IFDataChange dataChangeListener;

    public BellTypeDialog() {
    }

    /**
     * copyBell returns the new bill's id as a string, and "0" means no copy was made; in that case
     * nothing else happens and no message is shown. The code from selectedTypeCode, including its
     * "0" for no selection, is passed on unchanged.
     */
    private void saveWithCalc(String typeCode) {
        Bell b = new Bell(requireContext());
        String newbellid = b.copyBell(bellInfo.bellId, typeCode);
        if (!newbellid.equals("0")) {
            List listt = new Bell(requireContext()).getMaterials(Integer.valueOf(newbellid), false);
            if (listt != null) {
                // The gain calculation runs on the new bill's id and materials, not on the
                // original bill's.
                DbAsyncTask ww = (DbAsyncTask) new DbAsyncTask(requireContext(), listt, PV.METHODS.CalcGain).execute(newbellid);
            }
            // dataChangeListener is set only by newInstance, so a dialog built any other way fails
            // here.
            dataChangeListener.GetValueObject("", "");
            Toasty.success(requireContext(), "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة", Toast.LENGTH_SHORT).show();
            PV.noValue = 1;
            PV.isLicensed = true;
            dismiss();
            // The new id is passed as a string extra to the bill screen after the dialog is
            // dismissed.
            openBillMain(newbellid);
        }
    }

    private void saveWithoutCalc(String typeCode) {

        // Success is recognised only by serverMessage equal to "done"; any other message leaves
        // the dialog open with no feedback.
        if (new Bell(requireContext()).changeBellType(bellInfo.bellId, typeCode).serverMessage.equals("done")) {

            List listt = new Bell(requireContext()).getMaterials(bellInfo.bellId, false);
            if (listt != null) {
                DbAsyncTask w = (DbAsyncTask) new DbAsyncTask(requireContext(), listt, PV.METHODS.CalcGain).execute(bellInfo.bellId);
            }
            dataChangeListener.GetValueObject("", "");
            Toasty.success(requireContext(), "تمت العملية بنجاح", Toast.LENGTH_SHORT).show();
            PV.noValue = 1;
            PV.isLicensed = true;
            dismiss();
        }

    }


    private void bindViews(View view) {
        this.radioOption2 = view.findViewById(R.id.radioOption2);
        this.radioOption1 = view.findViewById(R.id.radioOption1);
        this.confirmButton = view.findViewById(R.id.confirm_button);
        this.calcButton = view.findViewById(R.id.calc_button);
        this.radioOption13 = view.findViewById(R.id.radioOption13);
        this.radioOption14 = view.findViewById(R.id.radioOption14);
        this.radioOption15 = view.findViewById(R.id.radioOption15);
        this.confirmButton.setOnClickListener(this);
        this.calcButton.setOnClickListener(this);
    }

    /**
     * Options are checked in the order 1, 2, 14, 13, 15, and the first checked one wins. If none
     * is checked, it shows a warning and returns "0".
     */
    private String selectedTypeCode() {
        if (this.radioOption1.isChecked()) {
            return "1";
        }
        if (this.radioOption2.isChecked()) {
            return "2";
        }
        if (this.radioOption14.isChecked()) {
            return "14";
        }
        if (this.radioOption13.isChecked()) {
            return "13";
        }
        if (this.radioOption15.isChecked()) {
            return "15";
        }
        Toasty.warning(requireContext(), "يرجى تحديد النوع", Toast.LENGTH_SHORT).show();
        return "0";
    }

    /**
     * The arguments bundle is empty; the bill and listener go only into fields. A fragment the
     * framework rebuilds through the no-argument constructor therefore has both null, while
     * setRetainInstance keeps this instance across configuration changes.
     */
    public static BellTypeDialog newInstance(BellRecord bell, IFDataChange listener) {
        BellTypeDialog frag = new BellTypeDialog();
        Bundle args = new Bundle();
        frag.dataChangeListener = listener;
        frag.bellInfo = bell;
        frag.setArguments(args);
        return frag;
    }

    /**
     * Two TempStore entries are written before the activity starts, so BillMain can read them when
     * it opens.
     */
    private void openBillMain(String id) {
        Intent intent = new Intent(requireContext(), BillMain.class);
        intent.putExtra("bell_ID", id);
        TempStore.put(1, "isCall");
        TempStore.put("1", "defualtAccount");
        requireContext().startActivity(intent);
    }

    @Override
    public void GetComplete(Object res, PV.METHODS methods) {
    }

    @Override
    public void onClick(View view) {

        // Buttons are told apart by object identity with the views bound in bindViews.
        if (view == this.confirmButton) {
            saveWithoutCalc(this.selectedTypeCode());
            return;
        }

        if (view == this.calcButton) {
            saveWithCalc(this.selectedTypeCode());
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        this.rootView = inflater.inflate(R.layout.bell_type_dialog_layout, container, false);
        this.bindViews(this.rootView);
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
