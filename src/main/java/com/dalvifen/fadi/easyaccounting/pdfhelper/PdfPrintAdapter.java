/*
 * Hands an existing PDF file to the Android print framework. The framework calls onLayout first,
 * and here it reports a document with an unknown page count. It then calls onWrite, which copies
 * the file's bytes in 16 KB chunks into the descriptor the print system supplies. Cancellation is
 * checked before layout and after every chunk. The file at filePath must already be complete when
 * onWrite runs.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfPrintAdapter extends PrintDocumentAdapter {
    Context context;
    String filePath;

    public PdfPrintAdapter(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            // The builder's name is the document name the print system shows and uses for the
            // output.
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("file name");
            // An unknown page count leaves paging to the print system.
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

            PrintDocumentInfo info = builder.build();
            // True when the attributes differ, for example after the user picks another paper
            // size. This tells the framework the layout changed and that the content must be
            // written again.
            boolean changed = !newAttributes.equals(oldAttributes);
            layoutResultCallback.onLayoutFinished(info, changed);
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {

        InputStream input = null;
        OutputStream output = null;

        try {
            File file = new File(filePath);

            input = new FileInputStream(file);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            byte[] buf = new byte[16384];
            int bytesRead;
            // read returns -1 at the end of the file, which ends the loop. Because cancellation is
            // checked before each write, at most one extra chunk is read. For example, a
            // 40,000-byte file is written as 16384, 16384 and then 7232 bytes.
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }
            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // The whole file is reported as written, whatever ranges were requested in
                // pageRanges.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception exc) {
            // Any failure, including a missing file at filePath, is reported to the framework so
            // the print job ends as failed.
            writeResultCallback.onWriteFailed(exc.getMessage());
            Log.e("PdfPrint", exc.getMessage());
            exc.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ex) {
                Log.e("PdfPrint", ex.getMessage());
            }
        }
    }
}
