package slider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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

import filepicker.FilePicker;
import images.ImageItem;
import model.Material;

/**
 * Image slider of one material: the files "<material id>_*" in startup.reportFolder, followed by an
 * add tile that opens the picker (its result goes to the host activity). Without a material it
 * shows every image of the folder and no add tile. The listener gets true after a delete.
 */
public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderHolder> {

    private final Context context;
    private final Material material;
    private final boolean showDelete;
    private final boolean showShare;
    private final IFDataChange listener;
    private final List<ImageItem> items;

    public ImageSliderAdapter(Context context, Material material, Boolean showDelete, Boolean showShare, IFDataChange listener) {
        this.context = context;
        this.material = material;
        this.showDelete = Boolean.TRUE.equals(showDelete);
        this.showShare = Boolean.TRUE.equals(showShare);
        this.listener = listener;
        this.items = loadImages();
    }

    private List<ImageItem> loadImages() {
        List<ImageItem> result = new ArrayList<>();
        String[] names = startup.reportFolder == null ? null : new File(startup.reportFolder).list();
        if (names != null) {
            String prefix = material == null ? null : material.id + "_";
            for (String name : names) {
                if (!isImage(name)) continue;
                if (prefix != null && !name.startsWith(prefix)) continue;
                ImageItem item = new ImageItem();
                item.id = material == null ? -1 : material.id;
                item.path = startup.reportFolder + File.separator + name;
                item.caption = material == null ? name : material.name;
                result.add(item);
            }
        }
        if (material != null) {
            // The add tile comes last, with id 0 and an empty path.
            result.add(new ImageItem());
        }
        return result;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || lower.endsWith(".gif");
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_grid_item, parent, false);
        return new SliderHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderHolder holder, int position) {
        ImageItem image = items.get(position);
        holder.captionText.setText(image.caption);
        if (image.id == 0) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.no_image);
            holder.imageView.setOnClickListener(v -> pickImages());
            return;
        }
        holder.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        holder.shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        Picasso.get()
                .load(new File(image.path))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .config(Bitmap.Config.RGB_565)
                .into(holder.imageView);
        holder.imageView.setOnClickListener(v -> openImage(image));
        holder.shareButton.setOnClickListener(v -> new FileShareHelper(context).copyAndShare(image.path, image.caption));
        holder.deleteButton.setOnClickListener(v -> confirmDelete(image));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private void pickImages() {
        if (context instanceof Activity) {
            FilePicker.create((Activity) context).multi().limit(10).start();
        }
    }

    private void openImage(ImageItem image) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.dalvifen.fadi.easyaccounting.provider", new File(image.path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.msg_share)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void confirmDelete(ImageItem image) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_delete_image)
                .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                    if (PV.deleteFile(image.path) && listener != null) {
                        listener.GetValueObject(true, "");
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    static class SliderHolder extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;
        final TextView captionText;
        final ImageButton deleteButton;
        final ImageButton shareButton;

        SliderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            captionText = itemView.findViewById(R.id.caption);
            deleteButton = itemView.findViewById(R.id.image_delete_btn);
            shareButton = itemView.findViewById(R.id.image_share_btn);
        }
    }
}
