/*
 * Holds three Android resource ids (a title string, an icon and a description string) for one
 * page. Each id can be read and replaced through its getter and setter.
 */
package ie.telsario.android.ui.landing;

public class WhyRegisterPage {

    private int iconResourceId;
    private int titleTextResourceId;
    private int descriptionTextResourceId;

    /**
     * The arguments come in the order title, icon, description, which differs from the field
     * order. Callers must pass the title id first.
     */
    public WhyRegisterPage(int titleTextResourceId, int iconResourceId, int descriptionTextResourceId) {
        this.iconResourceId = iconResourceId;
        this.titleTextResourceId = titleTextResourceId;
        this.descriptionTextResourceId = descriptionTextResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int getTitleTextResourceId() {
        return titleTextResourceId;
    }

    public void setTitleTextResourceId(int titleTextResourceId) {
        this.titleTextResourceId = titleTextResourceId;
    }

    public int getDescriptionTextResourceId() {
        return descriptionTextResourceId;
    }

    public void setDescriptionTextResourceId(int descriptionTextResourceId) {
        this.descriptionTextResourceId = descriptionTextResourceId;
    }
}
