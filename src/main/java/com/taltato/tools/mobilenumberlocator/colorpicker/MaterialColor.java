/*
 * Declaration order sets the row order and the index into the colour names.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

public enum MaterialColor {
    BLUE,
    BLUE_GREY,
    BROWN,
    CYAN,
    DEEP_ORANGE,
    DEEP_PURPLE,
    GREEN,
    INDIGO,
    LIGHT_BLUE,
    PINK,
    PURPLE,
    RED,
    TEAL
}
