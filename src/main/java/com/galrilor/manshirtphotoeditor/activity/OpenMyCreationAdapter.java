/*
 * Adapter for the creations grid: each cell is a raw_sticker_item view whose image Glide fills
 * from the file path at that position. It keeps a reference to the list it is given, so changes to
 * that list appear once the grid refreshes.
 */
package com.galrilor.manshirtphotoeditor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galrilor.manshirtphotoeditor.R;

import java.util.ArrayList;

/**
 * Grid adapter showing a Glide thumbnail of each saved creation path.
 */
public class OpenMyCreationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> images;

    public OpenMyCreationAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since a path carries no id of its own.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled cell is reused as it is; only its image is loaded again for the new position.
        if (view == null) {
            view = inflater.inflate(R.layout.raw_sticker_item, null);
        }
        Glide.with(context).load(images.get(position)).into((ImageView) view.findViewById(R.id.imgEditing));
        return view;
    }
}
