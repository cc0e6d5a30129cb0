/*
 * Constants whose names serve as Bundle keys for the BundleExtensions helpers.
 */
package ie.telsario.android.extensions

enum class StorageKey {
    GALLERY_INDEX, FROM_COMPARE, CONTACT_DETAILS, REQUESTED, DEALER, LOCATION, IMAGE_POSITION
}
