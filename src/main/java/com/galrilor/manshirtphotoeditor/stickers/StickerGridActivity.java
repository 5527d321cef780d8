package com.galrilor.manshirtphotoeditor.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrilor.manshirtphotoeditor.adapter.StickerAdapter;

import java.io.IOException;

/**
 * Lists the stickers of the asset folder stickers/&lt;folderName&gt;; a tap returns the chosen one as a
 * Universal Image Loader URI under "nam".
 */
public class StickerGridActivity extends AppCompatActivity {

    /**
     * Starts empty, so when the folder cannot be listed the grid simply shows no cells.
     */
    private String[] stickers = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = "stickers/" + getIntent().getStringExtra("folderName");
        try {
            stickers = getAssets().list(folder);
            // Prefixes each name with its folder, e.g. "a.png" listed under folderName "x" becomes
            // "stickers/x/a.png".
            for (int i = 0; i < stickers.length; i++) stickers[i] = folder + "/" + stickers[i];
        } catch (IOException e) {
            e.printStackTrace();
        }

        GridView gvStickers = new GridView(this);
        gvStickers.setNumColumns(3);
        gvStickers.setAdapter(new StickerAdapter(getApplicationContext(), stickers));
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setResult(RESULT_OK, new Intent().putExtra("nam", "assets://" + stickers[i]));
                finish();
            }
        });
        setContentView(gvStickers);
    }
}
