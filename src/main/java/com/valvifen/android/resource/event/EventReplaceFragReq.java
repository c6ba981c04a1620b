package com.valvifen.android.resource.event;

/**
 * Asks ContainerActivity to go back to its resource tab.
 */
public class EventReplaceFragReq {
}
