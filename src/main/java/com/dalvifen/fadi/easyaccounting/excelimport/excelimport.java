package com.dalvifen.fadi.easyaccounting.excelimport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.ExcelImportType;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.pricespkg.PriceImportItem;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import model.Material;

/**
 * Excel import: the user picks an .xls file and its first sheet is read into rows for the
 * listener, which gets them through GetValueObject(list, type name). The columns follow the
 * program's own Excel exports:
 * MAT name, purchase price, sale price, barcode (a list of Material);
 * PRICE "material-unit-order", unit, name, purchase price, sale price (a list of PriceImportItem);
 * BELL name, quantity, price, barcode (a list of Material for the bill lines).
 * Rows without a name, or for PRICE without a readable id, are skipped.
 */
public class excelimport extends WidthRatioDialog implements View.OnClickListener {
    private static final int REQUEST_FILE = 4711;

    private ExcelImportType type = ExcelImportType.MAT;
    private IFDataChange listener;
    private TextView statusView;

    public static excelimport newInstance(ExcelImportType type, IFDataChange listener) {
        excelimport dialog = new excelimport();
        dialog.type = type;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives in a field, so the instance is kept across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        View root = inflater.inflate(R.layout.dialog_excel_import, container, false);
        TextView columnsView = root.findViewById(R.id.excel_columns);
        statusView = root.findViewById(R.id.excel_status);
        switch (type) {
            case PRICE:
                columnsView.setText(R.string.excel_import_columns_price);
                break;
            case BELL:
                columnsView.setText(R.string.excel_import_columns_bell);
                break;
            default:
                columnsView.setText(R.string.excel_import_columns_mat);
        }
        root.findViewById(R.id.excel_choose).setOnClickListener(this);
        root.findViewById(R.id.excel_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.excel_choose) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel", "application/octet-stream"});
            startActivityForResult(Intent.createChooser(intent, getString(R.string.excel_import_choose)), REQUEST_FILE);
        } else if (v.getId() == R.id.excel_cancel) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        List<Object> rows;
        try {
            rows = readRows(data.getData());
        } catch (Exception e) {
            PV.logError(e.toString());
            Toasty.error(requireContext(), R.string.excel_import_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (rows.isEmpty()) {
            statusView.setText(R.string.excel_import_empty);
            return;
        }
        if (listener != null) listener.GetValueObject(rows, type.name());
        dismiss();
    }

    private List<Object> readRows(Uri uri) throws Exception {
        List<Object> rows = new ArrayList<>();
        Workbook workbook;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            workbook = Workbook.getWorkbook(in);
        }
        try {
            Sheet sheet = workbook.getSheet(0);
            for (int r = 0; r < sheet.getRows(); r++) {
                Cell[] cells = sheet.getRow(r);
                Object row;
                switch (type) {
                    case PRICE:
                        row = priceRow(cells);
                        break;
                    case BELL:
                        row = billRow(cells);
                        break;
                    default:
                        row = materialRow(cells);
                }
                if (row != null) rows.add(row);
            }
        } finally {
            workbook.close();
        }
        return rows;
    }

    private static String text(Cell[] cells, int index) {
        if (index >= cells.length || cells[index] == null) return "";
        String value = cells[index].getContents();
        return value == null ? "" : value.trim();
    }

    private static String number(Cell[] cells, int index) {
        String value = PV.arabicDigitsToLatin(text(cells, index));
        return PV.isDouble(value) ? value : "0";
    }

    private Material materialRow(Cell[] cells) {
        String name = text(cells, 0);
        if (name.isEmpty()) return null;
        Material m = new Material(getContext());
        m.name = name;
        m.prop3 = number(cells, 1);
        m.unit1Price = number(cells, 2);
        m.barcode1 = text(cells, 3);
        return m;
    }

    private Material billRow(Cell[] cells) {
        String name = text(cells, 0);
        if (name.isEmpty()) return null;
        Material m = new Material(getContext());
        m.name = name;
        m.quantity = number(cells, 1);
        m.unit1Price = number(cells, 2);
        String barcode = text(cells, 3);
        m.barcode1 = barcode.isEmpty() ? null : barcode;
        return m;
    }

    private PriceImportItem priceRow(Cell[] cells) {
        String[] id = text(cells, 0).split("-");
        if (id.length != 3 || !PV.isInteger(id[0]) || !PV.isInteger(id[1]) || !PV.isInteger(id[2]))
            return null;
        return new PriceImportItem(
                Integer.parseInt(id[0]),
                Integer.parseInt(id[1]),
                Integer.parseInt(id[2]),
                text(cells, 2),
                PV.parseDoubleSafe(number(cells, 3)),
                PV.parseDoubleSafe(number(cells, 4)));
    }
}
