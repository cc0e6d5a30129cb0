/*
 * Enumerates the three kinds of tracking item: event, page and screen.
 */
package ie.telsario.android.service.tracking

enum class TrackType {
    EVENT,
    PAGE,
    SCREEN
}
