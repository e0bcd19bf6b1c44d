/*
 * Launches the pos activity as soon as this activity is created, after storing its setup in
 * TempStore. It then handles results that come back to it. Each file returned by FilePicker is
 * handed to a background task with an output path in the report folder, but only while a user name
 * is set. A result for request code 2 reads the stored selection back from TempStore.
 */
package com.dalvifen.fadi.easyaccounting.catalogs;

import filepicker.FilePicker;
import pickedfile.PickedFile;
import model.Bell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.pos.pos;
import com.dalvifen.fadi.easyaccounting.startup;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

public class MainCatalog  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.layout_fullscreen_scrollview);

        TempStore.put("", "where");

        Bell b= new Bell(this);

        b.type="2";
        b.accountId="1";

        // The Bell and the other keys are stored before pos is started, so they are already set
        // when it runs.
        TempStore.put(b, "thebell");
        TempStore.put("bell", "askType");
        TempStore.put("catalog","src");

        Intent i = new Intent(this, pos.class);
        // Request code 2 is what onActivityResult checks to recognise the pos result.
        startActivityForResult(i, 2);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FilePicker.isPickerResult(requestCode, resultCode, data)) {
            List<PickedFile> files = FilePicker.getPickedFiles(data);
            FilePicker.getFirstOrNull(data);
            // While no current user name is set, picked files are ignored.
            if (PV.currentUserName != null) {


                for (PickedFile f : files) {

                    Uri selectedFileUri = Uri.fromFile(new File(f.getPath()));
                    // For user u1 and a file ending in a.pdf, this gives
                    // reportFolder/u1_<timestamp>.pdf.
                    String outPath = startup.reportFolder + File.separator + PV.currentUserName +
                            "_" + PV.timestampNow() + "." +
                            MimeTypeMap.getFileExtensionFromUrl(selectedFileUri.toString());
                    PV.runBackgroundTask(f.getPath(),outPath,this);
                }
            }
        }

        if (requestCode == 2) {

            super.onActivityResult(requestCode, resultCode, data);
            // Reads back the selection stored under selecteditem.
            List<?> j = (List<?>) TempStore.take("selecteditem");

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
