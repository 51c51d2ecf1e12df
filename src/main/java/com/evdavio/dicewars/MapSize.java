/*
 * Package-level size choices; Map.setSize takes Map's own nested MapSize instead.
 */
package com.evdavio.dicewars;

enum MapSize {
	SMALL, MEDIUM, LARGE
};
