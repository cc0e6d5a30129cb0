/*
 * Holds references to the widgets of one near-me list row, so each is looked up once at inflation
 * and reused on every bind. NearMeListRowBinder.inflate fills every field through the setters and
 * stores the holder as the row view's tag. bind reads the fields back through the getters and
 * skips any that are null, as happens when the row layout lacks the matching id.
 */
package ie.telsario.android.ui.nearme;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NearMeListViewHolder {

    private TextView name;
    private TextView directions;
    private TextView address;
    private TextView viewStock;
    private TextView viewWebsite;
    private TextView phoneNumber;
    /**
     * call and emailDealer are typed as plain View; the binder only sets click listeners and
     * enabled state on them.
     */
    private View call;
    /**
     * pslHeader, simiImage and bannerImageView are used only for PSL dealers; the binder hides the
     * header with GONE otherwise.
     */
    private LinearLayout pslHeader;
    private ImageView simiImage;
    private ImageView bannerImageView;

    /**
     * distanceContainer wraps distanceTextView. setupDistance toggles visibility on the container
     * and writes text only into the inner view.
     */
    private LinearLayout distanceContainer;
    private TextView distanceTextView;
    private View emailDealer;

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getDirections() {
        return directions;
    }

    public void setDirections(TextView directions) {
        this.directions = directions;
    }

    public TextView getAddress() {
        return address;
    }

    public void setAddress(TextView address) {
        this.address = address;
    }

    public TextView getViewStock() {
        return viewStock;
    }

    public void setViewStock(TextView viewStock) {
        this.viewStock = viewStock;
    }

    public TextView getViewWebsite() {
        return viewWebsite;
    }

    public void setViewWebsite(TextView viewWebsite) {
        this.viewWebsite = viewWebsite;
    }

    public TextView getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(TextView phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public View getCall() {
        return call;
    }

    public LinearLayout getPslHeader() {
        return pslHeader;
    }

    public void setPslHeader(LinearLayout pslHeader) {
        this.pslHeader = pslHeader;
    }

    public ImageView getSimiImage() {
        return simiImage;
    }

    public void setSimiImage(ImageView simiImage) {
        this.simiImage = simiImage;
    }

    public ImageView getBannerImageView() {
        return bannerImageView;
    }

    public void setBannerImageView(ImageView bannerImageView) {
        this.bannerImageView = bannerImageView;
    }

    public void setCall(View call) {
        this.call = call;
    }

    public LinearLayout getDistanceContainer() {
        return distanceContainer;
    }

    public void setDistanceContainer(LinearLayout distanceContainer) {
        this.distanceContainer = distanceContainer;
    }

    public TextView getDistanceTextView() {
        return distanceTextView;
    }

    public void setDistanceTextView(TextView distanceTextView) {
        this.distanceTextView = distanceTextView;
    }

    public View getEmailDealer() {
        return emailDealer;
    }

    public void setEmailDealer(View emailDealer) {
        this.emailDealer = emailDealer;
    }
}
