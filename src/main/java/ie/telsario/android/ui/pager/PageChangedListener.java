/*
 * Gives empty bodies for scrolling callbacks, so subclasses need only implement onPageSelected.
 */
package ie.telsario.android.ui.pager;

import androidx.viewpager.widget.ViewPager;

public abstract class PageChangedListener implements ViewPager.OnPageChangeListener {

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    //to override
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    //to override
  }
}
