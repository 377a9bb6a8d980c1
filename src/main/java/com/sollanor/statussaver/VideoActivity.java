/*
 * Shows one video full screen in a looping ExoPlayer, with a toolbar to share it, copy it into the
 * Status Saver/Videos folder on external storage, or delete the saved copy. onCreate reads the
 * path from the launching intent. It then picks the toolbar menu by checking whether a file of the
 * same name is already in that folder. The menu handlers swap the menu after a save or delete, so
 * it keeps matching the folder. The player is built in initializePlayer and released in lifecycle
 * callbacks keyed to the same SDK level, and the videoPath field feeds playback, sharing, saving
 * and deleting alike.
 */
package com.sollanor.statussaver;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.settings.prefs.PrefsHelper;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.common.primitives.Ints;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class VideoActivity extends AppCompatActivity {
    /**
     * Replaced by a new instance on every initializePlayer call; the pause or stop callback
     * releases whichever instance is current.
     */
    public SimpleExoPlayer player;
    public PlayerView playerView;

    /**
     * Absolute file path from the VideoPath extra, parsed as a Uri for playback and wrapped in a
     * File for sharing, saving and deleting.
     */
    public String videoPath;

    /**
     * Holds the click_count counter that each back press advances.
     */
    public PrefsHelper prefs;

    /**
     * Copies the file at str into <external storage>/Status Saver/Videos/ under the same name,
     * overwriting any file already there, then asks the media scanner to index the copy. The two
     * folders are made one level at a time with mkdir, outer first, so the checks must run in this
     * order. Open, read or write errors propagate to the caller, and try-with-resources closes
     * both streams either way.
     */
    public static void saveVideo(VideoActivity activity, String str) throws IOException {
        File file = new File(str);
        File saverDir = new File(Environment.getExternalStorageDirectory() + "/Status Saver/");
        if (!saverDir.exists()) {
            saverDir.mkdir();
        }
        File videosDir = new File(saverDir.getAbsolutePath() + "/Videos/");
        if (!videosDir.exists()) {
            videosDir.mkdir();
        }
        File target = new File(videosDir.getAbsolutePath() + "/" + file.getName());
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileOutputStream fileOutputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // A non-positive read ends the copy, so a 2500-byte file is written as chunks of
                // 1024, 1024 and 452 bytes.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        }
        // Runs after the try block has closed both streams, so the scanner sees the complete file.
        MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, new String[]{"video/*"}, null);
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, "Video saved", 0).show();
    }

    @Override
    public void onBackPressed() {
        // The stored click_count goes 0 or 3 -> 1 -> 2 -> 3 -> 1 across presses. Every branch
        // calls super.onBackPressed() after updating it.
        if (this.prefs.preferences.getInt("click_count", 0) == 1) {
            this.prefs.putInt("click_count", 2);
            super.onBackPressed();
        } else if (this.prefs.preferences.getInt("click_count", 0) == 2) {
            this.prefs.putInt("click_count", 3);
            super.onBackPressed();
        } else {
            this.prefs.putInt("click_count", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video);
        this.playerView = (PlayerView) findViewById(R.id.exoPlayer);
        Intent intent = getIntent();
        this.prefs = new PrefsHelper(this);
        // The launcher must supply this extra, since new File(str) below throws a
        // NullPointerException on null.
        this.videoPath = intent.getStringExtra("VideoPath");
        Toolbar toolbar = (Toolbar) findViewById(R.id.videoToolbar);
        String str = this.videoPath;
        // Whether this video already exists in the saved videos folder
        Boolean isSaved = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Videos");
        File videoFile = new File(str);
        // listFiles returns null when the folder is missing or unreadable; the video then counts
        // as unsaved. Matching is by file name only, so a status and a saved file that share a
        // name count as saved.
        if (file.listFiles() != null) {
            File[] listFiles = file.listFiles();
            Objects.requireNonNull(listFiles);
            int length = listFiles.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (listFiles[i].getName().equals(videoFile.getName())) {
                    isSaved = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        // The handler below treats imageShare and savedShare alike, imageDownload as save and
        // savedDelete as delete, so the inflated menu decides which actions are offered.
        toolbar.getMenu().clear();
        if (isSaved.booleanValue()) {
            toolbar.inflateMenu(R.menu.saved_menu);
        } else {
            toolbar.inflateMenu(R.menu.image_share_menu);
        }

        // Hide the toolbar together with the player controls
        this.playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                // 8 is View.GONE. When the controls are gone the toolbar turns INVISIBLE (4) and
                // keeps its space; otherwise it is VISIBLE (0).
                toolbar.setVisibility(i == 8 ? 4 : 0);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the up arrow also advances click_count.
                VideoActivity.this.onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.imageShare || menuItem.getItemId() == R.id.savedShare) {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("video/*");
                    // The content Uri comes from the FileProvider under <package>.provider and is
                    // set both as ClipData and as EXTRA_STREAM. Flag 3 grants the receiving app
                    // read (1) and write (2) URI permission.
                    shareIntent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(VideoActivity.this, VideoActivity.this.getApplicationContext().getPackageName() + ".provider", new File(VideoActivity.this.videoPath))));
                    shareIntent.addFlags(3);
                    shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(VideoActivity.this, VideoActivity.this.getApplicationContext().getPackageName() + ".provider", new File(VideoActivity.this.videoPath)));
                    VideoActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    return true;
                } else if (menuItem.getItemId() == R.id.imageDownload) {
                    try {
                        // On success the menu switches to saved_menu, so download isn't offered
                        // again. On failure the menu stays and only a toast shows.
                        VideoActivity.saveVideo(VideoActivity.this, VideoActivity.this.videoPath);
                        toolbar.getMenu().clear();
                        toolbar.inflateMenu(R.menu.saved_menu);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(VideoActivity.this, "Failed to save video", 0).show();
                    }
                    return true;
                } else if (menuItem.getItemId() != R.id.savedDelete) {
                    return false;
                } else {
                    // Deletion waits for the positive button; Cancel has no listener and only
                    // dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VideoActivity videoActivity = VideoActivity.this;
                            String str = videoActivity.videoPath;
                            File file = new File(str);
                            // Always targets the same-named copy in the saved folder, even when
                            // the shown video came from elsewhere.
                            File savedFile = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Videos/" + file.getName());
                            // Computed before delete. File.equals compares path strings, so this
                            // is true only when videoPath spells exactly the same absolute path as
                            // savedFile.
                            boolean equals = file.equals(savedFile);
                            savedFile.delete();
                            // Close the screen when the shown video itself was deleted
                            if (equals) {
                                videoActivity.finish();
                            }
                            // Also runs after finish(), which only schedules the close. The menu
                            // goes back to the download choice.
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.image_share_menu);
                        }
                    };
                    builder.setMessage("Do you want to delete this video? ");
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Delete", deleteListener);
                    builder.create().show();
                    return true;
                }
            }
        });
        // Opaque black, alpha FF.
        getWindow().setStatusBarColor(0xFF000000);
    }

    // The player lives from start to stop above API 23 and from resume to pause otherwise
    @Override
    public void onPause() {
        super.onPause();
        // Util.SDK_INT holds the SDK level, compared against 23 on the player's lifecycle.
        if (Util.SDK_INT <= 23) {
            // Pairs with the initializePlayer call in onResume, so a fresh player is built each
            // time the screen returns.
            this.player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            this.player.release();
        }
    }

    // Creates the player for the current video and attaches it to the view
    public final void initializePlayer() {
        String string = getResources().getString(R.string.app_name);
        String str = "?";
        try {
            // A NameNotFoundException is swallowed, leaving the "?" default.
            str = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // Builds a user agent of the form "<app name>/<version> (Linux;Android <release>)
        // ExoPlayerLib/2.12.0". The version falls back to "?" when the package
        // info can't be read.
        StringBuilder userAgentBuilder = new StringBuilder().append(string).append("/").append(str).append(" (Linux;Android ");
        userAgentBuilder.append(Build.VERSION.RELEASE);
        userAgentBuilder.append(") ");
        userAgentBuilder.append("ExoPlayerLib/2.12.0");
        // For example, an app name "Saver", version "1.0" and release "11" give "Saver/1.0
        // (Linux;Android 11) ExoPlayerLib/2.12.0".
        String userAgent = userAgentBuilder.toString();
        // Carries the user agent into any HTTP reads the progressive source makes.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        SimpleExoPlayer newPlayer = new SimpleExoPlayer.Builder(this).build();
        // Stored before the media is attached, so pause or stop releases this instance even if a
        // later step throws.
        this.player = newPlayer;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri parse = Uri.parse(videoPath);
        Collections.emptyList();
        Collections.emptyMap();
        List keyList = Collections.emptyList();
        List extraList = Collections.emptyList();
        String uriString;
        if (parse != null) {
            uriString = parse.toString();
        } else {
            uriString = null;
        }
        Objects.requireNonNull(uriString);
        // Clip start 0 and end Long.MIN_VALUE, the library's end-of-source value, mean the whole
        // file plays unclipped.
        MediaItem mediaItem = new MediaItem.Builder().setUri(uriString).setClipStartPositionMs(0L).setClipEndPositionMs(Long.MIN_VALUE).build();
        MediaItem.PlaybackProperties playbackProperties = mediaItem.playbackProperties;
        Objects.requireNonNull(playbackProperties);
        MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
        ExoMediaDrm.Provider mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        Objects.requireNonNull(properties);
        MediaItem.DrmConfiguration drmConfig = mediaItem.playbackProperties.drmConfiguration;
        DrmSessionManager drmManager;
        // Only a DRM config with a license URI, on API 18 or later, gets a session manager. Any
        // other video, including every plain local file here, uses DrmSessionManager.DRM_UNSUPPORTED.
        if (drmConfig == null || drmConfig.licenseUri == null || Util.SDK_INT < 18) {
            drmManager = DrmSessionManager.DRM_UNSUPPORTED;
        } else {
            // License requests use the library's default user agent, not the one built above.
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT);
            String licenseUri = drmConfig.licenseUri.toString();
            boolean forceDefault = drmConfig.forceDefaultLicenseUri;
            HttpMediaDrmCallback mediaDrmCallback = new HttpMediaDrmCallback(licenseUri, forceDefault, httpFactory);
            for (Map.Entry<String, String> entry : drmConfig.requestHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                mediaDrmCallback.setKeyRequestProperty(key, value);
            }
            // Key request parameters are passed empty.
            HashMap hashMap = new HashMap();
            DefaultLoadErrorHandlingPolicy drmErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            UUID uuid = drmConfig.uuid;
            Objects.requireNonNull(uuid);
            boolean multiSession = drmConfig.multiSession;
            boolean playClearContent = drmConfig.playClearContentWithoutKey;
            // sessionForClearTypes holds track type ints, unboxed here for the check and the
            // builder.
            int[] trackTypes = Ints.toArray(drmConfig.sessionForClearTypes);
            for (int trackType : trackTypes) {
                boolean valid = true;
                // DRM may only be enabled for track types 2 and 1. Any other type fails the
                // Assertions.checkArgument check.
                if (!(trackType == 2 || trackType == 1)) {
                    valid = false;
                }
                Assertions.checkArgument(valid);
            }
            // Built with the HTTP callback, so license requests go to licenseUri with the headers
            // copied above.
            DefaultDrmSessionManager sessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, mediaDrmProvider).setKeyRequestParameters(hashMap).setMultiSession(multiSession).setUseDrmSessionsForClearContent(trackTypes.clone()).setPlayClearSamplesWithoutKeys(playClearContent).setLoadErrorHandlingPolicy(drmErrorPolicy).setSessionKeepaliveMs(DefaultDrmSessionManager.DEFAULT_SESSION_KEEPALIVE_MS).build(mediaDrmCallback);
            byte[] keySetId = drmConfig.getKeySetId();
            // The manager gets its own copy of the key set id, or null when the config has none.
            byte[] keySetCopy = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null;
            // A null key set id makes the manager fetch keys through the callback rather than use
            // stored offline keys.
            sessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetCopy);
            drmManager = sessionManager;
        }
        // One progressive source that reads through the factory above, parses with the default
        // extractors and uses the chosen DRM manager.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setDrmSessionManager(drmManager).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(mediaItem);
        List singletonList = Collections.singletonList(mediaSource);
        // Every source in the list must be non-null before it is handed to the player.
        for (int i = 0; i < singletonList.size(); i++) {
            Objects.requireNonNull(singletonList.get(i));
        }
        newPlayer.setMediaSources(singletonList);
        // prepare starts loading, and playWhenReady starts playback once buffered. REPEAT_MODE_ONE
        // then loops this single video.
        newPlayer.prepare();
        this.player.setPlayWhenReady(true);
        this.player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Color 0 is fully transparent, so nothing opaque covers the view before the first frame.
        this.playerView.setShutterBackgroundColor(0);
        this.playerView.setPlayer(this.player);
        this.playerView.requestFocus();
    }
}
