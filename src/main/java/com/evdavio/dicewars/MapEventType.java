/*
 * Kinds of map event; FINISHED is the only one.
 */
package com.evdavio.dicewars;

enum MapEventType {
	FINISHED
}
