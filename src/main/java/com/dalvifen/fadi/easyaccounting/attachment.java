/*
 * Activity that shows the attachments of a Bell in an image slider and lets new files be added.
 * The bell is taken from TempStore under "bell". setupSlider builds a fresh ImagePickerAdapter
 * each time. It runs again after picked files are handed to PV.executeTask, after a successful
 * crop, and whenever the adapter reports a change with the value true.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.yalantis.ucrop.UCrop;

import com.dalvifen.fadi.easyaccounting.Apatpters.ImagePickerAdapter;

import java.io.File;
import java.util.List;

import pickedfile.PickedFile;
import model.Bell;
import filepicker.FilePicker;

public class attachment extends AppCompatActivity implements View.OnClickListener {


    Bell bell;
    TextView backButton;
    SliderView sliderView;
    private ImagePickerAdapter adapter;

    /**
     * Each call creates a new adapter and reattaches it along with the animation and cycling
     * settings.
     */
    private void setupSlider() {
        sliderView = findViewById(R.id.imageSlider);

        adapter = new ImagePickerAdapter(
                this,
                bell,
                true,
                true,
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> item) {
                    }

                    @Override
                    public void GetValueObject(Object item, String query) {
                        // Only the value true triggers a rebuild; other values and the list
                        // overload do nothing.
                        if (item.equals(true)) {
                            // Refresh the slider
                            setupSlider();
                        }
                    }
                }
        );

        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FilePicker.isPickerResult(requestCode, resultCode, data)) {
            // get a list of picked files
            List<PickedFile> paths = FilePicker.getPickedFiles(data);
            FilePicker.getFirstOrNull(data);
            for (PickedFile pickedFile:
                    paths) {
                Uri uri = Uri.fromFile(new File(pickedFile.getPath()));
                // Each picked file gets a target name built from the export folder, the bell id,
                // the current timestamp and the extension of its file URI. For bell 12 and a .jpg
                // file this is exportFolder/12_<timestamp>.jpg. A path without an extension ends
                // in a bare dot.
                String path = startup.exportFolder + File.separator + bell.id + "_" + PV.timestampNow() + "." + MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                PV.executeTask(pickedFile.getPath(), path, this);
            }

            setupSlider();

        }

        // A successful crop rebuilds the slider.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);

            setupSlider();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.a_activity_att);

        sliderView = findViewById(R.id.imageSlider);
        backButton = findViewById(R.id.back_text);
        backButton.setOnClickListener(this);
        // The bell must be read before setupSlider runs, because the adapter receives it.
        bell = (Bell) TempStore.take("bell");
        setupSlider();
    }
}
