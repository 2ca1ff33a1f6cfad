package com.velbetro.sayhi.crop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import live.brainbattle.R;

/**
 * Crops the picture at the "image-path" extra to its centred square. Save writes the square as a
 * JPEG and returns its Uri as the result data with RESULT_OK; discard returns RESULT_CANCELED.
 */
public class CropImageActivity extends MonitoredActivity implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        final String path = getIntent().getStringExtra("image-path");
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(android.R.id.icon)).setImageBitmap(bitmap);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.bt_discard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_save) {
            v.setEnabled(false);
            final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.saving_image), true, false);
            new Thread(new ProgressDialogTask(this, new Runnable() {
                @Override
                public void run() {
                    saveOutput();
                }
            }, dialog, handler)).start();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveOutput() {
        final int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        final File out = new File(getCacheDir(), "avatar_crop.jpg");
        boolean saved = false;
        try (OutputStream os = new FileOutputStream(out)) {
            saved = square.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean ok = saved;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
