/*
 * Receives the adapter position of the colour the user tapped.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

public interface ColorSelectListener {
    public void onColorSelected(final int position);
}
