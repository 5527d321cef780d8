/*
 * Feeds an adapter-backed widget with rows, each showing a sticker that Glide loads from the app's
 * assets folder. getItem returns the sticker's path relative to assets. A row view passed back in
 * is reused instead of inflated again.
 */
package com.galrilor.manshirtphotoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrilor.manshirtphotoeditor.R;

public class StickerAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private String[] stickers;
    /**
     * This single field is reassigned on every getView call, so it only refers to the most
     * recently bound row's image.
     */
    ImageView img_editing;

    public StickerAdapter(Context applicationContext, String[] stickers) {
        this.context = applicationContext;
        this.stickers = stickers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {
        return stickers[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.raw_sticker_item, null);
        }
        img_editing = (ImageView) view.findViewById(R.id.imgEditing);

        Log.d("Size",stickers[position]);

        Glide.with(context).load(Uri.parse("file:///android_asset/"+stickers[position])).into(img_editing);
        System.gc();

        return view;
    }
}
