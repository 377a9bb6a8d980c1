package app.saved.media;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transformer for ViewPager2 that leaves each page as it is.
 */
public class PageChangeCallback implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
