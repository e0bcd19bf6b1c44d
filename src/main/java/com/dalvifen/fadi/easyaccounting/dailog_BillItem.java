/*
 * Dialog for editing one bill line: quantity, price, total, comment and unit, with links to
 * material detail and flow screens and an image slider. newInstance stores the item, a copy of it,
 * the listeners and the position. onCreateView fills the fields and starts an async load of the
 * material's units. Its result in GetComplete fills the unit spinner and starts a second async
 * load of the cost, price and note for the chosen unit. One TextWatcher keeps the three numeric
 * fields consistent, depending on which field last got focus. On dismiss the edits are written
 * back and reported to the listener only when they differ from the stored copy.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.dalvifen.fadi.easyaccounting.Apatpters.AccountNameAdapter;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import filepicker.FilePicker;
import pickedfile.PickedFile;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import model.Bell;
import model.MaterialThumbStore;
import model.UnitRecord;

import slider.ImageSliderAdapter;

public class dailog_BillItem extends WidthRatioDialog implements View.OnClickListener, CompletionListener {
    View rootView;
    private BellItem bellItem;
    public EditText quantityEdit;
    private Boolean isNew = false;
    public EditText priceEdit;
    public EditText totalEdit, commentEdit;
    public TextView nameText, costText, totalText, noteText;
    private OnBellItemSelected dataActionListener;
    /**
     * Index of the item in the caller's list. It is returned to the listener and put into
     * TempStore.
     */
    int position;
    EditText barcodeEdit;

    ImageButton flowButton, deleteItemButton;

    private Bell dataSource;
    private IFDataChange dataChangeListener;
    List units;
    UnitRecord selectedUnit;
    Spinner unitSpinner;
    MaterialProgressBar progressBar;
    LinearLayout linearLayout;
    ImageButton removeButton;

    /**
     * Makes the unit spinner drop the first onItemSelected call after its listener is attached.
     * The initial unit's data is already requested right after setSelection.
     */
    Boolean skipNextSelection = true;
    int selectionCount = 0;
    private TextView flowLabel, detailLabel;
    /**
     * Copy of the item made in newInstance; onDismiss compares against it.
     */
    private BellItem originalItem;

    ImageView itemImage;

    UnitRecord originalUnit;

    /**
     * After any of the three fields gains focus, exactly one of these flags is true. They are set
     * by the focus listener in onCreateView.
     */
    Boolean isQuantityDriven = false, isPriceDriven = false, isTotalDriven = false;

    private SliderView imageSlider;

    /**
     * Parsed from the qty field of the Getdalog_BillItem result.
     */
    private Double unitPrice;

    private ImageSliderAdapter sliderAdapter;

    LinearLayout imagesLayout;

    /**
     * One watcher shared by the quantity, price and total fields.
     */
    private final TextWatcher recalcWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // recalculate sets text in another watched field, which calls this watcher again. The
            // flag stops that nested call from recalculating a second time.
            if (recalculating) return;
            recalculating = true;
            recalculate();
            recalculating = false;
        }
    };
    private boolean recalculating = false;
    /**
     * Taken from the BellPriceChange role in onCreateView. When false, total edits no longer
     * rewrite the price.
     */
    private boolean allowPriceChange = true;

    /**
     * Empty fields count as 0, and Arabic digits are converted before parsing. In quantity mode
     * total = quantity × price. In price mode the same applies, but only for a nonzero quantity.
     * In total mode price = total ÷ quantity; for example, quantity 4 with total 10 gives price
     * 2.5.
     */
    private void recalculate() {
        try {
            double quantity = quantityEdit.getText().toString().isEmpty() ? 0 : Double.parseDouble(PV.arabicDigitsToLatin(quantityEdit.getText().toString()));
            double price = priceEdit.getText().toString().isEmpty() ? 0 : Double.parseDouble(PV.arabicDigitsToLatin(priceEdit.getText().toString()));
            double total = totalEdit.getText().toString().isEmpty() ? 0 : Double.parseDouble(PV.arabicDigitsToLatin(totalEdit.getText().toString()));

            if (isQuantityDriven) {
                totalEdit.setText(PV.formatDecimal(quantity * price, -1));
            } else if (isPriceDriven) {
                if (quantity != 0) {
                    totalEdit.setText(PV.formatDecimal(quantity * price, -1));

                } else {
                    // With zero quantity the watcher is detached from all three fields, so later
                    // edits in this view no longer recalculate.
                    priceEdit.removeTextChangedListener(recalcWatcher);
                    quantityEdit.removeTextChangedListener(recalcWatcher);
                    totalEdit.removeTextChangedListener(recalcWatcher);
                }
            } else if (isTotalDriven) {
                if (quantity != 0) {
                    if (allowPriceChange) priceEdit.setText(PV.formatDecimal(total / quantity, -1));
                } else {
                    priceEdit.removeTextChangedListener(recalcWatcher);
                    quantityEdit.removeTextChangedListener(recalcWatcher);
                    totalEdit.removeTextChangedListener(recalcWatcher);
                }
            }
        } catch (Exception e) {
            // Non-numeric input lands here; it is logged and the fields are left as typed.
            PV.logError(e.toString());
        }
    }

    public dailog_BillItem() {
    }

    /**
     * Must run after the views are looked up and allowPriceChange is set, as onCreateView does.
     */
    private void applyPermissions() {

        if (!allowPriceChange)
            priceEdit.setEnabled(false); // تعطيل الحقل

        // Without the ShowMatReports role, the cost and the links to the material screens are
        // hidden.
        if (!RolePermissions.isAllowed(RoleNames.ShowMatReports))
        {
            costText.setVisibility(View.GONE);
            flowLabel.setVisibility(View.GONE);
            detailLabel.setVisibility(View.GONE);
        }


    }
    /**
     * Shows the stored thumbnail for the material. Any failure, including a non-numeric matId or
     * undecodable bytes, leaves the image as it was.
     */
    private void loadImage() {
        try {
            if (bellItem == null || bellItem.matId == null) return;

            MaterialThumbStore store = new MaterialThumbStore(requireContext());
            byte[] thumbnailBytes = store.getThumb(Integer.valueOf(bellItem.matId));

            if (thumbnailBytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);

                if (bmp != null) {
                    itemImage.setImageBitmap(bmp);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the slider for the item's material. When the adapter reports true, the slider is
     * built again from scratch.
     */
    private void loadSlider() {
        imagesLayout.setVisibility(View.VISIBLE);
        model.Material mat = new model.Material(getActivity());
        mat.id = Integer.valueOf(bellItem.matId);
        mat.name = bellItem.matName;
        sliderAdapter = new ImageSliderAdapter(getActivity(), mat, false, true,
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> vals) {

                    }

                    @Override
                    public void GetValueObject(Object val, String sender) {
                        // Compared with autoboxed Boolean.TRUE; any other value is ignored.
                        if (val.equals(true))
                        {
                            loadSlider();
                        }
                    }
                });

        imageSlider.setSliderAdapter(sliderAdapter);

        imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM); //set indicator animation by using IndicatorAnimations. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        imageSlider.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
    }

    /**
     * The item, listeners and position are set directly on the fragment, not stored in the
     * arguments bundle, which stays empty. The item's matId is also written to the shared
     * PV.selectedMatId.
     */
    public static dailog_BillItem newInstance(Boolean isNew , int position, final BellItem e, final Bell dataSource, OnBellItemSelected listener, IFDataChange dataChangeListener) {
        dailog_BillItem frag = new dailog_BillItem();
        Bundle args = new Bundle();
        frag.dataActionListener = listener;
        frag.dataChangeListener = dataChangeListener;
        // onDismiss compares the edited comment, quantity, price and unit with this copy's.
        frag.originalItem = new BellItem(e);
        // Makes the next onDismiss check the edits once.
        frag.changed = true;
        frag.isNew   = isNew;
        frag.setArguments(args);
        frag.setItem(e, dataSource);
        PV.selectedMatId = e.matId;
        frag.position = position;

        return frag;
    }
    /**
     * True from newInstance until the first dismiss. onDismiss resets it, so later dismissals
     * report nothing.
     */
    private boolean changed = false;

    public void setItem(final BellItem e, final Bell dataSource) {
        bellItem = e;
        this.dataSource = dataSource;
    }

    @Override
    public void GetComplete(Object e, PV.METHODS method) {
        // Price result: the result's qty becomes unitPrice and goes to totalText, and curPrice
        // goes to costText. The content hidden behind the progress bar is then shown.
        if (method == PV.METHODS.Getdalog_BillItem) {
            BellItem tmp = (BellItem) e;
            unitPrice = Double.valueOf(PV.arabicDigitsToLatin(tmp.qty));
            costText.setText(PV.formatMoneyString(tmp.curPrice));
            totalText.setText(PV.formatMoney(unitPrice));
            noteText.setText(tmp.note);
            linearLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (method == PV.METHODS.LoadUntsOfMat) {
            units = (List) e;

            unitSpinner.setAdapter(new AccountNameAdapter(getActivity(), R.layout.spinner_items, units, getActivity().getLayoutInflater()));

            Iterator<UnitRecord> iUnit = units.iterator();

            while (iUnit.hasNext()) {
                UnitRecord aUnit = iUnit.next();
                // The item's unit is stored as a string, so it is compared with the text of each
                // unit id.
                if (bellItem.unit.equals(aUnit.id.toString())) {
                    selectedUnit = aUnit;
                    originalUnit = selectedUnit;
                    break;
                }
            }
            // A unit matching bellItem.unit is selected; otherwise the first unit is used.
            if (selectedUnit == null) {
                selectedUnit = (UnitRecord) units.get(0);
            }
            // originalUnit ends up as the first unit in the list whichever unit matched, so the
            // spinner listener compares selections with the first unit.
            originalUnit = (UnitRecord) units.get(0);
            // The unit's order value is used as the spinner position, so it must equal the unit's
            // index in units.
            unitSpinner.setSelection(Integer.valueOf(selectedUnit.order));

            // Requests cost and price for the selected unit; the answer comes back in GetComplete.
            new DbAsyncTask(this, bellItem, PV.METHODS.Getdalog_BillItem).execute(selectedUnit, dataSource);

            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    selectedUnit = (UnitRecord) units.get(position);
                    // Both branches request prices for the unit now shown. The skip flag drops
                    // only the first call.
                    if (!selectedUnit.id.equals(originalUnit.id)) {
                        if (skipNextSelection) {
                            skipNextSelection = false;
                            return;
                        }
                        new DbAsyncTask(dailog_BillItem.this, bellItem, PV.METHODS.Getdalog_BillItem).execute(selectedUnit, dataSource);
                    } else {
                        if (skipNextSelection) {
                            skipNextSelection = false;
                            return;
                        }
                        new DbAsyncTask(dailog_BillItem.this, bellItem, PV.METHODS.Getdalog_BillItem).execute(originalUnit, dataSource);
                    }
                    selectionCount++;
                    if (skipNextSelection) skipNextSelection = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Only a unit other than the first one triggers a reload here.
                    if (!selectedUnit.id.equals(originalUnit.id))
                        new DbAsyncTask(dailog_BillItem.this, bellItem, PV.METHODS.Getdalog_BillItem).execute(selectedUnit, dataSource);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked file is copied into startup.reportFolder as bellItem.id + "_" + timestamp + "."
        // + extension. The slider is then rebuilt.
        if (FilePicker.isPickerResult(requestCode, resultCode, data)) {
            List<PickedFile> picked =
                    FilePicker.getPickedFiles(data);
            FilePicker.getFirstOrNull(data);
            for (PickedFile m : picked) {
                Uri uri = Uri.fromFile(new File(m.getPath()));
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                String to = startup.reportFolder+File.separator+bellItem.id+"_" + PV.timestampNow() + "." + extension;
                PV.runBackgroundTask(m.getPath(), to,getActivity());
            }
            loadSlider();
        }
    }

    @Override
    public void onClick(View v) {
        // The target activities read their inputs from TempStore, so every put must happen
        // before startActivity.
        if (v.getId() == R.id.removeButton || v.getId() == R.id.detailLabel) {
            Intent intent = new Intent(getActivity(), mat_detail_3.class);
            // The target activity reads these entries by the keys given as second arguments.
            TempStore.put(Integer.valueOf(bellItem.matId), "mat");
            TempStore.put("From_Mat", "FROM");
            TempStore.put(position, "Position");
            TempStore.put(dataActionListener, "dataActionListener");
            TempStore.put(bellItem, "BellItem");
            startActivity(intent);
        } else if (v.getId() == R.id.flowButton || v.getId() == R.id.flowLabel) {
            model.Material mat = new model.Material(getActivity());
            mat.id = Integer.valueOf(bellItem.matId);
            mat.name = bellItem.matName;
            TempStore.put(mat, "getMat");
            getActivity().startActivity(new Intent(getActivity(), mat_flow_search.class));

        } else if (v.getId() == R.id.deleteItemButton) {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(R.string.warning);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The deletion goes to the data change listener with the sender "delete_item",
                    // and then the dialog closes.
                    dataChangeListener.GetValueObject(bellItem, "delete_item");
                    dismiss();
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields set in newInstance
        // outside the arguments survive.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied before inflating so the dialog's strings follow it.
        PV.applyLocale(getContext());

        rootView = inflater.inflate(R.layout.daloig_bill_item, container, false);
        try {
            nameText = rootView.findViewById(R.id.nameText);
            quantityEdit = rootView.findViewById(R.id.quantityEdit);
            totalEdit = rootView.findViewById(R.id.totalEdit);
            removeButton = rootView.findViewById(R.id.removeButton);
            flowButton = rootView.findViewById(R.id.flowButton);
            ImageButton addImageButton = rootView.findViewById(R.id.addImageButton);
            barcodeEdit = rootView.findViewById(R.id.barcodeEdit);
            itemImage = rootView.findViewById(R.id.itemImage);
            removeButton.setOnClickListener(this);
            flowButton.setOnClickListener(this);
            detailLabel = rootView.findViewById(R.id.detailLabel);
            flowLabel = rootView.findViewById(R.id.flowLabel);
            flowLabel.setOnClickListener(this);
            detailLabel.setOnClickListener(this);
            deleteItemButton = rootView.findViewById(R.id.deleteItemButton);
            deleteItemButton.setOnClickListener(this);
            costText = rootView.findViewById(R.id.costText);
            totalText = rootView.findViewById(R.id.profitText);
            noteText = rootView.findViewById(R.id.noteText);
            commentEdit = rootView.findViewById(R.id.commentEdit);
            nameText = rootView.findViewById(R.id.nameText);
            priceEdit = rootView.findViewById(R.id.priceEdit);
            unitSpinner = rootView.findViewById(R.id.unitSpinner);
            linearLayout = rootView.findViewById(R.id.linearLayout);
            imageSlider = rootView.findViewById(R.id.imageSlider);
            imagesLayout = rootView.findViewById(R.id.imagesLayout);

            nameText.setText(bellItem.matName);
            quantityEdit.setText(PV.formatDecimalString(bellItem.qty, -1));
            priceEdit.setText(PV.formatDecimalString(bellItem.price, -1));
            // A non-numeric qty or price throws here; the catch logs it and the rest of this block
            // is skipped.
            Double total = Double.parseDouble(PV.arabicDigitsToLatin(bellItem.qty)) * Double.parseDouble(PV.arabicDigitsToLatin(bellItem.price));
            totalEdit.setText(PV.formatDecimal(total, -1));
            commentEdit.setText(bellItem.note);
            // Records which field the user is editing, which selects the branch recalculate uses.
            View.OnFocusChangeListener modeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) return;
                    isQuantityDriven = v == quantityEdit;
                    isPriceDriven = v == priceEdit;
                    isTotalDriven = v == totalEdit;
                }
            };
            quantityEdit.setOnFocusChangeListener(modeListener);
            priceEdit.setOnFocusChangeListener(modeListener);
            totalEdit.setOnFocusChangeListener(modeListener);
            // The watchers are attached after the initial values are set, so filling the fields
            // does not recalculate.
            quantityEdit.addTextChangedListener(recalcWatcher);
            priceEdit.addTextChangedListener(recalcWatcher);
            totalEdit.addTextChangedListener(recalcWatcher);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            // The content stays hidden behind the progress bar until the price result arrives in
            // GetComplete.
            progressBar.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            // Focusing the total field first makes total-driven mode the starting mode.
            totalEdit.requestFocus();

            UnitRecord u = new UnitRecord(getActivity());
            new DbAsyncTask(this, bellItem, PV.METHODS.LoadUntsOfMat).execute(u);
            loadSlider();
            loadImage();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        // Runs outside the try, so permissions apply even if setup failed.
        allowPriceChange = RolePermissions.findRole(RoleNames.BellPriceChange).isAllowed();
        applyPermissions();
        return rootView;
    }

    @Override
    public void onDismiss( DialogInterface dialog) {
        // The item is reported only when the comment, quantity, price or unit differs from the
        // original. A "EXE" state becomes "EDIT"; other states are kept.
        if (changed) {
            try {
                // Both values are normalized through parse and format. For example, an original
                // qty of "2" edited to "2.0" parses equal and is not reported.
                String qty = PV.formatDecimal(PV.parseDoubleSafe(quantityEdit.getText().toString()), -1);
                String price = PV.formatDecimal(PV.parseDoubleSafe(priceEdit.getText().toString()), -1);
                if (!originalItem.note.equals(commentEdit.getText().toString())
                        || PV.parseDoubleSafe(qty) != PV.parseDoubleSafe(originalItem.qty)
                        || PV.parseDoubleSafe(price) != PV.parseDoubleSafe(originalItem.price)
                        || selectedUnit != null && !selectedUnit.id.toString().equals(originalItem.unit)) {
                    bellItem.note = commentEdit.getText().toString();
                    bellItem.qty = qty;
                    bellItem.price = bellItem.curPrice = price;
                    // The total is recomputed from the normalized strings. For example, qty 3 and
                    // price 1.5 give 4.5.
                    bellItem.total = PV.parseDoubleSafe(qty) * PV.parseDoubleSafe(price);
                    if (selectedUnit != null) {
                        bellItem.unit = selectedUnit.id.toString();
                        bellItem.unitName = selectedUnit.name;
                        // The unit factor is the unit's list index plus one, so the second unit
                        // gives 2.
                        bellItem.unitFactor = units.indexOf(selectedUnit) + 1;
                    }
                    bellItem.sourceTag = bellItem.sourceTag.equals("EXE") ? "EDIT" : bellItem.sourceTag;
                    dataActionListener.onItemSelected(bellItem, position,false);
                }
            } catch (Exception e) {
                PV.logError(e.toString());
            }

        }
        changed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Passes the host's fragment manager to PV.dismissDialogFragments whenever this dialog
        // pauses, for example when one of the linked activities opens.
        PV.dismissDialogFragments(fragmentManager);
    }
    @Override
    public void onStart() {
        super.onStart();
        // When PV.noValue has been raised to 1 or more, the units are reloaded on start and the
        // flag is cleared, so each raise causes one reload.
        if (PV.noValue >= 1) {
            UnitRecord u = new UnitRecord(getActivity());
            new DbAsyncTask(this, bellItem, PV.METHODS.LoadUntsOfMat).execute(u);
            PV.noValue = 0;
        }
    }
}
