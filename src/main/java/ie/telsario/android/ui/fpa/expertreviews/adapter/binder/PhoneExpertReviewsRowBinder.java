/*
 * Builds and fills phone list rows for expert reviews. inflate creates the row from the expert
 * review layout and caches its title, image and body views in a holder stored as the row's tag.
 * bind writes the review's title and subtitle into that holder and starts an image load. The two
 * selection methods switch the row background between grey and white.
 */
package ie.telsario.android.ui.fpa.expertreviews.adapter.binder;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;

import merlin.search.android.R;

public class PhoneExpertReviewsRowBinder implements ExpertReviewsRowBinder<PhoneExpertReviewsRowBinder.ViewHolder> {

    protected final TelsarioSearchApplication application;
    protected final AppCompatActivity activity;

    public PhoneExpertReviewsRowBinder(TelsarioSearchApplication application, AppCompatActivity activity) {
        this.application = application;
        this.activity = activity;
    }

    /**
     * Text is set directly, while the image is fetched through the download helper, so a recycled
     * row gets its new text at once even before the image arrives.
     */
    @Override
    public void bind(ViewHolder holder, ExpertReview data) {
        holder.reviewTitle.setText(data.getReviewTitleString());

        String modelUrl = data.getImageURL();
        holder.reviewBody.setText(data.getSubTitle());

        // The model combines the review's image URL, the application's shared HTTP client and a
        // fade-in animation loaded from the activity.
        ImageModel imageModel = new ImageModel(
                modelUrl,
                this.application.getHttpClient(),
                AnimationUtils.loadAnimation(this.activity, R.anim.fade_in));

        // The load uses the application's cache and resources, targets the holder's image view,
        // and is given a bitmap decoded from the activity's resources.
        ImageDownloadHelper.loadBitmap(
                this.application.getCache(),
                imageModel,
                holder.reviewImage,
                this.application.getResources(),
                BitmapFactory.decodeResource(
                        this.activity.getResources(),
                        R.id.search_result_cell_image));
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup viewGroup) {
        // Passing false for attachToRoot leaves attaching the row to the list itself, while the
        // parent still supplies layout parameters.
        final View rootView = inflater.inflate(R.layout.list_item_expert_review, viewGroup, false);

        final ViewHolder holder = new ViewHolder();

        holder.reviewTitle = (TextView) rootView.findViewById(R.id.reviewTitle);
        holder.reviewImage = (ImageView) rootView.findViewById(R.id.reviewImage);
        holder.reviewBody = (TextView) rootView.findViewById(R.id.reviewBodyText);
        // The holder saves three findViewById lookups on every later bind of this recycled row.
        rootView.setTag(holder);

        return rootView;
    }

    @Override
    public void setViewAsSelected(View v) {
        // The colour is read from the row's own resources, so the activity reference is not needed
        // here.
        v.setBackgroundColor(v.getResources().getColor(R.color.grey));
    }

    @Override
    public void setViewAsUnselected(View v) {
        v.setBackgroundColor(v.getResources().getColor(R.color.white));
    }

    /**
     * Caches the row's child views; its fields are filled only by inflate and read only by bind.
     */
    static class ViewHolder {
        TextView reviewTitle;
        ImageView reviewImage;
        TextView reviewBody;
    }
}
