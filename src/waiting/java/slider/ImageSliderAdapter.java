package slider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities.FileShareHelper;
import com.dalvifen.fadi.easyaccounting.startup;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.Material;

/**
 * Slider over the pictures kept for a material in startup.fileFolder (files named
 * "<material id>_..."), or over every picture there when no material is given. Each page can open
 * the picture, share it and delete it; after a delete the listener gets true so the caller
 * rebuilds the slider.
 */
public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.ImageHolder> {

    private final Activity activity;
    private final Boolean showDelete;
    private final Boolean showShare;
    private final IFDataChange listener;
    private final List<String> paths = new ArrayList<>();

    public ImageSliderAdapter(Activity activity, Material material, Boolean showDelete, Boolean showShare, IFDataChange listener) {
        this.activity = activity;
        this.showDelete = showDelete;
        this.showShare = showShare;
        this.listener = listener;
        String[] files = startup.fileFolder == null ? null : new File(startup.fileFolder).list();
        if (files != null) {
            for (String file : files) {
                if (material == null || (file.contains("_") && file.split("_")[0].equals(String.valueOf(material.id))))
                    paths.add(startup.fileFolder + File.separator + file);
            }
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        String path = paths.get(position);
        Picasso.get()
                .load(new File(path))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .config(Bitmap.Config.RGB_565)
                .into(holder.imageView);
        holder.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        holder.shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            try {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.msg_share)));
            } catch (ActivityNotFoundException ignored) {
            }
        });
        holder.shareButton.setOnClickListener(v -> new FileShareHelper(activity).copyAndShare(path, new File(path).getName()));
        holder.deleteButton.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_delete_image)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (PV.deleteFile(path)) listener.GetValueObject(true, "delete_image");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    static class ImageHolder extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;
        final ImageButton deleteButton;
        final ImageButton shareButton;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.slider_image);
            deleteButton = itemView.findViewById(R.id.slider_image_delete);
            shareButton = itemView.findViewById(R.id.slider_image_share);
        }
    }
}
