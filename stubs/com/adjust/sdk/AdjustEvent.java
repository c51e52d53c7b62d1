package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK's event (the SDK can't be had here): an event is its token.
 */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
