// Stand-in for the colour-picker library of package com.flask.colorpicker, which no registry here
// serves: only the members that AddTextAndStickerActivity calls.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
