/*
 * Robolectric tests for MainActivity. They check the toolbar, drawer and three tabs at start, the
 * drawer toggle, the help dialog and the share-app chooser. They also check how back unwinds the
 * selections tab by tab before closing the drawer and finishing. The last test covers when the
 * interstitial ad shows, depending on the stored click count.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.saved.media.ImageAdapter;
import app.saved.media.ImagesFragment;
import app.saved.media.SavedMediaFragment;
import app.saved.media.VideoAdapter;
import app.saved.media.VideosFragment;
import app.settings.prefs.PrefsHelper;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithToolbarDrawerAndThreeTabs() {
        start();
        assertNotNull(activity.getSupportActionBar());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Saved", tabs.getTabAt(2).getText());
        assertNotNull(toolbarMenu().findItem(R.id.help));
    }

    @Test
    public void drawerToggleOpensAndClosesTheDrawer() {
        start();
        // The toolbar's home button toggles the drawer, and settleDrawer lets each slide finish
        // before the drawer state is read.
        clickMenu(android.R.id.home);
        settleDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        clickMenu(android.R.id.home);
        settleDrawer();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Choosing Home from the drawer menu is expected to be handled, which makes
        // performIdentifierAction return true.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_home, 0));
    }

    /** Lets the drawer's slide finish: the time passes and the next frame moves it. */
    private void settleDrawer() {
        idleFor(1000);
        // computeScroll lets the drawer's drag helper step to its settled position once the time
        // has passed.
        activity.drawerLayout.computeScroll();
        idle();
    }

    @Test
    public void helpShowsThePopUpWithAColouredOkButton() {
        start();
        clickMenu(R.id.help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is expected to be a TextView holding the help text.
        assertEquals(activity.getString(R.string.help_text), ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void shareAppOffersTheStoreLink() {
        start();
        clickMenu(R.id.share_app);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Status Saver", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the link is checked, and the store page id must be this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.sollanor.statussaver"));
    }

    @Test
    public void backUndoesOneLevelAtATime() throws Exception {
        // One file in each of the four folders gives every grid a cell at position 0.
        file(statuses(), "a.png");
        file(statuses(), "v.mp4");
        file(dir("Status Saver/Images"), "s.png");
        file(dir("Status Saver/Videos"), "s.mp4");
        start();
        ImageAdapter images = tab(ImagesFragment.class).imageAdapter;
        VideoAdapter videos = tab(VideosFragment.class).videoAdapter;
        SavedMediaFragment saved = tab(SavedMediaFragment.class);
        // Puts all four grids into selection. The saved video grid has no long press here, so it
        // is set through its fields instead.
        holder(ImagesFragment.imageGrid, 0).itemView.performLongClick();
        holder(VideosFragment.videoGrid, 0).itemView.performLongClick();
        holder(SavedMediaFragment.imagesList, 0).itemView.performLongClick();
        saved.videoAdapter.selectionMode = true;
        saved.videoAdapter.selected.set(0, true);
        idle();

        // Each back press is expected to clear only the first grid still in selection, in the
        // order images, videos, saved, while the later grids stay selected.
        activity.onBackPressed();
        assertFalse(images.selectionStarted || images.selectionMode || images.checkboxVisible || images.selected.get(0));
        assertTrue(videos.menuActive);
        activity.onBackPressed();
        assertFalse(videos.menuActive || videos.selectionMode || videos.checkboxesVisible || videos.selected.get(0));
        assertTrue(saved.imageAdapter.selectionStarted);
        activity.onBackPressed();
        assertFalse(saved.imageAdapter.selectionStarted || saved.imageAdapter.selected.get(0));
        assertFalse(saved.videoAdapter.selectionMode || saved.videoAdapter.selected.get(0));
        assertTrue(MainActivity.drawerToggle.isDrawerIndicatorEnabled());

        // With no selection left, back is expected to close the open drawer without finishing the
        // activity.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settleDrawer();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // Only when nothing is left to undo does back finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsOnlyAtClickCountOneWithAnAdLoaded() {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        // Starting from a stored count of 1 with an ad loaded, the count is expected to move to 2.
        prefs.putInt("click_count", 1);
        start();
        assertEquals(2, prefs.preferences.getInt("click_count", 0));
        assertTrue(activity.interstitialAd.isLoaded());

        // At a count of 3 the resume is expected to leave the count as it is.
        prefs.putInt("click_count", 3);
        controller.pause().resume();
        assertEquals(3, prefs.preferences.getInt("click_count", 0));

        prefs.putInt("click_count", 1);
        // A fresh InterstitialAd has nothing loaded, so a count of 1 is expected to stay at 1.
        activity.interstitialAd = new InterstitialAd(activity);
        controller.pause().resume();
        assertEquals(1, prefs.preferences.getInt("click_count", 0));
    }
}
