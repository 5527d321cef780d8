/*
 * Preview-and-share screen for the image just saved. It reads the path from the static
 * AddTextAndStickerActivity.urlForShareImage, which must be set before this activity starts,
 * decodes that file into the preview, and on the share button sends the same file through a system
 * chooser.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.galrilor.manshirtphotoeditor.R;

import java.io.File;

/**
 * Shows the image that was just saved (AddTextAndStickerActivity.urlForShareImage) and shares it.
 */
public class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        final File file = new File(AddTextAndStickerActivity.urlForShareImage);
        ((ImageView) findViewById(R.id.imgSharePreview)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                share.setType("image/jpg");
                // The file is sent as a content URI from the app's FileProvider, whose authority
                // is the package name plus ".provider", so receiving apps read it without file
                // access; getUriForFile throws if the file lies outside the paths that provider
                // exposes.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareImageActivity.this, getPackageName() + ".provider", file));
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
