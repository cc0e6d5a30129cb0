/*
 * Stand-in: part of the banner advertising integration, which in the app sits on an ad-serving SDK
 * (DFP banners). The SDK is not part of this build, so no advert is ever loaded or shown.
 */
package ie.telsario.android.banners.DFP;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a banner cell of the results list. The cell view is the (empty) container a banner would
 * go into. textView is the cell's label, kept hidden since no banner content exists.
 */
public class DFPBannerViewHolder extends RecyclerView.ViewHolder {

    public final TextView textView;

    public DFPBannerViewHolder(View itemView) {
        super(itemView);
        textView = new TextView(itemView.getContext());
        textView.setVisibility(View.GONE);
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).addView(textView);
        }
    }
}
