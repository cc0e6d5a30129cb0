/*
 * Holds four int values given to the constructor and read back through getters: a title id, an
 * indicator container id, a pager container id and a vehicle container. Only vehicleContainer
 * isn't final, though nothing here changes it.
 */
package ie.telsario.android.ui.pager;

public class GalleryItem {

  private final int titleId;
  private final int indicatorContainerId;
  private final int pagerContainerId;
  private int       vehicleContainer;

  public GalleryItem(int vehicleContainer, int titleId, int indicatorContainerId, int pagerContainerId) {
    this.vehicleContainer = vehicleContainer;
    this.titleId = titleId;
    this.indicatorContainerId = indicatorContainerId;
    this.pagerContainerId = pagerContainerId;
  }

  public int getTitleId() {
    return titleId;
  }

  public int getIndicatorContainerId() {
    return indicatorContainerId;
  }

  public int getPagerContainerId() {
    return pagerContainerId;
  }

  public int getVehicleContainer() {
    return vehicleContainer;
  }
}
