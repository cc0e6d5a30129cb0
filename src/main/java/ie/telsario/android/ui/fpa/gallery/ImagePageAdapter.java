/*
 * Supplies a view pager with gallery pages: an optional embedded YouTube page and an optional spin
 * web page come first, followed by one image page for each entry in the list.
 * updateAdditionalCells works out how many leading extra pages exist and which index each one
 * takes, and getCount, getSpinItem and instantiateItem all rely on those indices. Image pages
 * start cached background downloads whose tasks are tracked weakly so that cancelAllTasks can stop
 * them. destroyItem stops video playback or cancels a page's download as the page leaves the
 * pager. In spin-only mode the pager shows exactly one page.
 */
package ie.telsario.android.ui.fpa.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import ie.telsario.android.helpers.YouTubeVideoHelper;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.ui.fpa.TCViewPager;
import ie.telsario.android.ui.image.ContainedTouchImageView;
import ie.telsario.android.ui.image.task.BitmapWorkerTask;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

public class ImagePageAdapter extends PagerAdapter {

    private final Context context;
    private final int width;
    private final int height;
    private final List<String> imageList;
    private final AutotraderHttpClient httpClient;
    private final ATCacheManager bitmapCache;
    /**
     * Weak references let finished tasks be garbage collected while still allowing cancelAllTasks
     * to reach any that are alive.
     */
    private List<WeakReference<BitmapWorkerTask>> bitmapTasks;
    private final String youTubeID;
    private final String spinId;

    /**
     * These three values are derived state; they are reset and recomputed by updateAdditionalCells
     * rather than set by callers.
     */
    private int youTubeCellIndex = 0;
    private int spinCellIndex = 0;
    private int additionalCells = 0;

    private final boolean spinOnly;

    /**
     * Optional; when it is set, the spin page's web view is handed to it as soon as that page is
     * created.
     */
    private TCViewPager viewPager = null;

    public ImagePageAdapter(
            Context context,
            int width,
            int height,
            List<String> imageList,
            AutotraderHttpClient httpClient,
            ATCacheManager bitmapCache,
            String youTubeID,
            String spinId,
            Boolean spinOnly) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.imageList = imageList;
        this.httpClient = httpClient;
        this.bitmapCache = bitmapCache;
        this.youTubeID = youTubeID;
        this.spinId = spinId;
        this.spinOnly = spinOnly;
        bitmapTasks = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Recomputing first keeps the extra-page indices current before the pager uses the count.
        // Example: with video enabled, a spin and 5 images, additionalCells is 2, giving a count
        // of 7.
        updateAdditionalCells();

        if(spinOnly) {
            return 1;
        }

        return imageList.size() + additionalCells;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The video check runs before the spin check. With both present, the spin page is at index
        // 0 and the video at index 1; with only a video, the video is at index 0.
        if(hasYouTubeVideo() && position == youTubeCellIndex) {
            return addYouTubeContainer(container);
        }

        if (hasSpinId() && position == spinCellIndex) {
            return addSpinContainer(container);
        }

        // The extra pages come first, so they are subtracted from the position: position 3 with 2
        // extra pages shows image 1.
        final int imageListPosition = position - additionalCells;

        final ContainedTouchImageView picturePanel = new ContainedTouchImageView(context);
        final View loadingContainer = picturePanel.findViewById(R.id.loadingContainer);

        if (loadingContainer != null) {
            final ViewGroup.LayoutParams layoutParams = loadingContainer.getLayoutParams();
            final Configuration configuration = context.getResources().getConfiguration();

            // In portrait the loading area is full width and half height, so 1080x1920 gives
            // 1080x960. In landscape it is three quarters width and full height, so 1920x1080
            // gives 1440x1080.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = width;
                layoutParams.height = height / 2;
            } else {
                layoutParams.width = (width * 3) / 4;
                layoutParams.height = height;
            }
        }

        // The panel itself is returned as the page key, which matches the identity check in
        // isViewFromObject.
        container.addView(picturePanel);

        // A null entry still produces an empty page, but no download is started for it.
        if (imageList.get(imageListPosition) != null) {

            final String imageUrl = ImageUtil.getFullSizeImageUrl(imageList.get(imageListPosition));
            final ImageModel imageModel = new ImageModel(
                    imageUrl,
                    httpClient,
                    AnimationUtils.loadAnimation(context, R.anim.fade_in));
            final BitmapWorkerTask task = ImageDownloadHelper.loadBitmap(
                    bitmapCache,
                    imageModel,
                    picturePanel,
                    context.getResources(),
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.czlistingsnoimage));
            bitmapTasks.add(new WeakReference<>(task));
        }

        return picturePanel;
    }

    private View addYouTubeContainer(ViewGroup container) {
        LinearLayout embeddedYouTubeContainer = (LinearLayout)LayoutInflater.from(context).inflate(
                R.layout.pager_webview_container,
                container,
                false);

        WebView webView = embeddedYouTubeContainer.findViewById(R.id.embeddedWebView);

        // The helper configures the web view for the stored video ID before the page is added to
        // the pager.
        YouTubeVideoHelper.Companion.prepareWebViewForVideo(webView, youTubeID);

        container.addView(embeddedYouTubeContainer);

        return embeddedYouTubeContainer;
    }

    private View addSpinContainer(ViewGroup container) {
        LinearLayout embeddedSpinContainer = (LinearLayout)LayoutInflater.from(context).inflate(
                R.layout.pager_spin_container,
                container,
                false);

        WebView webView = embeddedSpinContainer.findViewById(R.id.embeddedWebView);
        // JavaScript and DOM storage are enabled before the spin viewer page is loaded with spinId
        // and fixed query options.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("https://telsario.car360app.com/viewer/portable.html?spin=" + spinId +
                        "&vdp=off&autorotate=on&script=regular");

        container.addView(embeddedSpinContainer);

        // setViewPager must be called before this page is created, or the pager never receives the
        // spin web view.
        if(viewPager != null && webView != null) {
            viewPager.setSpinView(webView);
        }

        return embeddedSpinContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception raised while stopping, cancelling or removing a page is caught and
        // dropped, so page teardown never propagates an error to the pager.
        try {
            // Pages may be image views or web view containers
            View cell = (View) object;
            // Video stopping applies to the video page when one is shown. Other pages that are
            // ImageViews have their download cancelled.
            if (hasYouTubeVideo() && position == youTubeCellIndex) {
                cancelYouTubeVideo(cell);
            } else if (cell instanceof ImageView) {
                cancelImageDownload((ImageView) cell);
            }
            container.removeView(cell);
        } catch (Exception ignored) {}
    }

    private void cancelImageDownload(final ImageView imageView) {
        ImageDownloadHelper.cancelTask(imageView);
    }

    private void cancelYouTubeVideo(final View view) {
        WebView webView = view.findViewById(R.id.embeddedWebView);
        YouTubeVideoHelper.Companion.stopVideo(webView);
    }

    /**
     * Cancels with interruption allowed and skips tasks that have already been collected. Clearing
     * the list afterwards means only tasks started later are tracked.
     */
    public void cancelAllTasks() {
        for (final WeakReference<BitmapWorkerTask> taskWeakRef : bitmapTasks) {
            final BitmapWorkerTask task = taskWeakRef.get();
            if (task != null) {
                task.cancel(true);
            }
        }
        bitmapTasks.clear();
    }

    private boolean hasYouTubeVideo() {
        // A video page needs the helper to be enabled, a video ID and non-spin-only mode, so
        // spin-only mode never adds a video page.
        return YouTubeVideoHelper.Companion.isEnabled() && youTubeID != null && !spinOnly;
    }

    public boolean hasSpinId() {
        return spinId != null;
    }

    /**
     * This recomputes the indices first, so the result is valid even if getCount has not yet run.
     */
    public int getSpinItem() {
        updateAdditionalCells();
        return spinCellIndex;
    }

    /**
     * Everything resets to zero and is then counted up. The spin page always takes index 0, and
     * when both extras are present it pushes the video page to index 1.
     */
    private void updateAdditionalCells() {
        additionalCells = 0;
        youTubeCellIndex = 0;
        spinCellIndex = 0;

        if (hasYouTubeVideo()) {
            ++additionalCells;
        }

        if (hasSpinId()) {
            ++additionalCells;

            if(hasYouTubeVideo()) {
                ++youTubeCellIndex;
            }
        }
    }

    public void setViewPager(TCViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
