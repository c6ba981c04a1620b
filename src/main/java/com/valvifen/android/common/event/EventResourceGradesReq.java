/*
 * Marker event with no fields; its type alone asks for the resource grades.
 */
package com.valvifen.android.common.event;

public class EventResourceGradesReq {
}
