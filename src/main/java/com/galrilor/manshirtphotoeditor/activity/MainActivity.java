/*
 * Start screen that leads either to the gallery or to the saved creations. A picked photo comes
 * back through onActivityResult, which decodes it into the shared static Utils.imageHolder and
 * only then starts ManPhotoEditActivity, so the editor finds the bitmap already in place. The
 * creations button opens MyCreationActivity directly.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen: pick a photo from the gallery for the editor, or open the saved creations.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the gallery pick in onClick to its answer in onActivityResult.
     */
    public static final int RESULT_FROM_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnPickPhoto).setOnClickListener(this);
        findViewById(R.id.btnMyCreations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPickPhoto:
                // ACTION_PICK on the external images URI lets the user choose one gallery image,
                // whose content URI comes back in data.getData().
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_FROM_GALLERY);
                break;
            case R.id.btnMyCreations:
                startActivity(new Intent(this, MyCreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer to any other request code, falls through without opening
        // the editor.
        if (requestCode == RESULT_FROM_GALLERY && resultCode == RESULT_OK) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // Decoded at full size into the static field the editor reads, before the editor
                // is started below.
                Utils.imageHolder = BitmapFactory.decodeStream(in);
                in.close();
                startActivity(new Intent(this, ManPhotoEditActivity.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
