/*
 * Base class for the Robolectric app tests. Before each test it clears FileProvider's cached
 * roots, registers the Picasso provider under its authority, and makes AsyncTask background work
 * run inline. Subclasses write files under external storage and start MainActivity with start().
 * They reach the pager's fragments through the nav host and drive the main looper with idle or
 * idleFor, because posted results arrive only when the looper runs. Grids are measured and laid
 * out explicitly before their view holders are looked up.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as its host would and reaches its screens, tabs and grids for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so that tests can drive later lifecycle steps, such as pause and resume, after start.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void host() throws Exception {
        // FileProvider keeps the roots it read in a static cache; each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The host creates the manifest's providers; Robolectric leaves that out.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sollanor.statussaver.com.squareup.picasso");
        // Background work of AsyncTasks runs on the calling thread; results still post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static File dir(String path) {
        // The root is external storage as Robolectric provides it. mkdirs creates any missing
        // parents and leaves an existing folder as it is.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    protected static File statuses() {
        // The folder the tests fill with status files before the scans read it.
        return dir("WhatsApp/Media/.Statuses");
    }

    protected static File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's content is its own name, so files differ from one another and a copy can
            // be compared byte for byte.
            out.write(("content of " + name).getBytes());
        }
        return file;
    }

    protected MainActivity start() {
        // setup runs create, start, post-create, resume and visible, and the idle that follows
        // runs the work posted during those steps.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Fragment> T tab(Class<T> type) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment home = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Walks from the nav host to its primary navigation fragment, the home screen, and then to
        // that fragment's children, which are the pager's pages. The first fragment of the
        // requested type is returned.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Switches pages without smooth scrolling, so no animation frames have to run before the idle.
     */
    protected void showTab(int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    protected static RecyclerView.ViewHolder holder(RecyclerView grid, int position) {
        // Exact specs of 480 by 2000 pixels give the grid a size, since nothing else lays it out
        // in a test. Without this layout findViewHolderForAdapterPosition would find no holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Fires the refresh listener of a SwipeRefreshLayout, as a pull on it does. */
    protected SwipeRefreshLayout pullToRefresh(int id) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(id);
        // The listener is a private field with no getter, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    /** The file names of the paths, sorted. */
    protected static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        // Sorting makes the assertions independent of the order in which the folder listing
        // returned the files.
        Collections.sort(names);
        return names;
    }

    /** In selection, taps toggle single items and multiSelect selects all, then clears all. */
    protected void assertTapsAndSelectAllToggle(RecyclerView grid, List<Boolean> selected) {
        // Clicks position 1 and then 0. Starting from position 0 being selected, which the callers
        // arrange with a long press, this gives [false, true]. The first multiSelect then selects
        // both, and the second clears both.
        holder(grid, 1).itemView.performClick();
        holder(grid, 0).itemView.performClick();
        assertEquals(List.of(false, true), selected);
        clickMenu(R.id.multiSelect);
        assertEquals(List.of(true, true), selected);
        clickMenu(R.id.multiSelect);
        assertEquals(List.of(false, false), selected);
    }

    protected Menu toolbarMenu() {
        // Idles first so that a menu invalidated by a selection change is rebuilt before it is
        // read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    protected void clickMenu(int id) {
        // The shadow delivers the click as a selection of that menu item on the activity, and the
        // idle runs whatever the click posts.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The intent inside the chooser that the screen started last. */
    protected static Intent chosen(android.app.Activity from) {
        // Consumes the next started intent, which is expected to be a chooser, and unwraps the
        // intent that it carries.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
