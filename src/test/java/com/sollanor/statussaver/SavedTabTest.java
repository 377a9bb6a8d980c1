/*
 * Tests the saved-media tab, which lists files from the Status Saver Images and Videos folders in
 * two grids with a label and a select box each. Every test first calls startWith, which lays files
 * into those folders, starts the app and shows page 2. Tests then drive the fragment through long
 * presses, taps, the toolbar menu and pull to refresh. They check its path lists, label and box
 * visibility, and the selection flags of its adapter. The fields images, videos and saved are set
 * only by startWith, so a test that skips it sees nulls.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.saved.media.ImagesFragment;
import app.saved.media.SavedMediaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

public class SavedTabTest extends AppTest {
    private SavedMediaFragment saved;
    private File images;
    private File videos;

    /**
     * Names ending in "mp4" go to Videos and every other name to Images, so "d.txt" lands in
     * Images too. The files are written before start() so the fragment finds them when it is
     * created.
     */
    private void startWith(String... names) throws Exception {
        images = dir("Status Saver/Images");
        videos = dir("Status Saver/Videos");
        for (String name : names) {
            file(name.endsWith("mp4") ? videos : images, name);
        }
        start();
        saved = tab(SavedMediaFragment.class);
        showTab(2);
    }

    /**
     * Picks the videos grid or the images grid by the flag, then idles so work queued while the
     * holder was fetched runs before the caller presses the cell.
     */
    private View cell(boolean video, int position) {
        View cell = holder(video ? SavedMediaFragment.videosList : SavedMediaFragment.imagesList, position).itemView;
        idle();
        return cell;
    }

    /**
     * Brackets performClick with the pressed state the way a real touch does; it reaches whatever
     * click listener the view has, so it serves labels and check boxes alike.
     */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void listsSavedImagesAndVideosUnderTheirLabels() throws Exception {
        // Images gets "a.png", "b.bmp" and "d.txt", but only two count as images, so the text file
        // is filtered out while the bitmap formats are kept.
        startWith("a.png", "b.bmp", "c.mp4", "d.txt");
        assertEquals(2, saved.imagePaths.size());
        assertEquals(List.of(new File(videos, "c.mp4").getAbsolutePath()), saved.videoPaths);
        // With items in both lists, both labels show and the empty text hides, and the select
        // boxes stay hidden until selection begins.
        assertEquals(View.VISIBLE, saved.imagesLabel.getVisibility());
        assertEquals(View.VISIBLE, saved.videosLabel.getVisibility());
        assertEquals(View.GONE, saved.noItemsText.getVisibility());
        assertEquals(View.GONE, saved.selectImageBox.getVisibility());

        // After both folders are emptied, the grids are reloaded by hand, which shows the empty
        // state: the no-items text appears and the labels and select boxes hide.
        for (File file : images.listFiles()) {
            file.delete();
        }
        new File(videos, "c.mp4").delete();
        saved.loadImages();
        saved.loadVideos();
        assertEquals(View.VISIBLE, saved.noItemsText.getVisibility());
        assertEquals(View.GONE, saved.imagesLabel.getVisibility());
        assertEquals(View.GONE, saved.videosLabel.getVisibility());
        assertEquals(View.GONE, saved.selectVideoBox.getVisibility());
    }

    @Test
    public void aLongPressPutsBothGridsInSelection() throws Exception {
        startWith("a.png", "b.png", "c.mp4");
        // One long press on a video starts selection in both grids. The video box is checked
        // because the pressed video is the only video. The image box shows but stays unchecked
        // because no image is chosen yet.
        cell(true, 0).performLongClick();
        assertNotNull(toolbarMenu().findItem(R.id.savedDelete));
        assertFalse(MainActivity.drawerToggle.isDrawerIndicatorEnabled());
        assertTrue(saved.imageAdapter.selectionStarted && saved.imageAdapter.selectionMode && saved.imageAdapter.checkboxVisible);
        assertEquals(View.VISIBLE, saved.selectImageBox.getVisibility());
        assertEquals(View.VISIBLE, saved.selectVideoBox.getVisibility());
        assertTrue(saved.selectVideoBox.isChecked());
        assertFalse(saved.selectImageBox.isChecked());

        // Tapping the images label selects every image, giving [true, true].
        tap(saved.imagesLabel);
        assertEquals(List.of(true, true), saved.imageAdapter.selected);
        // Deselecting one item unchecks the box without clearing the others.
        cell(false, 0).performClick();
        assertFalse(saved.selectImageBox.isChecked());
        assertEquals(List.of(false, true), saved.imageAdapter.selected);
        // From unchecked, the first tap checks the box and selects all, and the second unchecks it
        // and clears all, ending at [false, false].
        tap(saved.selectImageBox);
        tap(saved.selectImageBox);
        assertEquals(List.of(false, false), saved.imageAdapter.selected);
    }

    @Test
    public void shareSendsOneImageAloneAndAnyOtherMixAsMultiple() throws Exception {
        startWith("a.png", "b.png", "c.mp4");
        cell(false, 0).performLongClick();
        clickMenu(R.id.savedShare);
        Intent one = chosen(activity);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/*", one.getType());

        cell(false, 1).performClick();
        clickMenu(R.id.savedShare);
        Intent two = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        assertEquals("image/*", two.getType());
        for (Uri uri : two.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("com.sollanor.statussaver.provider", uri.getAuthority());
        }

        tap(saved.selectVideoBox);
        clickMenu(R.id.savedShare);
        Intent mix = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mix.getAction());
        assertEquals("*/*", mix.getType());
        ClipData clip = mix.getClipData();
        assertEquals(4, clip.getItemCount());
        assertEquals("com.sollanor.statussaver.provider", clip.getItemAt(1).getUri().getAuthority());
        assertEquals("com.sollanor.statussaver.provider", clip.getItemAt(3).getUri().getAuthority());
    }

    @Test
    public void deleteRemovesTheSelectionAfterConfirming() throws Exception {
        startWith("a.png", "b.png", "c.mp4");
        cell(false, 0).performLongClick();
        String first = saved.imagePaths.get(0);
        clickMenu(R.id.savedDelete);
        // Cancelling with the negative button must leave the first image on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(first).exists());

        // A new status written before confirming lets the test check that deleting also reloads
        // the statuses images tab, which then lists "new.png".
        file(statuses(), "new.png");
        clickMenu(R.id.savedDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete the selected items? ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(first).exists());
        // Only "a.png" was selected, so one image and one video remain, selection ends, and the
        // drawer indicator comes back.
        assertEquals(1, saved.imagePaths.size());
        assertEquals(1, saved.videoPaths.size());
        assertFalse(saved.imageAdapter.selectionStarted);
        assertTrue(MainActivity.drawerToggle.isDrawerIndicatorEnabled());
        assertEquals(List.of(new File(statuses(), "new.png").getAbsolutePath()), tab(ImagesFragment.class).imagePaths);
    }

    @Test
    public void swipeToRefreshReloadsBothGrids() throws Exception {
        startWith("a.png");
        file(images, "b.png");
        file(videos, "c.mp4");
        ((SwipeRefreshLayout) activity.findViewById(R.id.savedRefreshView)).setRefreshing(true);
        SwipeRefreshLayout refresh = pullToRefresh(R.id.savedRefreshView);
        assertEquals(2, saved.imagePaths.size());
        assertEquals(1, saved.videoPaths.size());
        assertFalse(refresh.isRefreshing());
    }
}
