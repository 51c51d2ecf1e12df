/*
 * Carries a map event type together with the map that raised it, for listeners called by
 * Map.emitEvent.
 */
package com.evdavio.dicewars;

import java.util.EventObject;

public class MapEvent extends EventObject {

	public MapEventType getType() {
		return _type;
	}
	
	private MapEventType _type;
	
	public MapEvent( Object source, MapEventType type ) {
		super(source);
		_type = type;
	}
}
