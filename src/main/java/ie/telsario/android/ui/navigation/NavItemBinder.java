package ie.telsario.android.ui.navigation;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.valuation.ValuationNotificationHelper;

import merlin.search.android.R;

/**
 * View binder for the navigation model.
 */
class NavItemBinder {

    /**
     * Bind a side nav model with a view holder.
     *
     * @param holder View holder for the side nav.
     * @param item The model to bind.
     * @param fragmentIsCurrent Indicates if the fragment belonging to this nav entry is current and should be highlighted.
     */
    public void bind(NavItemViewHolder holder, GlobalNavigationItem item, boolean fragmentIsCurrent) {
        TextView title = holder.getTitle();
        title.setText(item.getTitle());

        // If selected make the entry bold
        title.setTypeface(fragmentIsCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Set the nav type in the view holder
        holder.setNavRoute(item.getNavigationRoute());

        // Some layouts may lack navIcon, and 0 is not a valid resource id, so in either case the
        // image is left unset.
        if (holder.getIcon() != null && item.getIcon() != 0) {
            holder.getIcon().setImageResource(item.getIcon());
        }

    }

    /**
     * Inflate the view for the side nav.
     *
     * @param inflater Inflater to use.
     * @return A ready to use, view.
     */
    public View inflate(LayoutInflater inflater, NavigationRoute navigationRoute) {
        int layoutId = navigationRoute.isTitle() ? R.layout.list_item_nav_title : R.layout.list_item_subnav;
        // With a null parent, layout params declared on the row root are not applied.
        View view = inflater.inflate(layoutId, null);
        NavItemViewHolder holder = new NavItemViewHolder();
        holder.setTitle((TextView) view.findViewById(R.id.title));
        holder.setIcon((ImageView) view.findViewById(R.id.navIcon));

        // Matches by title string, so any route sharing VALUATION's title also gets the badge.
        if(navigationRoute.getTitle().equals(NavigationRoute.VALUATION.getTitle())){
            TextView badgeCount = (TextView) view.findViewById(R.id.global_nav_notification_badge);
            // Hidden by default and shown only when the unread count is above zero, for example 3
            // shows "3".
            badgeCount.setVisibility(View.GONE);
            // The count is read at inflation, and rows are never reused, so each
            // notifyDataSetChanged refreshes it.
            int unreadValuation = ValuationNotificationHelper.INSTANCE.numOfUnreadValuations();
            if (unreadValuation > 0) {
                badgeCount.setVisibility(View.VISIBLE);
                badgeCount.setText("" + unreadValuation);
                holder.setBadgeCount(badgeCount);
            }
        }



        // Set the nav type in the view holder
        holder.setNavRoute(navigationRoute);

        view.setTag(holder);
        return view;
    }
}
