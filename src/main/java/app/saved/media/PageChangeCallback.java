package app.saved.media;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page change callback for ViewPager2 with no methods of its own.
 */
public class PageChangeCallback implements ViewPager2.g {
}
