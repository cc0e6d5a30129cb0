package ie.telsario.android.ui.image.task;

import android.view.animation.Animation;

import ie.telsario.android.http.AutotraderHttpClient;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a dto object for representing an image in the view. It contains
 * elements necessary to access it. The main element that is important is the
 * image itself which is identified via a url. The reason for this approach is
 * that this class can hold values appropriate for a range of different use
 * cases.
 */
public class ImageModel {
	private final String url;
	private final Animation animation;
	private String fileCacheName;
	private final AutotraderHttpClient httpClient;
	/**
	 * -1 means no rotation. Any other value is passed to rotateImage as an EXIF orientation.
	 */
	private int orientation = -1;

	/**
	 * The http client may be null. Only the default download path in BitmapWorkerTask uses it.
	 */
	public ImageModel(final String url, final AutotraderHttpClient httpClient, final Animation animation) {
		this.url = url;
		this.httpClient = httpClient;
		this.animation = animation;
	}

	public ImageModel(final String url, final Animation animation) {
		this(url, null, animation);
	}

	public ImageModel(final String url, final AutotraderHttpClient httpClient) {
		this(url, httpClient, null);
	}

	public String getUrl() {
		return url;
	}

	public AutotraderHttpClient getHttpClient() {
		return httpClient;
	}

	public Animation getAnimation() {
		return animation;
	}

	/**
	 * Equality and hash use only the exact class and the url. Animation, client, orientation and
	 * cache name are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ImageModel that = (ImageModel) o;

		return url != null ? url.equals(that.url) : that.url == null;

	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	public void setFileCacheName(String fileCacheName) {
		this.fileCacheName = fileCacheName;
	}

	/**
	 * A null or blank cache name falls back to the url, so the url becomes the cache key.
	 */
	public String getFileCacheName() {
		return StringUtils.isNotBlank(fileCacheName) ? fileCacheName : url;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean shouldRotate() {
		return orientation != -1;
	}

}
