/*
 * Names the handset actions sent as the event field of ODS tracking payloads.
 */
package ie.telsario.android.service.tracking.ods;

public enum HandsetEvent {
    DEALER_MAP_CLICK,
    CLICK_TO_CALL,
    CLICK_TO_SHARE,
    DEALER_WEBSITE_CLICK,
    DEALER_DIRECTIONS_CLICK,
    VIDEO_CLICK
}
