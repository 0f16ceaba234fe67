/*
 * Stand-in for the colour picker library, which no registry here serves: told each colour that
 * is touched in the picker. Written from its callers.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
