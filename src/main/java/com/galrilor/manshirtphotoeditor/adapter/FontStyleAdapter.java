/*
 * Lists font files from the assets folder and draws each row's label in its own typeface. The
 * chosen font gets an outline and the fill text colour, and every other row gets the plain
 * background and unfill colour. The chosen index is stored under "posOfFontStyle" in the same
 * "positionPref" file the pattern list uses, so the two choices persist side by side under
 * separate keys. A tap passes the index to the hosting AddTextAndStickerActivity, saves it and
 * rebinds all rows. That activity must be the context.
 */
package com.galrilor.manshirtphotoeditor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilor.manshirtphotoeditor.R;
import com.galrilor.manshirtphotoeditor.activity.AddTextAndStickerActivity;

public class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.MyViewHolder>
{
    private Context context;
    private LayoutInflater inflater;
    private String[] fontStyle;
    int pos = 0;
    public SharedPreferences ePref;
    public int indexOfFontStyle = 0;

    public FontStyleAdapter(Context context, String[] fontStyle)
    {
        this.context = context;
        this.fontStyle = fontStyle;
        inflater = LayoutInflater.from(context);

        ePref = context.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return fontStyle.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so holders are not shared between rows.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.raw_font_style, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A new Typeface is built on every bind, including the rebinds after each tap. Each
        // fontStyle entry must be a path relative to assets, or createFromAsset throws.
        holder.type = Typeface.createFromAsset(context.getAssets(), fontStyle[position]);
        holder.tvFontStyle.setTypeface(holder.type);

        // With nothing saved, the default of 0 marks the first font as chosen.
        indexOfFontStyle = ePref.getInt("posOfFontStyle", 0);

        if(indexOfFontStyle==position){
            holder.tvFontStyle.setBackgroundResource(R.drawable.out_line);
            holder.tvFontStyle.setTextColor(ContextCompat.getColor(context,R.color.seekbar_fill_color));
        }
        else {
            holder.tvFontStyle.setBackgroundResource(R.drawable.color_thumb);
            holder.tvFontStyle.setTextColor(ContextCompat.getColor(context,R.color.seekbar_unfill_color));
        }

        holder.tvFontStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AddTextAndStickerActivity) context).setFontStyle(position);

                indexOfFontStyle = position ;
                SharedPreferences.Editor editor = ePref.edit();
                editor.putInt("posOfFontStyle",indexOfFontStyle);
                editor.commit();

                // Rebinding every row clears the old highlight and reloads every visible typeface.
                notifyDataSetChanged();
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View v;
        public TextView tvFontStyle;
        /**
         * Holds the typeface last created for this row.
         */
        Typeface type;

        public MyViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            tvFontStyle = (TextView) itemView.findViewById(R.id.tvFont);
        }
    }
}
