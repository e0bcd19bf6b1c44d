/*
 * Feeds an image slider with the pictures stored for one Bell record, plus a final tile that
 * starts the picker. loadFolderImages runs in the constructor: it lists the public image directory
 * and keeps each file whose name before the first underscore equals the record's id. Every holder
 * gets its own ImageClickHandler, which each bind points at the current position and image.
 * Tapping the add tile opens the file picker and tapping a photo opens a viewer chooser. The share
 * and delete buttons act on the file itself, and a successful delete is reported to the listener
 * with true.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import com.smarteist.autoimageslider.SliderViewAdapter;

import filepicker.FilePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ReturnMode;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities.FileShareHelper;
import com.dalvifen.fadi.easyaccounting.startup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.Bell;

import images.ImageItem;

public class ImagePickerAdapter extends SliderViewAdapter {

    private final Bell config;
    private final Activity activity;

    private final IFDataChange listener;
    /**
     * Read both in the holder constructor and in bindImage: buttons start shown or hidden by these
     * flags, and the add tile hides them again.
     */
    Boolean showDelete;
    Boolean showShare;

    public ImagePickerAdapter(Activity activity, Bell config,Boolean showDelete, Boolean showShare,IFDataChange listener) {
        this.config = config;
        // Runs before activity and listener are set; loading reads only config and static paths,
        // so this order works.
        this.folderItems=loadFolderImages();
        this.activity = activity;
        this.listener = listener;
        this.showDelete = showDelete;
        this.showShare= showShare;
    }

    private void showImagePicker() {
        // Asks for up to 10 images with multiple selection, folder mode, video excluded and the
        // camera offered.
        FilePicker.create(activity)
                .returnMode(ReturnMode.CAMERA_ONLY)
                .folderMode(true)
                .toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select")
                .includeVideo(false)
                .limit(10)

                .multi()
                .showCamera(true)
                .imageDirectory("Camera")
                .enableLog(false)
                .start();

    }


      /**
       * One click handler serves the image and both buttons, and it tells them apart by view id.
       */
      class ImageViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;
        TextView captionText;
        ImageButton deleteButton;
        ImageClickHandler clickHandler;
        View itemView;
        ImageButton shareButton;

        public ImageViewHolder(View itemView, ImageClickHandler handler) {
            super(itemView);
            clickHandler = handler;

            imageView = itemView.findViewById(R.id.image_view);
            captionText = itemView.findViewById(R.id.caption);
            deleteButton = itemView.findViewById(R.id.image_delete_btn);
            shareButton = itemView.findViewById(R.id.image_share_btn);
            shareButton.setOnClickListener(handler);
            deleteButton.setOnClickListener(handler);
            imageView.setOnClickListener(handler);
            if (showDelete)
                deleteButton.setVisibility(View.VISIBLE);
            else
                deleteButton.setVisibility(View.GONE);

            if (showShare)
                shareButton.setVisibility(View.VISIBLE);
            else
                shareButton.setVisibility(View.GONE);

            this.itemView = itemView;
        }


    }

    /**
     * The field initializer runs before the constructor body, so the list from loadFolderImages in
     * the constructor replaces this empty one.
     */
    List<ImageItem> folderItems = new ArrayList<>();

    public void bindImage(final ImageViewHolder holder, final int position) {
        final ImageItem image = this.folderItems.get(position);
        // An id of 0 marks the add tile, which gets no share or delete buttons.
        if (image.id ==  0) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            // "add photo" placeholder resource
            Picasso.get()
                    .load(2131755015)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.imageView);

        } else {
            // These lines only turn buttons on; a reused holder that last showed the add tile
            // keeps them hidden when its flag is false.
            if(showDelete)
             holder.deleteButton.setVisibility(View.VISIBLE);
            if(showShare)
             holder.shareButton.setVisibility(View.VISIBLE);

            // Photos load from the file path while skipping the memory cache, so a replaced file
            // shows its new content. RGB_565 uses 2 bytes per pixel instead of 4.
            Picasso.get()
                    .load("file://" + image.path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .config(Bitmap.Config.RGB_565)

                    .into(holder.imageView);
        }
        // Rebinding on each bind keeps the holder's handler aimed at the image now shown in it.
        holder.clickHandler.bind(position, image);
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_grid_item, null), new ImageClickHandler());
    }

    @Override
    public int getCount() {
        return this.folderItems.size();
    }

    @Override
    public void onBindViewHolder(SliderViewAdapter.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);

    }


    public List loadFolderImages() {

        List result = new ArrayList<>();
        Environment.getExternalStoragePublicDirectory(startup.imagePath).list();
        // A missing or unreadable directory gives null, and the result is then empty, without even
        // the add tile.
        String[] fileNames = Environment.getExternalStoragePublicDirectory(startup.imagePath).list();
        if (fileNames == null)
            return result;
        for (String file : fileNames) {
            // Example: with id 12, "12_a.jpg" is kept while "120_a.jpg" and "a.jpg" are not,
            // because the text before the first underscore must equal the id exactly.
            if (file.contains("_")&&(file.split("_")[0].equals(String.valueOf(config.id)))) {
                ImageItem item = new ImageItem();
                item.id = config.id;
                item.path = startup.exportFolder + File.separator + file;
                result.add(item);

            }
        }
        // The add tile is appended after all photos, so it is always the last slide.
        ImageItem addTile = new ImageItem();
        addTile.id = 0;
        addTile.path = "";
        result.add(addTile);
        return result;

    }


    private class ImageClickHandler implements View.OnClickListener {
        private Integer position;
        private ImageItem image;

        public void bind(int position, ImageItem image) {
            this.image = image;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The checks are separate ifs on the view id, and each wired view matches only one of
            // them.
            if (view.getId() == R.id.image_share_btn) {
                FileShareHelper fh = new FileShareHelper(activity);
                fh.copyAndShare(image.path,image.caption);
            }
            if (view.getId() == R.id.image_delete_btn) {
                // The add tile's empty path skips the confirmation dialog.
                if (!image.path.isEmpty()) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.msg_delete_image);
                    builder.setPositiveButton(R.string.btn_ok, (dialog, id) -> confirmDelete(dialog, id));
                    builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> ignoreClick(dialog, id));
                    builder.show();
                }
            }
            if (view.getId() == R.id.image_view) {

                if (image.id == 0) {
                    showImagePicker();
                } else {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(image.path)), "image/*");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent chooser = Intent.createChooser(intent, activity.getString(R.string.msg_share));
                    // If no activity can handle the chooser, the tap does nothing.
                    try {
                        activity.startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            }
        }

        private void confirmDelete(DialogInterface dialog, int id) {
            // The listener is told only when PV.deleteFile reports success; this adapter does not
            // reload folderItems itself.
            if (PV.deleteFile(image.path)) {
                notifyChange();
            }
        }

        private static void ignoreClick(DialogInterface dialog, int id) {

        }
    }

    public void notifyChange() {
        // With no listener, a deletion reaches no one.
        if (this.listener != null)
            this.listener.GetValueObject(true, "");
    }


}
