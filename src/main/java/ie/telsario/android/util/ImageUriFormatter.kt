@file:JvmName("ImageUriFormatter")

package ie.telsario.android.util

/*
 * Util to build image uris.
 * It replaces the `{resize}` token in a uri with the given dimensions or removes it.
 */

fun setWidthAndHeightOnImageUri(uri: String?, width: Int, height: Int): String? =
    uri?.replace("{resize}", "w${width}h$height")

/**
 * Every "/media" is replaced; a height below 1 returns uri unchanged. For example, "/media/x.jpg"
 * with width 300 and height 200 gives "/media/w300h200/x.jpg".
 */
fun formatImageUriWithWidthAndHeight(
    uri: String,
    width: Int? = null,
    height: Int
): String {
    return uri.replace("/media", replacementToken(width, height) ?: return uri)
}

fun replacementToken(width: Int? = null, height: Int): String? =
    when {
        height < 1 -> null
        width == null || width <= 0 -> "/media/h${height}"
        else -> "/media/w${width}h${height}"
    }

fun setHeightOnImageUri(uri: String?, height: Int): String? =
    uri?.replace("{resize}", "h$height")

fun getFullSizeImageUri(uri: String): String = uri.replace("/{resize}", "")
