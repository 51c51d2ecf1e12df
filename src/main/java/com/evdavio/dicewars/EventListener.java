package com.evdavio.dicewars;

/**
 * Interface for an event listener
 */
public interface EventListener
{
    /**
     * Gets called when an event occurs
     *
     * @param event The event that occurred
     */
    public void onEvent(MapEvent event);
}
