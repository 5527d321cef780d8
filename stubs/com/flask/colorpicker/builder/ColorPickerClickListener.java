// Stand-in for the colour-picker library of package com.flask.colorpicker, which no registry here
// serves: only the members that AddTextAndStickerActivity calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
