/*
 * Gson maps event_name onto eventName, and token keeps its own JSON name.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An event the game tracks, with its Adjust event token.
 */
public class AdjustEvent {
    @SerializedName("event_name")
    public String eventName;
    public String token;
}
