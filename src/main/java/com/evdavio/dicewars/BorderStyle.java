/*
 * Enumerates four edge styles: thick, thin, toggled, or none.
 */
package com.evdavio.dicewars;

enum BorderStyle {
    THICK,
    THIN,
    TOGGLED,
    NONE
}
