/*
 * Shows a PDF one page at a time with Android's PdfRenderer. onCreate reads the extras and wires
 * the previous and next buttons to showPage relative to the current index. A remote URL is
 * downloaded on a background thread into a cache file, and the result is posted back to the main
 * thread; a local path is opened directly. Either route ends in open, which builds the renderer
 * and shows page 0, or in failed. The renderer and its descriptor stay in fields for the
 * activity's life and are released in onDestroy.
 */
package com.telverio.renraria.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A plain PDF screen: extra "name" as title, "filePath" a local path or an http(s) URL (fetched
 * into the cache first), "passward" the document password when it has one. Pages are shown one
 * at a time.
 */
public class CustomPDFTronActivity extends AppCompatActivity {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    /**
     * Zero-based index of the page on screen; it changes only after showPage has accepted an
     * index, so the buttons always step from a valid page.
     */
    private int page;
    private ImageView iv_PdfPage;
    private TextView tv_PageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pdf);
        String name = getIntent().getStringExtra("name");
        final String filePath = getIntent().getStringExtra("filePath");
        final String password = getIntent().getStringExtra("passward");

        ((TextView) findViewById(R.id.tv_PdfName)).setText(name);
        iv_PdfPage = findViewById(R.id.iv_PdfPage);
        tv_PageNumber = findViewById(R.id.tv_PageNumber);
        findViewById(R.id.btn_PrevPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page, or before a renderer exists, showPage rejects the index and
                // the tap does nothing; the same holds past the last page for the next button.
                showPage(page - 1);
            }
        });
        findViewById(R.id.btn_NextPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page + 1);
            }
        });

        if (filePath != null && (filePath.startsWith("http://") || filePath.startsWith("https://"))) {
            tv_PageNumber.setText("Loading...");
            // The name comes from the URL string's hashCode in hex, so opening the same URL again
            // writes over the same cache file instead of adding a new one.
            final File cached = new File(getCacheDir(), "pdf-" + Integer.toHexString(filePath.hashCode()) + ".pdf");
            // Posting the result through a main-looper Handler keeps open and failed, which touch
            // views, on the UI thread.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean ok = false;
                    // execute blocks, which is why the call runs on this worker thread;
                    // try-with-resources closes the response whatever happens.
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(filePath).build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(cached)) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, n);
                                }
                            }
                            // Set only once the whole body has been copied and both streams closed
                            // without error; a non-2xx reply or a missing body leaves it false.
                            ok = true;
                        }
                    } catch (IOException e) {
                        ok = false;
                    }
                    final boolean loaded = ok;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The download can outlast the screen, so a finishing activity opens
                            // no renderer and shows no toast.
                            if (isFinishing()) {
                                return;
                            }
                            if (loaded) {
                                open(cached, password);
                            } else {
                                failed();
                            }
                        }
                    });
                }
            }).start();
        } else if (filePath != null) {
            open(new File(filePath), password);
        } else {
            failed();
        }
    }

    private void open(File file, String password) {
        try {
            // Kept in a field because the renderer reads from it for as long as pages are shown.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The LoadParams constructor needs API 35, so on older devices, or with no password,
            // the plain constructor is used and the password is not passed.
            if (password != null && Build.VERSION.SDK_INT >= 35) {
                renderer = new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build());
            } else {
                renderer = new PdfRenderer(descriptor);
            }
            showPage(0);
        } catch (IOException | RuntimeException e) {
            failed();
        }
    }

    private void failed() {
        // Clears the "Loading..." text set before a download.
        tv_PageNumber.setText("");
        Toast.makeText(this, "Unable to open this document", Toast.LENGTH_SHORT).show();
    }

    private void showPage(int index) {
        // Keeps page within 0 to count-1 and makes every call before a successful open a no-op.
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        page = index;
        PdfRenderer.Page current = renderer.openPage(index);
        // The bitmap is twice the page size in points, so a 612 by 792 page gives 1224 by 1584
        // pixels; Math.max(1, ...) keeps createBitmap from getting a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, current.getWidth() * 2), Math.max(1, current.getHeight() * 2), Bitmap.Config.ARGB_8888);
        // Rendering leaves unpainted areas transparent, so the page is first filled white.
        bitmap.eraseColor(Color.WHITE);
        current.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page must be closed before the
        // next showPage opens another.
        current.close();
        iv_PdfPage.setImageBitmap(bitmap);
        // One-based for display: index 0 of a 5-page file shows "1 / 5".
        tv_PageNumber.setText((index + 1) + " / " + renderer.getPageCount());
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        // Closed separately because the renderer is null when its constructor threw, and the
        // descriptor may then still be open.
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // already closed with the renderer
            }
        }
        super.onDestroy();
    }
}
