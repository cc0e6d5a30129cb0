/*
 * Builds a review row whose tag holds a T view holder, fills that holder from one OwnerReview, and
 * styles the row as selected or unselected.
 */
package ie.telsario.android.ui.fpa.ownerreviews.adapter.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;

import java.text.DateFormatSymbols;

public interface OwnerReviewRowBinder<T> {
    void bind(T viewHolder, OwnerReview ownerReview, DateFormatSymbols dateFormatter);

    View inflate(LayoutInflater inflater, ViewGroup viewGroup);

    void setViewAsSelected(View view);

    void setViewAsUnselected(View view);
}
