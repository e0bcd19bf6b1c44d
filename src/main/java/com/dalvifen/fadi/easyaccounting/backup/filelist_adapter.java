package com.dalvifen.fadi.easyaccounting.backup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drive.DriveFile;

import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

public class filelist_adapter extends RecyclerView.Adapter implements Filterable {

    private List allFiles;
    private final IFDataChange listener;
    static View inflatedView;
    private List visibleFiles;
    Context context;

    public filelist_adapter(List dataSet, Activity activity, IFDataChange listener) {

        this.allFiles = dataSet;
        this.visibleFiles = dataSet;
        this.context = activity;

        this.listener = listener;

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    // ViewHolder pattern
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, dateText, sizeText;
        LinearLayout itemLayout;

        public ViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tvFileName);
            dateText = (TextView) v.findViewById(R.id.tvdate);
            sizeText = (TextView) v.findViewById(R.id.tvfilesize);
            itemLayout = v.findViewById(R.id.backup_item_layout);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file, parent, false);

        return new ViewHolder(inflatedView);
    }

    private void onItemClicked(DriveFile file, View view) {
        listener.GetValueObject(file.id(), "google_id");
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DriveFile driveFile = null;
        driveFile = (DriveFile) visibleFiles.get(position);
        ViewHolder mholder = (ViewHolder) holder;
        mholder.nameText.setText(driveFile.name());
        mholder.sizeText.setText(String.valueOf((int) (driveFile.size() / 1000)) + " KB");
        String date = driveFile.createdTime().toString().replace("T", " ").replace("Z", "");
        mholder.dateText.setText(date.substring(0, date.length() - 4));

        DriveFile finalDriveFile = driveFile;
        mholder.itemLayout.setOnClickListener((view -> {
            onItemClicked(finalDriveFile, view);
        }));


    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Searchstring = PV.arabicDigitsToLatin(charSequence.toString());
                List results;

                if (Searchstring.isEmpty()) {
                    results = allFiles;
                } else {

                    ArrayList<Object> filteredFiles = new ArrayList<>();
                    for (Object item : allFiles) {
                        DriveFile file = (DriveFile) item;
                        if (file.name().toLowerCase().contains(Searchstring.toLowerCase())) {
                            filteredFiles.add(file);
                        }
                    }
                    results = filteredFiles;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                visibleFiles = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleFiles.size();
    }
}
