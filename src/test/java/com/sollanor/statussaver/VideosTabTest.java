/*
 * Tests the statuses videos tab shown on page 1. Files are laid into the statuses folder before
 * the app starts, and cells are fetched from the fragment's static videoGrid. Tests check which
 * files are listed, thumbnail creation and reuse, saved badges, pull-to-refresh and resume
 * rescans, and selection with its save and share menu actions. They also check that a plain tap
 * opens VideoActivity.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.saved.media.SavedMediaFragment;
import app.saved.media.VideoAdapter;
import app.saved.media.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideosTabTest extends AppTest {
    private VideosFragment videos;

    /**
     * Statuses must exist before start() because a file added later only appears after a refresh
     * or resume, as the refresh test shows.
     */
    private void startWith(String... names) throws Exception {
        for (String name : names) {
            file(statuses(), name);
        }
        start();
        videos = tab(VideosFragment.class);
        showTab(1);
    }

    private VideoAdapter.VideoViewHolder cell(int position) {
        VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) holder(VideosFragment.videoGrid, position);
        idle();
        return holder;
    }

    @Test
    public void listsOnlyMp4WithThumbnailsAndSavedBadges() throws Exception {
        // The stale "old.jpg" must be gone after start. Because "clip.v1.mp4" is already in
        // Videos, its cell shows the saved badge.
        File thumbnails = dir("Status Saver/Thumbnails");
        file(thumbnails, "old.jpg");
        file(dir("Status Saver/Videos"), "clip.v1.mp4");
        // Only the lower-case ".mp4" name is listed: "b.MP4" and "c.png" are skipped.
        startWith("clip.v1.mp4", "b.MP4", "c.png");
        assertFalse(new File(thumbnails, "old.jpg").exists());
        assertEquals(List.of("clip.v1.mp4"), names(videos.videoPaths));
        VideoAdapter.VideoViewHolder cell = cell(0);
        // The thumbnail name drops only the last extension: "clip.v1.mp4" becomes "clip.v1.jpg".
        File thumbnail = new File(thumbnails, "clip.v1.jpg");
        assertTrue(thumbnail.exists());
        assertEquals(View.VISIBLE, cell.savedBox.getVisibility());
        assertEquals(View.GONE, cell.selectBox.getVisibility());

        // Overwriting the thumbnail with "kept" and rebinding shows that an existing thumbnail is
        // reused rather than written again.
        Files.write(thumbnail.toPath(), "kept".getBytes());
        VideosFragment.videoGrid.getAdapter().notifyDataSetChanged();
        cell(0);
        assertEquals("kept", new String(Files.readAllBytes(thumbnail.toPath())));
    }

    @Test
    public void swipeToRefreshAndResumeRescan() throws Exception {
        startWith("a.mp4");
        View progress = activity.findViewById(R.id.refreshVideoProgress);
        file(statuses(), "b.mp4");
        // The rescan runs off the main thread. Just after the pull the list still holds "a.mp4",
        // the grid is invisible and the progress shows, and idle() delivers the new list.
        SwipeRefreshLayout refresh = pullToRefresh(R.id.videoRefresh);
        assertEquals(List.of("a.mp4"), names(videos.videoPaths));
        assertEquals(View.INVISIBLE, VideosFragment.videoGrid.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle();
        assertEquals(List.of("a.mp4", "b.mp4"), names(videos.videoPaths));
        assertFalse(refresh.isRefreshing());
        // The grid returns and the progress hides only after a further delay, which idleFor(1000)
        // covers.
        idleFor(1000);
        assertEquals(View.VISIBLE, VideosFragment.videoGrid.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        file(statuses(), "c.mp4");
        // Pausing then resuming rescans, so "c.mp4" appears without another pull.
        controller.pause().resume();
        assertEquals(List.of("a.mp4", "b.mp4", "c.mp4"), names(videos.videoPaths));
    }

    @Test
    public void longPressStartsSelectionAndTapsToggle() throws Exception {
        startWith("a.mp4", "b.mp4");
        VideoAdapter adapter = videos.videoAdapter;
        // A long press selects only the pressed cell, giving [true, false], swaps in the selection
        // menu and turns the drawer indicator off.
        cell(0).itemView.performLongClick();
        assertTrue(adapter.menuActive && adapter.selectionMode && adapter.checkboxesVisible);
        assertEquals(List.of(true, false), adapter.selected);
        assertNotNull(toolbarMenu().findItem(R.id.multiShare));
        assertFalse(MainActivity.drawerToggle.isDrawerIndicatorEnabled());

        assertTapsAndSelectAllToggle(VideosFragment.videoGrid, adapter.selected);

        // The toolbar's home button leaves selection, restoring the drawer indicator and the
        // normal menu.
        clickMenu(android.R.id.home);
        assertFalse(adapter.menuActive || adapter.selectionMode || adapter.checkboxesVisible);
        assertTrue(MainActivity.drawerToggle.isDrawerIndicatorEnabled());
        assertNull(toolbarMenu().findItem(R.id.multiShare));
    }

    @Test
    public void saveCopiesTheSelectedVideosAndTheSavedTabListsThem() throws Exception {
        startWith("a.mp4");
        cell(0).itemView.performLongClick();
        // The copy must match the status byte for byte. Selection ends, and the saved tab's video
        // list is reloaded to hold it.
        clickMenu(R.id.multiSave);
        File copy = new File(dir("Status Saver/Videos"), "a.mp4");
        assertArrayEquals(Files.readAllBytes(new File(statuses(), "a.mp4").toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Videos saved", ShadowToast.getTextOfLatestToast());
        assertFalse(videos.videoAdapter.menuActive);
        assertEquals(List.of(copy.getAbsolutePath()), tab(SavedMediaFragment.class).videoPaths);

        // A long press then a tap on the same cell leaves nothing selected. The copy is deleted
        // first so its absence shows that no save was made.
        cell(0).itemView.performLongClick();
        cell(0).itemView.performClick();
        new File(copy.getPath()).delete();
        clickMenu(R.id.multiSave);
        assertEquals("No items selected", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
    }

    @Test
    public void shareSendsAnySelectionAsMultiple() throws Exception {
        // Even a single selected video goes out as ACTION_SEND_MULTIPLE, with a one-element stream
        // list.
        startWith("a.mp4", "b.mp4");
        cell(0).itemView.performLongClick();
        clickMenu(R.id.multiShare);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("com.sollanor.statussaver.provider", uris.get(0).getAuthority());

        cell(0).itemView.performClick();
        clickMenu(R.id.multiShare);
        // Sharing an empty selection gives the singular "No item selected", unlike save's "No
        // items selected".
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOutsideSelectionOpensThePlayer() throws Exception {
        startWith("a.mp4", "b.mp4");
        // Outside selection a tap starts VideoActivity, and its "VideoPath" extra is the tapped
        // entry's absolute path under external storage.
        cell(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(videos.videoPaths.get(1), open.getStringExtra("VideoPath"));
        assertTrue(open.getStringExtra("VideoPath").startsWith(Environment.getExternalStorageDirectory().getPath()));
    }
}
