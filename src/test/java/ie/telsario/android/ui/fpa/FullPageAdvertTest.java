/*
 * Exercises the full-page advert screen against adverts from the server that AppHost starts. One
 * test reaches an advert the way a user does, through a search and a tapped result. The others use
 * openAdvert(), which fires LAUNCH_FULL_PAGE_AD on the event bus and waits until the make and
 * model are filled in; EmailSellerActivityTest reuses it. The checks cover the shown details, the
 * dial, browser and share intents, the image gallery, expert reviews, recreation of the screen,
 * and a locally saved advert that the server reports gone.
 */
package ie.telsario.android.ui.fpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.activity.FpaGalleryActivity;
import ie.telsario.android.ui.activity.MainActivity;
import ie.telsario.android.ui.fpa.gallery.PagerContainer;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class FullPageAdvertTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aTappedSearchResultOpensItsAdvertWithTheDetailsFromTheServer() {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.searchForCars).performClick();
        // Waits until the button shows a result count, such as "Search 24 cars", before running
        // the search.
        assertTrue(AppHost.waitFor(() -> textOf(screen, R.id.textSearchBtn).matches("Search \\d+ cars"), 10000));
        screen.findViewById(R.id.textSearchBtn).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Tucson"), 10000));

        ListView results = screen.findViewById(android.R.id.list);
        // Taps the first row as a user would, passing its view, position and id.
        results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
        // The make and model text stays empty until the advert has loaded.
        assertTrue(AppHost.waitFor(() -> !textOf(screen, R.id.fpa_make_and_model).isEmpty(), 10000));

        // The first result of the server's default order is advert 1010.
        assertEquals("Hyundai Tucson", textOf(screen, R.id.fpa_make_and_model));
        assertEquals("€26,450", textOf(screen, R.id.fpa_price));
        assertEquals("Corrib Car Centre", textOf(screen, R.id.sellerName));
        assertTrue(AppHost.visibleTexts(screen).containsAll(List.of("1.6 CRDi Executive", "47,230 kms", "1 owner")));
        assertTrue(textOf(screen, R.id.description).endsWith("Top spec, panoramic roof."));
        // Expert reviews load on their own, so their panel is awaited separately.
        assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.expert_reviews_layout).getVisibility() == View.VISIBLE, 10000));

        screen.findViewById(R.id.expert_reviews_layout).performClick();
        AppHost.idle();
        // Opening the panel lists the review count and the review titles.
        assertTrue(AppHost.visibleTexts(screen).containsAll(List.of("1 Review", "Hyundai Tucson review")));
    }

    @Test
    public void callWebsiteAndShareStartTheDialerTheBrowserAndTheShareSheetWithTheImage() {
        Activity screen = openAdvert("1001");
        TelsarioSearchApplication app = (TelsarioSearchApplication) screen.getApplication();

        screen.findViewById(R.id.fpa_number_button).performClick();
        // Robolectric records started activities instead of opening them, so each tap is read back
        // as an intent.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // Spaces in the dialled number are removed before the digits are compared.
        assertEquals("35314567890", dial.getData().getSchemeSpecificPart().replace(" ", ""));

        screen.findViewById(R.id.sellerWebsite).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("www.liffeymotors.example", web.getData().getHost());

        // The shared image is the gallery's first image, once it is in the cache.
        assertTrue(AppHost.waitFor(() -> ImageDownloadHelper.getBitmapFromCache(app.getCache(),
                "https://images.motors.example/images/blue-circle.png") != null, 10000));
        // The share action is clicked from the options menu.
        shadowOf(screen).clickMenuItem(R.id.share_action_bar_button);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.motorlot.example/used-cars/Ford/Focus/fpa/1001"));
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI from the app's file provider.
        assertEquals("content", image.getScheme());
        assertEquals("ie.telsario.shareFileProvider", image.getAuthority());

        // On a device with no dialer a call starts nothing, and the advert stays open.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.fpa_number_button).performClick();
        AppHost.idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tappingAGalleryImageOpensTheFullGalleryAtThatImage() {
        Activity screen = openAdvert("1001");
        ViewPager pager = ((PagerContainer) screen.findViewById(R.id.fpa_pager_container)).getViewPager();
        // Moves to the second image; the position label counts from 1, so it reads "2 of 2".
        pager.setCurrentItem(1);
        AppHost.idle();
        assertEquals("2 of 2", textOf(screen, R.id.fpa_pagePosition));

        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        // The tap on the image started the gallery activity, and follow() returns it.
        Activity gallery = AppHost.follow(screen);

        assertTrue(gallery instanceof FpaGalleryActivity);
        ViewPager galleryPager = gallery.findViewById(R.id.pager);
        assertEquals(2, galleryPager.getAdapter().getCount());
        // The gallery holds both images and opens at index 1, the image that was tapped.
        assertEquals(1, galleryPager.getCurrentItem());
    }

    @Test
    public void aReviewPickedFromTheExpertReviewListOpensInFull() {
        Activity screen = openAdvert("1001");
        assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.expert_reviews_layout).getVisibility() == View.VISIBLE, 10000));
        screen.findViewById(R.id.expert_reviews_layout).performClick();
        AppHost.idle();
        ListView reviews = screen.findViewById(android.R.id.list);
        // Advert 1001 has two reviews, and the second is opened.
        assertEquals(2, reviews.getCount());

        reviews.performItemClick(reviews.getChildAt(1), 1, reviews.getItemIdAtPosition(1));
        AppHost.idle();
        assertEquals("Ford Focus long-term test", textOf(screen, R.id.review_make_model));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expert_review_panel).getVisibility());

        // Back from the review, the list is shown again.
        screen.onBackPressed();
        AppHost.idle();
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.list).getVisibility());
        // Going back hides the review panel again.
        assertEquals(View.GONE, screen.findViewById(R.id.expert_review_panel).getVisibility());
    }

    @Test
    public void anOpenAdvertIsShownAgainWhenTheScreenIsRecreated() {
        openAdvert("1001");
        // The new instance must load the advert again and show the same make, model and price.
        Activity screen = AppHost.recreateLast();
        assertTrue(AppHost.waitFor(() -> "Ford Focus".equals(textOf(screen, R.id.fpa_make_and_model)), 10000));
        assertEquals("€13,950", textOf(screen, R.id.fpa_price));
    }

    @Test
    public void aSavedAdvertThatTheServerReportsGoneOpensAsExpired() {
        // A locally saved advert supplies the title, make, model and price to show when the server
        // no longer has it.
        FullPageAd saved = new FullPageAd();
        saved.setAdvertId("1023");
        saved.setMake("Skoda");
        saved.setModel("Superb");
        saved.setVehicleTitle("2019 Skoda Superb 2.0 TDI L&K");
        saved.setPrice("€25,950");
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        app.getDatabaseTableFactory().getVehicleDAO().save(new SavedVehicle(Channel.CARS, saved), false);

        // Opened while the server reports it gone, the advert still shows the saved make and
        // model.
        Activity screen = openAdvert("1023");
        assertEquals("Skoda Superb", textOf(screen, R.id.fpa_make_and_model));
        ViewPager pager = ((PagerContainer) screen.findViewById(R.id.fpa_pager_container)).getViewPager();
        ImageView image = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // getCreatedFromResId tells which drawable resource the image was made from.
        assertEquals(R.drawable.expired_ad, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Starts the app and opens the advert as a tapped result does, through the app's event bus. */
    public static Activity openAdvert(String advertId) {
        Activity screen = AppHost.launch();
        EventBus eventBus = ((MainActivity) screen).getEventBus();
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, EventBus.createEventParam(EventKey.ADVERT_ID, advertId));
        // Returns only once the advert's make and model are on screen, and fails after 10 seconds.
        assertTrue(AppHost.waitFor(() -> !textOf(screen, R.id.fpa_make_and_model).isEmpty(), 10000));
        return screen;
    }

    private static String textOf(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // A missing view reads as "", so polling conditions can run before the layout exists.
        return view == null ? "" : view.getText().toString();
    }
}
