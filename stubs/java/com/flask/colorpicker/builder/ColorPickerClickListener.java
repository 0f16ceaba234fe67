/*
 * Stand-in for the colour picker library, which no registry here serves: the picker dialog's
 * OK listener, handed the picked colour. Written from its callers.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
