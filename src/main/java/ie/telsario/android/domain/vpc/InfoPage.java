/*
 * Groups three int resource ids (image, text and source) for one info page. The values are set
 * once in the constructor and have no setters.
 */
package ie.telsario.android.domain.vpc;

/**
 * Holds the resource ids of an info page.
 */
public class InfoPage {
	private int imageResourceId;
	private int textResourceId;
	private int sourceResourceId;

	public InfoPage(int imageResourceId, int textResourceId, int sourceResourceId) {
		this.imageResourceId = imageResourceId;
		this.textResourceId = textResourceId;
		this.sourceResourceId = sourceResourceId;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public int getTextResourceId() {
		return textResourceId;
	}

	public int getSourceResourceId() {
		return sourceResourceId;
	}
}
