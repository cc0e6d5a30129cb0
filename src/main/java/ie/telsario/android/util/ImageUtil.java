package ie.telsario.android.util;

/**
 * Sizes image URLs. A URL is either a template holding the "{resize}" token, or a media URL whose
 * size goes after "/media", e.g. "/media/w300h200/x.jpg". A null URL gives null.
 */
public abstract class ImageUtil {

    private static final String RESIZE_TOKEN = "{resize}";

    /**
     * Matches a size segment already in a media URL: "/media/w300h200", "/media/h200".
     */
    private static final String MEDIA_SIZE_REGEX = "/media/(w\\d+)?h\\d+(?=/)";

    /**
     * Sizes the URL to the given height and width, replacing any size it already carries.
     */
    public static String setHeightAndWidthOnImageUrl(String url, int height, int width) {
        if (url == null || url.contains(RESIZE_TOKEN)) {
            return addHeightAndWidthToImageUrl(url, height, width);
        }
        return addHeightAndWidthToImageUrl(url.replaceAll(MEDIA_SIZE_REGEX, "/media"), height, width);
    }

    /**
     * Adds the height and width to an unsized URL.
     */
    public static String addHeightAndWidthToImageUrl(String url, int height, int width) {
        if (url == null) {
            return null;
        }
        if (url.contains(RESIZE_TOKEN)) {
            return ImageUriFormatter.setWidthAndHeightOnImageUri(url, width, height);
        }
        return ImageUriFormatter.formatImageUriWithWidthAndHeight(url, width, height);
    }

    /**
     * The URL of the image at its full, unscaled size: the resize token or size segment is
     * dropped.
     */
    public static String getFullSizeImageUrl(String url) {
        if (url == null) {
            return null;
        }
        return ImageUriFormatter.getFullSizeImageUri(url).replace(RESIZE_TOKEN, "").replaceAll(MEDIA_SIZE_REGEX, "/media");
    }
}
