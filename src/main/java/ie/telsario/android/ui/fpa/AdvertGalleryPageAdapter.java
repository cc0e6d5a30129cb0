/*
 * Supplies the pages of an advert's image pager: an optional embedded YouTube video page, an
 * optional spin page, then one page per entry of the image list. getCount recomputes how many
 * extra leading pages there are and where the video sits. instantiateItem and destroyItem use
 * those stored indexes to pick a page kind and to map a pager position to an image index. Image
 * pages start background bitmap downloads, tracked in a list of weak references. Tapping an image
 * or the spin page stops all downloads and the video, then posts a LAUNCH_FULL_PAGE_GALLERY event
 * carrying the list, index, channel and advert.
 */
package ie.telsario.android.ui.fpa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.helpers.YouTubeVideoHelper;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.dialog.PagerDialogAdapter;
import ie.telsario.android.ui.image.task.BitmapWorkerTask;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class AdvertGalleryPageAdapter extends PagerDialogAdapter {

    /**
     * Marker entry in the image list meaning the advert has no picture; such a page shows the
     * expired or no-image drawable and gets no tap handler.
     */
    public static final String NO_IMAGES = "NoImage";
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final AutotraderHttpClient httpClient;
    private List<String> imageList;
    private Channel channel;
    private boolean expired;
    private FullPageAd fullPageAd;

    /**
     * Page layout kept by updateAdditionalCells: the spin page, when present, is always position
     * 0; the video page is position 0 on its own or position 1 after the spin page;
     * additionalCells counts these leading pages, from 0 to 2.
     */
    private int youTubeCellIndex = 0;
    private int spinCellIndex = 0;
    private int additionalCells = 0;

    /**
     * The video page's WebView while that page exists, so cancelAllTasks can stop playback;
     * cleared when the page is destroyed.
     */
    private WebView videoWebView;
    /**
     * Downloads started by downloadImage, held weakly so this list alone does not keep a task
     * reachable; cancelled and emptied by cancelAllTasks.
     */
    private List<WeakReference<BitmapWorkerTask>> bitmapTasks;
    private final ATCacheManager bitmapCache;

    public AdvertGalleryPageAdapter(Context context, AutotraderHttpClient httpClient, ATCacheManager bitmapCache) {
        this.context = context;
        this.httpClient = httpClient;
        layoutInflater = LayoutInflater.from(this.context);
        imageList = new ArrayList<>();
        bitmapTasks = new ArrayList<>();
        this.bitmapCache = bitmapCache;
    }

    @Override
    public int getCount() {
        // Recomputed here because the advert and list setters can change between calls;
        // instantiateItem and destroyItem read the indexes left by the latest getCount. Example:
        // five images plus a video and a spin gives 7 pages.
        updateAdditionalCells();
        return imageList.size() + additionalCells;
    }

    public void onPause() {
        cancelAllTasks();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Does this item contain a YouTube video?
        if (hasYouTubeVideo() && position == youTubeCellIndex) {
            return addYouTubeContainer(container);
        }

        // Maps a pager position past the leading pages to an image index: with video and spin
        // (additionalCells 2), position 2 gives image 0 and position 6 gives image 4. The spin
        // page itself does not use this value.
        int adjustedPosition = position - additionalCells;

        LinearLayout containerLayout = (LinearLayout) layoutInflater.inflate(R.layout.pager_image_container, container, false);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        if (imageView.getParent() == null) {
            containerLayout.addView(imageView);
        }
        container.addView(containerLayout);

        // The spin page shows the first image, but its tap opens the gallery in spin-only mode.
        if (hasSpinId() && position == spinCellIndex) {
            populateSpinView(imageView);
        }
        else {
            populateImageView(imageView, adjustedPosition);
        }

        return containerLayout;
    }

    /**
     * Loads the image at imagePosition and makes a tap open the full gallery at that index. A
     * NO_IMAGES entry instead shows the expired drawable when the advert is expired, otherwise the
     * no-image drawable, with no tap handler.
     */
    private void populateImageView(final ImageView imageView, final Integer imagePosition) {

        String imageUrl = imageList.get(imagePosition);

        if (!imageUrl.equals(NO_IMAGES)) {
            downloadImage(imageUrl, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops every tracked download and the video before the gallery opens, so none
                    // keeps running behind it.
                    cancelAllTasks();
                    Map<EventKey, Object> eventBundle = new HashMap<>();
                    eventBundle.put(EventKey.SPIN_ONLY, false);
                    // The fields are read at tap time, so the bundle carries the list, channel and
                    // advert current then, not those at page creation.
                    eventBundle.put(EventKey.IMAGE_LIST, imageList);
                    eventBundle.put(EventKey.IMAGE_INDEX, imagePosition);
                    eventBundle.put(EventKey.CHANNEL, channel);
                    eventBundle.put(EventKey.FPA, fullPageAd);
                    getEventBus().activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_GALLERY, eventBundle);
                }
            });
        }
        else if (expired) {
            imageView.setImageResource(R.drawable.expired_ad);
        }
        else {
            imageView.setImageResource(R.drawable.czlistingsnoimage);
        }

    }

    private void populateSpinView(final ImageView imageView) {
        // Reuses image 0 and its download, then replaces the tap handler so the event asks for
        // spin-only mode; when image 0 is NO_IMAGES a handler is still installed over the
        // placeholder.
        populateImageView(imageView, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelAllTasks();
                Map<EventKey, Object> eventBundle = new HashMap<>();
                eventBundle.put(EventKey.SPIN_ONLY, true);
                eventBundle.put(EventKey.IMAGE_LIST, imageList);
                eventBundle.put(EventKey.IMAGE_INDEX, 0);
                eventBundle.put(EventKey.CHANNEL, channel);
                eventBundle.put(EventKey.FPA, fullPageAd);
                getEventBus().activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_GALLERY, eventBundle);
            }
        });
    }

    private View addYouTubeContainer(ViewGroup container) {

        LinearLayout containerLayout = (LinearLayout) layoutInflater.inflate(R.layout.pager_webview_container, container, false);
        WebView embeddedWebView = containerLayout.findViewById(R.id.embeddedWebView);
        container.addView(containerLayout);

        // Needs fullPageAd with a video id, which hasYouTubeVideo confirmed before this page kind
        // was chosen.
        YouTubeVideoHelper.Companion.prepareWebViewForVideo(embeddedWebView, fullPageAd.getYouTubeVideoId());
        videoWebView = embeddedWebView;
        return containerLayout;
    }

    /**
     * Fetches the full-size variant of the URL through the shared bitmap cache and HTTP client,
     * with a fade-in animation and the decoded no-image drawable passed along as the fallback
     * bitmap.
     */
    private void downloadImage(String imageUrl, final ImageView imageView) {
        String fullPageImageURL = ImageUtil.getFullSizeImageUrl(imageUrl);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        ImageModel imageModel = new ImageModel(fullPageImageURL, httpClient, fadeInAnimation);
        BitmapWorkerTask bitmapTask =
                ImageDownloadHelper.loadBitmap(bitmapCache, imageModel, imageView, context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.czlistingsnoimage));
        bitmapTasks.add(new WeakReference<>(bitmapTask));
    }

    private EventBus getEventBus() {
        return ((TelsarioSearchApplication) context.getApplicationContext()).getEventBus();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View pageView = (View) object;

        // Uses the same index test as instantiateItem, so it relies on the layout being unchanged
        // since the page was created.
        if (hasYouTubeVideo() && position == youTubeCellIndex) {
            cancelYouTubeVideo(pageView);
        }
        else {
            cancelImageDownload(pageView);
        }

        container.removeView(pageView);
    }

    /**
     * Takes the layout's first child as the image view that instantiateItem added; views that are
     * not a LinearLayout, or layouts with no children, are left alone.
     */
    private void cancelImageDownload(View view) {
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            if (linearLayout.getChildCount() > 0) {
                ImageView imageView = ((ImageView) linearLayout.getChildAt(0));
                if (imageView != null) {
                    ImageDownloadHelper.cancelTask(imageView);
                }
            }
        }
    }

    private void cancelYouTubeVideo(View pageView) {
        WebView embeddedWebView = pageView.findViewById(R.id.embeddedWebView);
        YouTubeVideoHelper.Companion.stopVideo(embeddedWebView);
        videoWebView = null;
    }

    /**
     * Stops the current video and cancels each download still referenced; references whose task is
     * already gone return null and are skipped.
     */
    private void cancelAllTasks() {

        if (videoWebView != null) {
            YouTubeVideoHelper.Companion.stopVideo(videoWebView);
            videoWebView = null;
        }

        for (WeakReference<BitmapWorkerTask> reference : bitmapTasks) {
            BitmapWorkerTask task = reference.get();
            if (task != null) {
                task.cancel(true);
            }
        }

        // Emptied so later cancels only see downloads started after this point.
        bitmapTasks.clear();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself as the key, so an identity
        // comparison is enough.
        return (view == object);
    }

    public void setImageList(List<String> imageList) {
        // Keeps the caller's list itself, so later changes to it show up in getCount and in tap
        // bundles.
        this.imageList = imageList;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setFullPageAd(FullPageAd fullPageAd) {
        this.fullPageAd = fullPageAd;
    }

    /**
     * True only when the video feature is enabled and the advert has a video id; with no advert
     * set it is false.
     */
    private boolean hasYouTubeVideo() {
        if (YouTubeVideoHelper.Companion.isEnabled() && fullPageAd != null) {
            return (fullPageAd.getYouTubeVideoId() != null);
        }
        else {
            return false;
        }
    }

    private boolean hasSpinId() {
        return (fullPageAd != null && fullPageAd.getThreeSixtySpinId() != null);
    }

    /**
     * Example: video only gives additionalCells 1 with the video at 0; spin only gives 1 with the
     * spin at 0; both give 2, spin at 0 and video at 1. Resetting first stops a removed video or
     * spin from leaving stale indexes.
     */
    private void updateAdditionalCells() {

        additionalCells = 0;
        youTubeCellIndex = 0;
        spinCellIndex = 0;

        if (hasYouTubeVideo()) {
            additionalCells = 1;
        }

        if (hasSpinId()) {
            additionalCells++;
            if (hasYouTubeVideo()) {
                youTubeCellIndex = 1;
            }
        }

    }

}
