package com.evdavio.dicewars;

/**
 * Enumerates three edge states: normal, selected, or defending.
 */
enum BorderType {
    NORMAL,
    SELECTED,
    DEFENDING
}
