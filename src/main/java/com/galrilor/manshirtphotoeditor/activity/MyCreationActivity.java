package com.galrilor.manshirtphotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the images that SaveImage wrote; a tap opens CreationViewerActivity on that image.
 */
public class MyCreationActivity extends AppCompatActivity {

    /**
     * Paths of the saved creations, refilled each time this screen is created and read by
     * CreationViewerActivity.
     */
    public static ArrayList<String> allImageList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        allImageList.clear();
        File[] files = new File(Utils.appFolder + getResources().getString(R.string.app_name)).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(".jpg")) {
                    allImageList.add(file.getAbsolutePath());
                }
            }
        }

        GridView gvCreations = (GridView) findViewById(R.id.gvCreations);
        gvCreations.setAdapter(new OpenMyCreationAdapter(this, allImageList));
        gvCreations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // CreationViewerActivity opens this screen again on back, so this one closes.
                startActivity(new Intent(MyCreationActivity.this, CreationViewerActivity.class).putExtra("id", i));
                finish();
            }
        });
    }
}
