/*
 * Hosts the main screen: a toolbar, a navigation drawer, an options menu and an interstitial ad.
 * Back presses are handled in a fixed order. First any active selection in the image grid, the
 * video grid or the saved media lists is cancelled, then an open drawer is closed, and only after
 * that does the activity exit. The selection state lives in adapters that are reached through
 * static fields of the fragment classes. On each resume, the click_count preference that
 * ImageActivity advances decides whether the preloaded interstitial is shown, and the ad listener
 * loads a new one after each close.
 */
package com.sollanor.statussaver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.saved.media.ImageAdapter;
import app.saved.media.ImagesFragment;
import app.saved.media.SavedMediaFragment;
import app.saved.media.VideoAdapter;
import app.saved.media.VideosFragment;
import app.settings.prefs.PrefsHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so each onCreate replaces it and it always holds the latest activity's toggle; back
     * handling uses it to show the drawer icon again after a selection ends.
     */
    public static ActionBarDrawerToggle drawerToggle;
    public PrefsHelper prefs;
    /**
     * Loaded in onCreate and reloaded after each close, so onResume finds an ad ready once loading
     * has finished.
     */
    public InterstitialAd interstitialAd;


    public DrawerLayout drawerLayout;

    @Override
    public void onBackPressed() {


        // Each branch reads the fragments' static views directly, so those views must be set
        // before back is pressed; a null adapter only skips that branch.
        if (ImagesFragment.imageGrid.getAdapter() != null && ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).selectionStarted) {
            ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).selectionStarted = false;
            ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).checkboxVisible = false;
            ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).selectionMode = false;

            // Entries are set to false rather than removed, so the list keeps one entry per item.
            for (int i = 0; i < ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).selected.size(); i++) {
                ((ImageAdapter) ImagesFragment.imageGrid.getAdapter()).selected.set(i, false);
            }

            if (ImagesFragment.imageGrid.getAdapter() != null) {
                ImagesFragment.imageGrid.getAdapter().notifyDataSetChanged();
            }

            // Shows the drawer icon again and rebuilds the options menu for normal mode.
            drawerToggle.setDrawerIndicatorEnabled(true);
            invalidateOptionsMenu();

        } else if (VideosFragment.videoGrid.getAdapter() != null && ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).menuActive) {
            ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).menuActive = false;
            ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).checkboxesVisible = false;
            ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).selectionMode = false;

            // The video grid is reset only when no image selection is active; it is keyed on
            // menuActive, and its entries are kept and set to false.
            for (int i = 0; i < ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).selected.size(); i++) {
                ((VideoAdapter) VideosFragment.videoGrid.getAdapter()).selected.set(i, false);
            }

            if (VideosFragment.videoGrid.getAdapter() != null) {
                VideosFragment.videoGrid.getAdapter().notifyDataSetChanged();
            }

            drawerToggle.setDrawerIndicatorEnabled(true);
            invalidateOptionsMenu();

        } else if (SavedMediaFragment.imagesList.getAdapter() != null && SavedMediaFragment.videosList.getAdapter() != null
                && ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).selectionStarted) {

                ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).selectionStarted = false;
                ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).checkboxVisible = false;
                ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).selectionMode = false;
                ((VideoAdapter) SavedMediaFragment.videosList.getAdapter()).menuActive = false;
                ((VideoAdapter) SavedMediaFragment.videosList.getAdapter()).checkboxesVisible = false;
                ((VideoAdapter) SavedMediaFragment.videosList.getAdapter()).selectionMode = false;

                // Only the saved images adapter's selectionStarted triggers this branch, but the
                // saved images and saved videos adapters are both reset together.
                for (int i = 0; i < ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).selected.size(); i++) {
                    ((ImageAdapter) SavedMediaFragment.imagesList.getAdapter()).selected.set(i, false);
                }

                for (int i = 0; i < ((VideoAdapter) SavedMediaFragment.videosList.getAdapter()).selected.size(); i++) {
                    ((VideoAdapter) SavedMediaFragment.videosList.getAdapter()).selected.set(i, false);
                }

                if (SavedMediaFragment.imagesList.getAdapter() != null) {
                    SavedMediaFragment.imagesList.getAdapter().notifyDataSetChanged();
                }

                if (SavedMediaFragment.videosList.getAdapter() != null) {
                    SavedMediaFragment.videosList.getAdapter().notifyDataSetChanged();
                }

                drawerToggle.setDrawerIndicatorEnabled(true);
                invalidateOptionsMenu();

        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // The drawer closes only when no selection was active; the next back press leaves the
            // activity.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ///////////// SETUP TOOLBAR //////////
        Toolbar toolbar = findViewById(R.id.toolbar);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Draws the app bar above its sibling views in the layout.
        appBarLayout.bringToFront();

        setSupportActionBar(toolbar);

        // The completion callback is empty, so ad requests are made without waiting for setup to
        // finish.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });


        prefs = new PrefsHelper(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Load the next interstitial once the current one is closed
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // This is the first request; later requests come from onAdClosed.
        interstitialAd.loadAd(new AdRequest.Builder().build());


        // Setup Drawer
        drawerLayout = findViewById(R.id.drawer_layout);

        final NavigationView drawerList = findViewById(R.id.nav_view);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        if (getSupportActionBar() != null) {
            // Shows the home icon that the drawer toggle draws and responds to.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerList.setCheckedItem(R.id.nav_home);
        drawerList.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() { // if user selects item from the nav bar this code will be executed
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning true marks the tapped item as selected; nothing else happens on
                // selection.
                return true;
            }
        });

    }

    ///////////////// MENU/OPTIONS MENU/////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.help) {

            // Help dialog that uses the help_pop_up layout; Html.fromHtml makes the OK label bold.
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.help_pop_up)
                    .setPositiveButton(Html.fromHtml("<b>OK</b>"), null).create();

            // The positive button exists only once the dialog is shown, so its color is set in the
            // show listener rather than right after create.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog1) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            });

            dialog.show();
            return true;
        }


        if (item.getItemId() == R.id.share_app) {


            try {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareNotification = getResources().getString(R.string.app_name);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareNotification);

                // The Play Store link is built from BuildConfig.APPLICATION_ID.
                String shareBody = "Hey, Check out this App:\n" + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Choose One"));

            } catch (Exception ignored) {
            }
            // Any failure while building or starting the chooser is ignored, and the item still
            // counts as handled.
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the count that ImageActivity.onBackPressed advances. For example, the first back
        // press from ImageActivity writes 1, so this resume shows the ad and writes 2.
        // ImageActivity's next presses then write 3 and then 1, and the resume after the 1 shows
        // the next ad.
        int click_count = prefs.preferences.getInt("click_count",0);
        if (click_count == 1) {
            // If no ad has loaded, the count stays 1 and the check repeats on the next resume,
            // unless ImageActivity moves it to 2 first.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                prefs.putInt("click_count",2);
            }
        }


    }

    /**
     * Holds the activity whose resources a dialog's show listener reads.
     */
    public static class StatusDialogOwner {
        /**
         * Set once in the constructor. Because the class is static, it holds no reference to an
         * enclosing MainActivity.
         */
        public final android.app.Activity activity;

        public StatusDialogOwner(android.app.Activity activity) {
            this.activity = activity;
        }
    }
}
