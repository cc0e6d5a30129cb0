/*
 * Full-screen gallery for an advert's images, with an optional video and spin item, built from
 * intent extras. The pager starts at the passed image index, and in spin-only mode swiping is
 * turned off. On destroy the adapter's outstanding tasks are cancelled.
 */
package ie.telsario.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.viewpager.widget.ViewPager;

import ie.telsario.android.ui.fpa.TCViewPager;
import ie.telsario.android.ui.fpa.gallery.ImagePageAdapter;

import merlin.search.android.R;

public class FpaGalleryActivity extends BaseActivity {

    /**
     * Gap in pixels between pages, applied through setPageMargin.
     */
    private static final int MARGIN = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_slide);

        TCViewPager mPager = (TCViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(0);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The full display size in pixels is passed to the adapter.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        if (extras != null && extras.getBoolean("keySpinOnly")) {
            mPager.setSwipingEnabled(false);
        }

        // Extras must be present from here on, as they are read without a null check.
        ImagePageAdapter adapter = new ImagePageAdapter(this, screenWidth, screenHeight,
                extras.getStringArrayList("AllImages"), getCSAApplication().getHttpClient(), getCSAApplication().getCache(),
                extras.getString("keyAdvertVideoId"), extras.getString("keyAdvertSpinId"),
                extras.getBoolean("keySpinOnly"));

        mPager.setAdapter(adapter);

        adapter.setViewPager(mPager);

        // The pager is told about the spin item only when the adapter reports a spin id.
        if (adapter.hasSpinId()) {
            mPager.setHasSpinId(true);
            mPager.setSpinItem(adapter.getSpinItem());
        }

        mPager.setCurrentItem(extras.getInt("SelectedImageIndex"));

        mPager.setPageMargin(MARGIN);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Looked up again because the pager is held in a local variable in onCreate, not in a
        // field.
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);

        if (mPager != null) {
            ImagePageAdapter adapter = (ImagePageAdapter) mPager.getAdapter();
            adapter.cancelAllTasks();
        }
    }
}
