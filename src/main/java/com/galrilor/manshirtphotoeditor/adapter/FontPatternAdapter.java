/*
 * Shows one pattern image per int resource and outlines the chosen one. The chosen index is stored
 * under "position" in the private "positionPref" preferences and reread on every bind, so the
 * choice survives recreating the adapter. A tap passes the index to the hosting
 * AddTextAndStickerActivity, saves it and redraws every row. The context must be that activity, or
 * the cast in the tap handler throws ClassCastException.
 */
package com.galrilor.manshirtphotoeditor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.activity.AddTextAndStickerActivity;

public class FontPatternAdapter extends RecyclerView.Adapter<FontPatternAdapter.MyViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    private int[] imgPattern;
    int pos = 0;
    public SharedPreferences ePref;
    public int row_index = 0;

    public FontPatternAdapter(Context context, int[] imgPattern)
    {
        this.context = context;
        this.imgPattern = imgPattern;
        inflater = LayoutInflater.from(context);

        ePref = context.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount()
    {
        return imgPattern.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Using the position as the view type gives each row its own type, so a holder is only
        // reused for the same position.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the row's root are not applied.
        View itemView = inflater.inflate(R.layout.raw_font_pattern, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        holder.ivPattern.setImageResource(imgPattern[position]);

        // This is reread on each bind, so after a tap stores a new index, every rebound row
        // compares against it. The default of 0 outlines the first pattern when nothing has been
        // saved.
        row_index = ePref.getInt("position", 0);

        if(row_index==position){
            holder.ivPattern.setBackgroundResource(R.drawable.out_line);
        }
        else
        {
            holder.ivPattern.setBackgroundResource(R.drawable.color_thumb);
        }

        holder.ivPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AddTextAndStickerActivity) context).setPattern(position);

                row_index = position ;
                SharedPreferences.Editor editor = ePref.edit();
                editor.putInt("position",row_index);
                // commit writes synchronously on the calling thread before the rebinds below read
                // the value.
                editor.commit();

                // A full refresh is needed so the previously outlined row goes back to the plain
                // background.
                notifyDataSetChanged();
            }
        });


    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public View v;
        public ImageView ivPattern;
        public MyViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            ivPattern = (ImageView) itemView.findViewById(R.id.imgItem);
        }
    }
}
