/*
 * Lists six edge positions in clockwise order, starting from top-left.
 */
package com.evdavio.dicewars;

enum Border {
    TOP_LEFT,
    TOP_RIGHT,
    RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    LEFT
}
