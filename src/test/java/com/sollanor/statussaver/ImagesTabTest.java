/*
 * Robolectric tests for the images tab. They cover which status files it lists, the storage
 * permission request, pull-to-refresh, long-press selection, saving and sharing the selected
 * images, and opening the viewer. Each test writes its files into the status folder before
 * start(), so the first scan sees them, and then finds the tab through the base class. Cells are
 * reached through the static ImagesFragment.imageGrid, and position() finds a cell by file name
 * because the listing order is not assumed.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.saved.media.ImageAdapter;
import app.saved.media.ImagesFragment;
import app.saved.media.SavedMediaFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ImagesTabTest extends AppTest {
    private ImagesFragment images;

    private ImagesFragment startWith(String... names) throws Exception {
        for (String name : names) {
            file(statuses(), name);
        }
        start();
        images = tab(ImagesFragment.class);
        return images;
    }

    private ImageAdapter.ImageViewHolder cell(int position) {
        return (ImageAdapter.ImageViewHolder) holder(ImagesFragment.imageGrid, position);
    }

    private int position(String name) {
        for (int i = 0; i < images.imagePaths.size(); i++) {
            // Matches on a slash plus the name, so a name that only ends another name, such as
            // a.png inside ba.png, does not match.
            if (images.imagePaths.get(i).endsWith("/" + name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsOnlyImageNamesAndBadgesSavedOnes() throws Exception {
        // Places b.jpg in the saved images folder before start, so that cell is expected to carry
        // the saved badge.
        file(dir("Status Saver/Images"), "b.jpg");
        // Expects .png, .jpg, .jpeg and .bmp files to be listed. The upper-case .JPG, the .mp4 and
        // the .txt stay out, so the extension check is expected to be case-sensitive.
        startWith("a.png", "b.jpg", "c.jpeg", "d.bmp", "e.JPG", "f.mp4", "g.txt");
        assertEquals(List.of("a.png", "b.jpg", "c.jpeg", "d.bmp"), names(images.imagePaths));
        // One selection flag is kept per listed image.
        assertEquals(4, images.imageAdapter.selected.size());
        assertEquals(View.VISIBLE, cell(position("b.jpg")).savedBox.getVisibility());
        assertEquals(View.GONE, cell(position("a.png")).savedBox.getVisibility());
        assertEquals(View.GONE, cell(position("a.png")).checkbox.getVisibility());
    }

    @Test
    public void aMissingFolderLeavesTheListAsItWas() throws Exception {
        startWith("a.png");
        // Removing the file and then the folder makes the next scan find no folder, and the
        // earlier list is expected to remain.
        new File(statuses(), "a.png").delete();
        statuses().delete();
        images.loadImages();
        assertEquals(List.of("a.png"), names(images.imagePaths));
    }

    @Test
    public void storagePermissionIsRequestedAndAGrantLoadsTheList() throws Exception {
        startWith("a.png");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A request made through a fragment keeps the request code in the low 16 bits and puts the
        // fragment's index above them, so only those low bits are compared.
        assertEquals(15, request.requestCode & 0xffff);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        file(statuses(), "b.png");
        // A granted answer is expected to rescan, which picks up b.png written after start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("a.png", "b.png"), names(images.imagePaths));

        file(statuses(), "c.png");
        // A pause followed by a resume is expected to rescan as well.
        controller.pause().resume();
        assertEquals(List.of("a.png", "b.png", "c.png"), names(images.imagePaths));
    }

    @Test
    public void noRequestOnceStorageIsGranted() throws Exception {
        // The permission is granted before start, so the activity finds it held and asks for
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startWith("a.png");
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void swipeToRefreshReloadsBehindTheProgressBar() throws Exception {
        startWith("a.png");
        View progress = activity.findViewById(R.id.refreshImageProgress);
        file(statuses(), "b.png");
        SwipeRefreshLayout refresh = pullToRefresh(R.id.imageRefresh);
        // The scan has run; the shown list changes only when its result reaches the main thread.
        assertEquals(List.of("a.png"), names(images.imagePaths));
        // While the result is pending, the grid is hidden and the progress bar is shown.
        assertEquals(View.INVISIBLE, ImagesFragment.imageGrid.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle();
        assertEquals(List.of("a.png", "b.png"), names(images.imagePaths));
        assertFalse(refresh.isRefreshing());
        // The grid stays hidden even after the list updates. idleFor(1000) advances the clock so a
        // step delayed by up to one second runs, which shows the grid and hides the progress bar.
        assertEquals(View.INVISIBLE, ImagesFragment.imageGrid.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, ImagesFragment.imageGrid.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void longPressStartsSelectionAndTapsToggle() throws Exception {
        startWith("a.png", "b.png");
        // A long press is expected to enter selection, select the pressed cell, add multiSave to
        // the toolbar and turn off the drawer indicator.
        cell(0).itemView.performLongClick();
        ImageAdapter adapter = images.imageAdapter;
        assertTrue(adapter.selectionStarted && adapter.selectionMode && adapter.checkboxVisible);
        assertEquals(List.of(true, false), adapter.selected);
        assertNotNull(toolbarMenu().findItem(R.id.multiSave));
        assertFalse(MainActivity.drawerToggle.isDrawerIndicatorEnabled());
        assertEquals(View.VISIBLE, cell(1).checkbox.getVisibility());

        assertTapsAndSelectAllToggle(ImagesFragment.imageGrid, adapter.selected);

        // android.R.id.home is the toolbar's navigation button. During selection it is expected to
        // leave selection and bring back the drawer indicator and the help item.
        clickMenu(android.R.id.home);
        assertFalse(adapter.selectionStarted || adapter.selectionMode || adapter.checkboxVisible);
        assertTrue(MainActivity.drawerToggle.isDrawerIndicatorEnabled());
        assertNull(toolbarMenu().findItem(R.id.multiSave));
        assertNotNull(toolbarMenu().findItem(R.id.help));
    }

    @Test
    public void saveCopiesTheSelectedImagesAndTheSavedTabListsThem() throws Exception {
        startWith("a.png", "b.png");
        // Finds the cell by name, since a.png need not be at index 0.
        cell(position("a.png")).itemView.performLongClick();
        clickMenu(R.id.multiSave);
        File copy = new File(dir("Status Saver/Images"), "a.png");
        // The copy must match its source byte for byte, and only the selected file may be copied.
        assertArrayEquals(Files.readAllBytes(new File(statuses(), "a.png").toPath()), Files.readAllBytes(copy.toPath()));
        assertFalse(new File(dir("Status Saver/Images"), "b.png").exists());
        assertEquals("Images saved", ShadowToast.getTextOfLatestToast());
        assertFalse(images.imageAdapter.selectionStarted);
        // The saved tab is expected to list the new copy by absolute path right after the save,
        // with no manual refresh.
        assertEquals(List.of(copy.getAbsolutePath()), tab(SavedMediaFragment.class).imagePaths);
    }

    @Test
    public void saveWithNothingSelectedCopiesNothing() throws Exception {
        startWith("a.png");
        cell(0).itemView.performLongClick();
        // The long press selected cell 0 and this tap deselects it, so selection mode stays on
        // with nothing chosen.
        cell(0).itemView.performClick();
        clickMenu(R.id.multiSave);
        assertEquals("No items selected", ShadowToast.getTextOfLatestToast());
        // Not even the destination folder may be created.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Status Saver").exists());
    }

    @Test
    public void aFailedCopyIsReported() throws Exception {
        startWith("a.png");
        // A file where the folder should be makes the copy fail.
        file(android.os.Environment.getExternalStorageDirectory(), "Status Saver");
        cell(0).itemView.performLongClick();
        clickMenu(R.id.multiSave);
        assertEquals("Failed to save images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsContentUris() throws Exception {
        startWith("a.png", "b.png");
        // A single selected image is sent with ACTION_SEND. It carries one content URI from the
        // app's FileProvider authority and grants read access to the receiver.
        clickMenuInSelection(0);
        Intent one = chosen(activity);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.sollanor.statussaver.provider", uri.getAuthority());
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // multiSelect selects both images, so the share switches to ACTION_SEND_MULTIPLE with two
        // URIs.
        clickMenu(R.id.multiSelect);
        clickMenu(R.id.multiShare);
        Intent several = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        ArrayList<Uri> uris = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.sollanor.statussaver.provider", uris.get(1).getAuthority());

        // The next multiSelect clears both images, so the share has nothing to send and reports
        // it.
        clickMenu(R.id.multiSelect);
        clickMenu(R.id.multiShare);
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
    }

    private void clickMenuInSelection(int position) {
        cell(position).itemView.performLongClick();
        clickMenu(R.id.multiShare);
    }

    @Test
    public void aTapOutsideSelectionOpensTheViewer() throws Exception {
        startWith("a.png", "b.png");
        // Outside selection, a tap is expected to open the viewer with the full path list and the
        // tapped position.
        cell(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(images.imagePaths, open.getStringArrayListExtra("paths_list"));
        assertEquals(1, open.getIntExtra("img_pos", -1));
    }
}
