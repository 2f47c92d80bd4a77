/*
 * Shows a local PDF whose path arrives in the "file" extra, opening on the first page with
 * vertical swiping and double-tap enabled.
 */
package com.welvilor.interactive.skh.global.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.welvilor.interactive.skh.global.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfViewActivity extends AppCompatActivity {
    PDFView pdfView;
    String s_file="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        init();
    }

    void init(){

        pdfView = (PDFView)findViewById(R.id.pdfView);

        if (getIntent() != null){
            // toString accepts any extra type, but a missing "file" extra throws here.
            s_file = getIntent().getExtras().get("file").toString();
            Log.e("file",s_file);
            File file = new File(s_file);
            viewPdf(file);
        }



    }

    void viewPdf(File file){

        pdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .load();

    }

}
