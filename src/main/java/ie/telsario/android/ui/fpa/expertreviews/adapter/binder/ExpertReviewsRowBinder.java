/*
 * Contract for expert review rows: inflate creates a row tagged with a holder of type T, bind
 * fills that holder, and the selection methods style the row.
 */
package ie.telsario.android.ui.fpa.expertreviews.adapter.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;

public interface ExpertReviewsRowBinder<T> {

    void bind(T holder, ExpertReview data);

    View inflate(LayoutInflater inflater, ViewGroup viewGroup);

    void setViewAsSelected(View v);

    void setViewAsUnselected(View v);

}
