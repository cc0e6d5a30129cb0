package ie.telsario.android.ui.navigation;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a navigation row's views, kept as the row view's tag. Filled by NavItemBinder.inflate and
 * updated by NavItemBinder.bind. The icon may be null for layouts without one, and the badge is
 * only set on the valuation row when it has unread entries.
 */
class NavItemViewHolder {

    private TextView title;
    private ImageView icon;
    private TextView badgeCount;
    private NavigationRoute navRoute;

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setBadgeCount(TextView badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setNavRoute(NavigationRoute navRoute) {
        this.navRoute = navRoute;
    }
}
