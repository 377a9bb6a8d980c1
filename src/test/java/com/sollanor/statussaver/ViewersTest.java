/*
 * Opens the two viewer activities directly with the extras the grids send and tests their toolbar
 * menus and lifecycle. ImageActivity takes "paths_list" and "img_pos", and VideoActivity takes
 * "VideoPath". Tests check paging and download, and that the menu swaps between download and saved
 * actions depending on whether a Status Saver copy exists. They also cover sharing through the
 * provider, deleting with confirmation, player setup and release, and the click count kept in
 * preferences on back.
 */
package com.sollanor.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.saved.media.FullImageAdapter;
import app.settings.prefs.PrefsHelper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ViewersTest extends AppTest {
    private ActivityController<ImageActivity> openImages(List<String> paths, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        intent.putStringArrayListExtra("paths_list", new ArrayList<>(paths));
        intent.putExtra("img_pos", position);
        // setup() runs create, start and resume, and idle() then lets posted work such as menu
        // inflation finish before the test reads the screen.
        ActivityController<ImageActivity> images = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        idle();
        return images;
    }

    private ActivityController<VideoActivity> openVideo(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("VideoPath", video.getAbsolutePath());
        // Not idled, so tests see the player exactly as it stands after setup.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static Menu menu(Activity screen, int toolbar) {
        idle();
        return ((Toolbar) screen.findViewById(toolbar)).getMenu();
    }

    /**
     * Takes a DialogInterface button constant, clicks it on the newest dialog, then idles so the
     * dismiss and its follow-up work run.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void assertSharesContentUri(Activity screen) {
        Intent send = chosen(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sollanor.statussaver.provider", uri.getAuthority());
    }

    /** Whether this process still holds a file descriptor on the file. */
    private static boolean isOpen(File file) throws Exception {
        // Compares each /proc/self/fd link target with the file's real path, so it needs a
        // Linux-style /proc. If the file no longer exists, toRealPath throws on every pass and the
        // result is false.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
                    return true;
                }
            } catch (IOException gone) {
                // The descriptor closed while listing.
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerPagesFromTheTappedImageAndFollowsItsSavedState() throws Exception {
        File a = file(statuses(), "a.png");
        // "b.png" is written as a real 32 by 24 PNG so the viewer can decode it, and a copy in
        // Images puts page 1 in the saved state.
        File b = new File(statuses(), "b.png");
        try (FileOutputStream out = new FileOutputStream(b)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file(dir("Status Saver/Images"), "b.png");
        ImageActivity screen = openImages(List.of(a.getPath(), b.getPath()), 1).get();
        assertEquals(1, screen.viewPager.getCurrentItem());
        RecyclerView pages = (RecyclerView) screen.viewPager.getChildAt(0);
        FullImageAdapter.FullImageViewHolder page = (FullImageAdapter.FullImageViewHolder) pages.findViewHolderForAdapterPosition(1);
        // The image view finishes loading only while it is drawn.
        View window = screen.getWindow().getDecorView();
        // The wait is bounded at 50 rounds of 100 ms of real sleep plus 100 ms of looper time and
        // a redraw, about five seconds at most.
        for (int i = 0; i < 50 && !page.image.getSSIV().isImageLoaded(); i++) {
            Thread.sleep(100);
            idleFor(100);
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(page.image.getSSIV().isImageLoaded());
        assertNotNull(menu(screen, R.id.imageToolbar).findItem(R.id.savedDelete));

        // Page 0 ("a.png") has no saved copy, so the menu offers download instead of delete.
        screen.viewPager.setCurrentItem(0, false);
        assertNotNull(menu(screen, R.id.imageToolbar).findItem(R.id.imageDownload));
        shadowOf(screen).clickMenuItem(R.id.imageShare);
        assertSharesContentUri(screen);

        // After download the copy matches byte for byte, neither file is left open, and the menu
        // switches to the saved actions.
        shadowOf(screen).clickMenuItem(R.id.imageDownload);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        File copy = new File(dir("Status Saver/Images"), "a.png");
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(copy.toPath()));
        assertFalse(isOpen(a) || isOpen(copy));
        assertNotNull(menu(screen, R.id.imageToolbar).findItem(R.id.savedShare));
    }

    @Test
    public void aFailedImageCopyIsReported() throws Exception {
        File a = file(statuses(), "a.png");
        ImageActivity screen = openImages(List.of(a.getPath()), 0).get();
        // Removing the source before download makes the copy fail, so the failure toast shows and
        // download stays on offer.
        a.delete();
        shadowOf(screen).clickMenuItem(R.id.imageDownload);
        assertEquals("Failed to save image", ShadowToast.getTextOfLatestToast());
        assertNotNull(menu(screen, R.id.imageToolbar).findItem(R.id.imageDownload));
    }

    @Test
    public void deletingASavedImageRemovesItAndLeavesWhenNoneIsLeft() throws Exception {
        File copy = file(dir("Status Saver/Images"), "a.png");
        File status = file(statuses(), "a.png");
        // Opened from the statuses folder, delete removes only the Status Saver copy of the same
        // name. The status file, its page and the activity all remain.
        ImageActivity fromStatuses = openImages(List.of(status.getPath()), 0).get();
        shadowOf(fromStatuses).clickMenuItem(R.id.savedDelete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertTrue(status.exists());
        assertEquals(1, fromStatuses.pathsList.size());
        assertFalse(fromStatuses.isFinishing());

        file(copy.getParentFile(), "a.png");
        // Opened from the saved copy, the negative button keeps the file. The positive one removes
        // the file and its page, and with no page left the activity finishes.
        ImageActivity fromSaved = openImages(List.of(copy.getAbsolutePath()), 0).get();
        shadowOf(fromSaved).clickMenuItem(R.id.savedDelete);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(copy.exists());
        shadowOf(fromSaved).clickMenuItem(R.id.savedDelete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertTrue(fromSaved.pathsList.isEmpty());
        assertTrue(fromSaved.isFinishing());

        File other = file(copy.getParentFile(), "b.png");
        file(copy.getParentFile(), "a.png");
        // Deleting the second of two saved pages leaves only the first, which still shows the
        // saved delete action, and the activity stays open.
        ImageActivity lastPage = openImages(List.of(other.getAbsolutePath(), copy.getAbsolutePath()), 1).get();
        shadowOf(lastPage).clickMenuItem(R.id.savedDelete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(other.getAbsolutePath()), lastPage.pathsList);
        assertNotNull(menu(lastPage, R.id.imageToolbar).findItem(R.id.savedDelete));
        assertFalse(lastPage.isFinishing());
    }

    @Test
    public void playerPlaysAndLoopsTheVideoAndIsReleasedOnStop() throws Exception {
        File video = file(statuses(), "a.mp4");
        ActivityController<VideoActivity> controller = openVideo(video);
        VideoActivity screen = controller.get();
        SimpleExoPlayer player = screen.player;
        // The absolute path is parsed straight into the media uri. The player starts when ready,
        // repeats the single item and is attached to the view.
        assertEquals(Uri.parse(video.getAbsolutePath()), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertEquals(player, screen.playerView.getPlayer());

        // ExoPlayer's private playerReleased flag is read by reflection to show that stopping the
        // activity releases the player.
        Field released = SimpleExoPlayer.class.getDeclaredField("playerReleased");
        released.setAccessible(true);
        assertFalse(released.getBoolean(player));
        controller.pause().stop();
        assertTrue(released.getBoolean(player));
    }

    @Test
    public void theToolbarHidesWithTheControls() throws Exception {
        VideoActivity screen = openVideo(file(statuses(), "a.mp4")).get();
        Toolbar toolbar = screen.findViewById(R.id.videoToolbar);
        // Hiding the controls makes the toolbar INVISIBLE rather than GONE, and showing them
        // brings it back.
        screen.playerView.showController();
        screen.playerView.hideController();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        screen.playerView.showController();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void playerMenuSavesSharesAndDeletesTheCopy() throws Exception {
        File video = file(statuses(), "a.mp4");
        VideoActivity screen = openVideo(video).get();
        Menu menu = menu(screen, R.id.videoToolbar);
        // A status video with no copy starts without delete. performIdentifierAction drives items
        // the way the toolbar would.
        assertNull(menu.findItem(R.id.savedDelete));
        menu.performIdentifierAction(R.id.imageShare, 0);
        assertSharesContentUri(screen);

        menu.performIdentifierAction(R.id.imageDownload, 0);
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        File copy = new File(dir("Status Saver/Videos"), "a.mp4");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
        assertNotNull(menu.findItem(R.id.savedDelete));

        // Deleting the copy restores download, and the activity stays open because its status file
        // still exists.
        menu.performIdentifierAction(R.id.savedDelete, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertNotNull(menu.findItem(R.id.imageDownload));
        assertFalse(screen.isFinishing());

        file(copy.getParentFile(), "a.mp4");
        // Opened from its saved copy, the video shows the saved actions, and deleting that file
        // finishes the screen.
        VideoActivity savedScreen = openVideo(copy).get();
        Menu savedMenu = menu(savedScreen, R.id.videoToolbar);
        assertNotNull(savedMenu.findItem(R.id.savedShare));
        savedMenu.performIdentifierAction(R.id.savedDelete, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertTrue(savedScreen.isFinishing());
    }

    @Test
    public void backFromEitherScreenStepsTheClickCount() throws Exception {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        File image = file(statuses(), "a.png");
        File video = file(statuses(), "a.mp4");
        // Back from either screen raises click_count by one and goes back to 1 after 3, giving 1,
        // 2, 3, 1 with image and video screens alternating.
        int[] expected = {1, 2, 3, 1};
        for (int i = 0; i < expected.length; i++) {
            Activity screen = i % 2 == 0 ? openImages(List.of(image.getPath()), 0).get() : openVideo(video).get();
            screen.onBackPressed();
            assertEquals(expected[i], prefs.preferences.getInt("click_count", 0));
            assertTrue(screen.isFinishing());
        }
        // Starting the main app then raises the count from 1 to 2.
        start();
        assertEquals(2, prefs.preferences.getInt("click_count", 0));
    }
}
