package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities.FileShareHelper;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the report the writers just finished (Report.pdf in the cache folder; Report2.pdf, the
 * printer-width copy, when only that one was made) page by page, and offers to print it, to share
 * it under the name the writer left in "share_fileName", and to open or share the Excel copy the
 * screen left in "excle_filePath"/"excel_fileName".
 */
public class pdf extends AppCompatActivity implements View.OnClickListener {
    private File pdfFile;
    private String shareFileName;
    private String excelFilePath;
    private String excelFileName;
    private final List<Bitmap> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Object source = TempStore.take("pdf_src");
        Object fileName = TempStore.take("share_fileName");
        Object excelPath = TempStore.take("excle_filePath");
        Object excelName = TempStore.take("excel_fileName");
        // The label group only tells which labels the report used; the viewer needs no more.
        TempStore.take(ObjectKey.labelItemGroup.name());

        File report = new File(startup.cacheFolder, "Report.pdf");
        File narrow = new File(startup.cacheFolder, "Report2.pdf");
        // "bell" marks a printer-width receipt; it is shown when no full page report exists.
        pdfFile = !report.exists() && "bell".equals(source) && narrow.exists() ? narrow : report;
        shareFileName = fileName == null ? getString(R.string.app_name) : fileName.toString();
        excelFilePath = excelPath == null ? null : excelPath.toString();
        excelFileName = excelName == null ? "" : excelName.toString();

        TextView title = findViewById(R.id.pdf_title);
        title.setText(shareFileName);
        findViewById(R.id.pdf_print).setOnClickListener(this);
        findViewById(R.id.pdf_share).setOnClickListener(this);
        View excel = findViewById(R.id.pdf_excel);
        excel.setOnClickListener(this);
        excel.setVisibility(excelFilePath != null && new File(excelFilePath).exists() ? View.VISIBLE : View.GONE);

        renderPages();
        RecyclerView list = findViewById(R.id.pdf_pages);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PageAdapter(pages));
    }

    /**
     * Draws every page into a bitmap as wide as the screen. A missing or broken file, or a host
     * without the platform's PDF renderer (LinkageError), leaves the list empty and says so.
     */
    private void renderPages() {
        if (!pdfFile.exists()) {
            Toast.makeText(this, R.string.pdf_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e("pdf", "cannot show " + pdfFile, e);
            Toast.makeText(this, R.string.pdf_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void print() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(shareFileName, new PdfPrintAdapter(this, pdfFile.getAbsolutePath()),
                new PrintAttributes.Builder().build());
    }

    private void share() {
        String name = PV.sanitizeFileName(shareFileName);
        FileShareHelper helper = new FileShareHelper(this);
        helper.copyAndShare(pdfFile.getAbsolutePath(), name.endsWith(".pdf") ? name : name + ".pdf");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pdf_print) {
            print();
        } else if (id == R.id.pdf_share) {
            share();
        } else if (id == R.id.pdf_excel) {
            DialogOpenShareFile.Companion.create(getString(R.string.excel_file_ready), excelFilePath, excelFileName)
                    .show(getSupportFragmentManager(), "DialogOpenShareFile");
        }
    }

    private static class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
        private final List<Bitmap> pages;

        PageAdapter(List<Bitmap> pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setPadding(0, 0, 0, 8);
            return new PageHolder(image);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(pages.get(position));
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        static class PageHolder extends RecyclerView.ViewHolder {
            PageHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
