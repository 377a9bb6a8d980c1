/*
 * Shows a swipeable, full-screen pager of images whose paths come in the launching intent. The
 * toolbar offers share, save or delete, depending on whether the current image already has a copy
 * under Status Saver/Images on external storage. Each page change stores the index and invalidates
 * the menu, so onPrepareOptionsMenu rechecks isImageSaved and inflates either the saved menu or
 * the share-and-download menu. Saving copies the file and starts a media scan; deleting removes
 * that copy, drops the path from the list and moves the pager. Each back press also advances the
 * click_count preference, which MainActivity.onResume reads to decide when to show an interstitial
 * ad.
 */
package com.sollanor.statussaver;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.saved.media.FullImageAdapter;
import app.saved.media.PageChangeCallback;
import app.settings.prefs.PrefsHelper;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class ImageActivity extends AppCompatActivity  {
    public PrefsHelper prefs;
    public ViewPager2 viewPager;
    public FullImageAdapter pagerAdapter;
    /**
     * Paths from the intent extra, indexed by pager position; onPrepareOptionsMenu reads it
     * without a null check, so the extra must be present.
     */
    public ArrayList<String> pathsList;

    /**
     * Result of the last isImageSaved check for the shown page; it decides which menu is inflated.
     */
    public boolean saved = false;
    /**
     * Index of the page on screen; it starts from the img_pos extra, onPageSelected updates it and
     * onPrepareOptionsMenu reads it.
     */
    public int position;

    @Override
    public void onBackPressed() {
        // Cycles click_count 1 to 2 to 3, and sends any other value (0 or 3) to 1.
        // MainActivity.onResume shows an ad when it finds 1 and then writes 2, so with ads loaded
        // the presses go 1, 3, 1, 3 and an ad follows the first back press and every second one
        // after it.
        if (prefs.preferences.getInt("click_count",0) == 1) {
            prefs.putInt("click_count",2);
        }
        else if (prefs.preferences.getInt("click_count",0) == 2) {
            prefs.putInt("click_count",3);
        }
        else {
            prefs.putInt("click_count",1);
        }


        // The count is written before the activity finishes, so another activity's onResume
        // already sees the new value.
        super.onBackPressed();
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Context context = getApplicationContext();
        // The Glide-backed loader is built on the application context, so the global
        // BigImageViewer setup does not hold this activity.
        GlideImageLoader backendStorage = GlideImageLoader.with(context);
        BigImageViewer.initialize(backendStorage);

        viewPager = findViewById(R.id.viewPager);

        // Setup status bar
        Window window = getWindow();
        window.setStatusBarColor(Color.BLACK);

        // Setup
        Toolbar toolbar = findViewById(R.id.imageToolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {//if actionbar present
            getSupportActionBar().setTitle(null);
        }

        prefs = new PrefsHelper(this);

        // Setup
        Intent intent = getIntent();
        // A missing paths_list extra gives null; a missing img_pos gives 0.
        pathsList = intent.getStringArrayListExtra("paths_list");
        position = intent.getIntExtra("img_pos", 0);


        pagerAdapter = new FullImageAdapter(this, pathsList);
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the tapped image with no scroll animation.
        viewPager.setCurrentItem(intent.getIntExtra("img_pos", 0), false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int pageState) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                // The index is stored before invalidateOptionsMenu so that onPrepareOptionsMenu
                // checks the image now on screen.
                ImageActivity.this.position = position;
                invalidateOptionsMenu();
            }
        });
        viewPager.setPageTransformer(new PageChangeCallback());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar navigation icon goes through onBackPressed, so it also advances
                // click_count.
                ImageActivity.this.onBackPressed();
            }
        });

    }

    /**
     * Copies the file at path into Status Saver/Images/ under its own name, replacing any file
     * with that name, then asks the media scanner to index it and shows a toast. A read or write
     * failure propagates as IOException before the toast is shown.
     */
    public final void saveImage(String path) throws IOException {
        File imageFile = new File(path);
        File rootFolder = new File(Environment.getExternalStorageDirectory() + "/Status Saver/");
        // mkdir creates only one level, so the root folder is made before Images. If a folder
        // still doesn't exist, opening the output stream throws FileNotFoundException.
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }
        File folder = new File(rootFolder.getAbsolutePath() + "/Images/");
        if (!folder.exists()) {
            folder.mkdir();
        }

        File to = new File(folder.getAbsolutePath() + "/" + imageFile.getName());

        // Both streams close when the block exits, even if an exception is thrown.
        try (InputStream in = new FileInputStream(imageFile);

        // Out stream
        OutputStream out = new FileOutputStream(to)) {

        byte[] buf = new byte[1024];

        int len;
        // read returns -1 at end of file, and each pass writes only the len bytes just read; for
        // example, a 2500-byte file is copied as 1024, 1024 and then 452 bytes.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        }

        // The scan runs asynchronously; null means no callback is run when it finishes.
        MediaScannerConnection.scanFile(this, new String[]{to.getAbsolutePath()},
                new String[]{"image/*"}, null);






        Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports whether a file with the same name as path exists in Status Saver/Images. Only names
     * are compared, so /a/x.jpg and /b/x.jpg both match Images/x.jpg. Returns false when the
     * folder is missing or can't be listed, because listFiles then gives null.
     */
    public final boolean isImageSaved(String path) {
        File rootFolder = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Images");
        File image = new File(path);
        File[] savedImages;

        if (rootFolder.listFiles() != null) {
            savedImages = rootFolder.listFiles();
            Objects.requireNonNull(savedImages);
            for (File i : savedImages) {
                if (i.getName().equals(image.getName())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no paths there is no page to check, so the default menu handling runs.
        if (!pathsList.isEmpty()) {
            saved = isImageSaved(pathsList.get(position));
            // Clearing first keeps the two menus from stacking on each invalidate.
            menu.clear();

            if (saved) {
                getMenuInflater().inflate(R.menu.saved_menu, menu);


            } else {
                getMenuInflater().inflate(R.menu.image_share_menu, menu);

            }


            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.imageShare:
            case R.id.savedShare:
                // The path comes from the pager's current item, not from the position field.
                String imgPath = pathsList.get(viewPager.getCurrentItem());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The authority must match a FileProvider declared as the package name plus
                // .provider, or getUriForFile throws. The URI is set in both ClipData and
                // EXTRA_STREAM, and the grant flags apply to URIs in ClipData.
                shareIntent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(imgPath))));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(imgPath)));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                return true;

            case R.id.imageDownload:
                try {
                    saveImage(pathsList.get(viewPager.getCurrentItem()));
                    // Rebuilds the menu so the saved menu, which has delete, replaces download.
                    invalidateOptionsMenu();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.savedDelete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Do you want to delete this image? ")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String filePath = pathsList.get(viewPager.getCurrentItem());
                                    File imageFile = new File(filePath);
                                    // Targets the copy in Status Saver/Images that has the current
                                    // file's name, whichever folder the current path points to.
                                    File image = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Images/" + imageFile.getName());
                                    image.delete();
                                    // remove(Object) matches with equals, so an entry is removed
                                    // only if the list holds exactly this absolute path string.
                                    pathsList.remove(image.getAbsolutePath());
                                    pagerAdapter.notifyDataSetChanged();
                                    if (pathsList.isEmpty()) {
                                        // When no image is left the activity closes through
                                        // onBackPressed, which also advances click_count.
                                        onBackPressed();
                                    } else {
                                        // The pager keeps the old index until its next layout, so it is
                                        // moved back here.
                                        viewPager.setCurrentItem(Math.min(viewPager.getCurrentItem(), pathsList.size() - 1), false);
                                        // After the clamp, the saved flag and menu are refreshed
                                        // for the image now shown. For example, deleting index 2
                                        // of three paths leaves two, and min(2, 1) moves the pager
                                        // to index 1.
                                        saved = isImageSaved(pathsList.get(viewPager.getCurrentItem()));
                                        invalidateOptionsMenu();
                                    }



                                }
                            }).create().show();
                    return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
