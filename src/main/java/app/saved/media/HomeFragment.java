/*
 * Builds the home screen as a ViewPager of three child pages with a TabLayout bound to it. The
 * adapter makes the image, video and saved-media pages by position. Page titles come from the same
 * array whose length sets the page count.
 */
package app.saved.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollanor.statussaver.R;

/**
 * The nav_home destination: status images, status videos and saved media as three tabs, all kept
 * alive so the activity and the tabs can reach each other's grids.
 */
public class HomeFragment extends Fragment {
    private static final String[] TITLES = {"Images", "Videos", "Saved"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager pager = root.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the pages are nested inside this fragment. With
        // this behavior only the shown page is resumed, and the other pages stay at started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Every position past 1 gives the saved page, and getCount keeps positions within
                // 0 to 2.
                return position == 0 ? new ImagesFragment() : position == 1 ? new VideosFragment() : new SavedMediaFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabs = root.findViewById(R.id.tabs);
        // Takes the tab count and labels from getCount and getPageTitle, and keeps the tab
        // selection in step with swipes.
        tabs.setupWithViewPager(pager);
        return root;
    }
}
