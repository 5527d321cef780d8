// Stand-in for the colour-picker library of package com.flask.colorpicker, which no registry here
// serves: only the members that AddTextAndStickerActivity calls. The dialog offers `density`
// colours taken round the colour wheel from the initial colour; a tap selects one, "ok" hands it on.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private static final int PER_ROW = 4;

    private final Context context;
    private final int theme;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private int selectedColor;
    private OnColorSelectedListener onColorSelectedListener;
    private CharSequence positiveText, negativeText;
    private ColorPickerClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * This stub ignores the wheel type and always lays out a grid of swatches. The library's
     * builder uses the wheel type to choose how the colour wheel is drawn.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /** The colours of the wheel: `density` hues at equal steps, starting from the initial colour. */
    static int[] wheelColors(int initialColor, int density) {
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        float startHue = hsv[0];
        int[] colors = new int[density];
        for (int i = 0; i < density; i++) {
            hsv[0] = (startHue + 360f * i / density) % 360f;
            colors[i] = Color.HSVToColor(Color.alpha(initialColor), hsv);
        }
        return colors;
    }

    public AlertDialog build() {
        final int[] colors = wheelColors(initialColor, density);
        final View[] swatches = new View[colors.length];
        selectedColor = initialColor;
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int index = i;
            swatches[i] = new View(context);
            swatches[i].setBackground(swatch(colors[i], i == 0));
            swatches[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = colors[index];
                    for (int j = 0; j < swatches.length; j++) {
                        swatches[j].setBackground(swatch(colors[j], j == index));
                    }
                    if (onColorSelectedListener != null) {
                        onColorSelectedListener.onColorSelected(selectedColor);
                    }
                }
            });
            row.addView(swatches[i], new LinearLayout.LayoutParams(size, size));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme).setTitle(title).setView(grid);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /** A swatch of one colour; the selected one has a thick dark outline. */
    private GradientDrawable swatch(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(selected ? 6 : 1, Color.DKGRAY);
        return drawable;
    }
}
