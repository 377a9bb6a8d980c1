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

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import b.b.c.h;
import b.b.c.i;

import c.f.b.a.a1;
import c.f.b.a.a2.h0;
import c.f.b.a.a2.t;
import c.f.b.a.a2.x;
import c.f.b.a.d2.j;
import c.f.b.a.e0;
import c.f.b.a.e2.s;
import c.f.b.a.e2.u;
import c.f.b.a.e2.v;
import c.f.b.a.f2.a0;
import c.f.b.a.g1;
import c.f.b.a.l0;
import c.f.b.a.n0;
import c.f.b.a.n1;
import c.f.b.a.o0;
import c.f.b.a.r0;
import c.f.b.a.s0;
import c.f.b.a.t0;
import c.f.b.a.w1.c0;
import c.f.b.a.w1.l;
import c.f.b.a.w1.q;
import c.f.b.a.x1.f;
import c.f.b.a.y0;

import com.google.android.exoplayer2.ui.PlayerView;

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

/**
 * Full-screen player for one status video. The toolbar's menu shows whether that video already has
 * a copy under "Status Saver/Videos".
 */
public class VideoActivity extends i {
    public n1 player;
    public PlayerView playerView;

    public String videoPath;

    public c.h.a.a_2 prefs;

    /**
     * Copies the file at str into "Status Saver/Videos" on external storage, keeping its file
     * name. An existing file with that name is overwritten. Throws IOException if the source can't
     * be read or the target can't be written.
     */
    public static void saveVideo(VideoActivity activity, String str) throws IOException {
        File file = new File(str);
        File saverDir = new File(Environment.getExternalStorageDirectory() + "/Status Saver/");
        // mkdir creates only one level, so the parent folder must exist before "Videos" is created
        // inside it. A failed mkdir is not checked here; it surfaces as an IOException when the
        // output stream is opened.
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
                // read returns -1 at end of file. With a 1024-byte buffer a zero-length read can't
                // happen, so stopping at <= 0 ends the loop only at end of stream.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        }
        // Tells the media scanner about the new file so gallery apps list it. Without this the
        // copy stays invisible to them until a later scan.
        MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, new String[]{"video/*"}, null);
        Toast.makeText(activity, "Video saved", 0).show();
    }

    @Override
    public void onBackPressed() {
        // The stored click_count goes 0 or 3 -> 1 -> 2 -> 3 -> 1 across presses. Every branch
        // calls g.b() after updating it.
        if (this.prefs.a.getInt("click_count", 0) == 1) {
            this.prefs.a("click_count", 2);
            g.b();
        } else if (this.prefs.a.getInt("click_count", 0) == 2) {
            this.prefs.a("click_count", 3);
            g.b();
        } else {
            this.prefs.a("click_count", 1);
            g.b();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video);
        this.playerView = (PlayerView) findViewById(R.id.exoPlayer);
        Intent intent = getIntent();
        this.prefs = new c.h.a.a_2(this);
        this.videoPath = intent.getStringExtra("VideoPath");
        Toolbar toolbar = (Toolbar) findViewById(R.id.videoToolbar);
        String str = this.videoPath;
        // Whether this video already exists in the saved videos folder
        Boolean isSaved = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Videos");
        File videoFile = new File(str);
        // listFiles returns null when the folder is missing or unreadable, which is treated as
        // "not saved".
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
        // The menu is cleared before inflating because inflateMenu adds to whatever items are
        // already present.
        toolbar.getMenu().clear();
        if (isSaved.booleanValue()) {
            toolbar.inflateMenu(R.menu.saved_menu);
        } else {
            toolbar.inflateMenu(R.menu.image_share_menu);
        }

        // Hide the toolbar together with the player controls
        this.playerView.setControllerVisibilityListener(new c.f.b.a.d2.i.d_2() {
            @Override
            public void d(int i) {
                // 8 is View.GONE and 4 is View.INVISIBLE. While the controls are gone the toolbar
                // is hidden but keeps its layout space.
                toolbar.setVisibility(i == 8 ? 4 : 0);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoActivity.this.onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.imageShare || menuItem.getItemId() == R.id.savedShare) {
                    // Both the "not yet saved" and "saved" menus share the same file through a
                    // FileProvider content URI, since a raw file path can't be handed to another
                    // app.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("video/*");
                    shareIntent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(VideoActivity.this, VideoActivity.this.getApplicationContext().getPackageName() + ".provider", new File(VideoActivity.this.videoPath))));
                    // 3 sets both FLAG_GRANT_READ_URI_PERMISSION and
                    // FLAG_GRANT_WRITE_URI_PERMISSION. The ClipData set above carries the same
                    // URI, so the grant also reaches the chooser's target.
                    shareIntent.addFlags(3);
                    shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(VideoActivity.this, VideoActivity.this.getApplicationContext().getPackageName() + ".provider", new File(VideoActivity.this.videoPath)));
                    VideoActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    return true;
                } else if (menuItem.getItemId() == R.id.imageDownload) {
                    try {
                        VideoActivity.saveVideo(VideoActivity.this, VideoActivity.this.videoPath);
                        // The menu changes to the saved variant only after the copy succeeds. On
                        // failure the menu is left as it was and a toast is shown.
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
                    h.a_2 builder = new h.a_2(VideoActivity.this);
                    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VideoActivity videoActivity = VideoActivity.this;
                            String str = videoActivity.videoPath;
                            File file = new File(str);
                            // Always deletes the copy in the saved folder, named after the shown
                            // video. When the shown video is itself that copy, the screen has
                            // nothing left to play.
                            File savedFile = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Videos/" + file.getName());
                            boolean equals = file.equals(savedFile);
                            savedFile.delete();
                            // Close the screen when the shown video itself was deleted
                            if (equals) {
                                videoActivity.finish();
                            }
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.image_share_menu);
                        }
                    };
                    AlertController.b_2 params = builder.a;
                    params.f = "Do you want to delete this video? ";
                    params.i = "Cancel";
                    // A null listener makes Cancel only dismiss the dialog.
                    params.j = null;
                    params.g = "Delete";
                    params.h = deleteListener;
                    builder.create().show();
                    return true;
                }
            }
        });
        getWindow().setStatusBarColor(0xFF000000);
    }

    // The player lives from start to stop above API 23 and from resume to pause otherwise
    @Override
    public void onPause() {
        super.onPause();
        // a0.a holds the SDK level, compared against 23 on the player's lifecycle.
        if (a0.a <= 23) {
            this.player.i();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (a0.a <= 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (a0.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (a0.a > 23) {
            this.player.i();
        }
    }

    // Creates the player for the current video and attaches it to the view
    public final void initializePlayer() {
        String string = getResources().getString(R.string.app_name);
        int sdkInt = a0.a;
        String str = "?";
        try {
            str = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // Builds a user agent of the form "<app name>/<version> (Linux;Android <release>)
        // ExoPlayerLib/2.12.0". The sizes summed into the builder's capacity start from 38,
        // roughly the length of the fixed text. The version falls back to "?" when the package
        // info can't be read.
        StringBuilder userAgentBuilder = c.a.a.a.a_2.o(c.a.a.a.a_2.b(Build.VERSION.RELEASE, c.a.a.a.a_2.b(str, c.a.a.a.a_2.b(string, 38))), string, "/", str, " (Linux;Android ");
        userAgentBuilder.append(Build.VERSION.RELEASE);
        userAgentBuilder.append(") ");
        userAgentBuilder.append("ExoPlayerLib/2.12.0");
        String userAgent = userAgentBuilder.toString();
        s dataSourceFactory = new s(this, userAgent);
        n1.b_2 playerBuilder = new n1.b_2(this);
        // j.g guards against building twice from the same builder. The flag is then set so the
        // builder can't be reused.
        j.g(!playerBuilder.o);
        playerBuilder.o = true;
        n1 newPlayer = new n1(playerBuilder);
        this.player = newPlayer;
        f extractorsFactory = new f();
        v loadErrorPolicy = new v();
        Uri parse = Uri.parse(videoPath);
        Collections.emptyList();
        Collections.emptyMap();
        List keyList = Collections.emptyList();
        List extraList = Collections.emptyList();
        j.g(true);
        s0.d_2 playbackProperties;
        String uriString;
        if (parse != null) {
            playbackProperties = new s0.d_2(parse, null, null, keyList, null, extraList, null, null, null);
            uriString = parse.toString();
        } else {
            uriString = null;
            playbackProperties = null;
        }
        Objects.requireNonNull(uriString);
        // The clipping runs from start 0 to end Long.MIN_VALUE, which means the whole file with no
        // clipping.
        s0.b_2 clipping = new s0.b_2(0L, Long.MIN_VALUE, false, false, false, null);
        t0 metadata = new t0(null, null);
        s0 mediaItem = new s0(uriString, clipping, playbackProperties, metadata, null);
        Objects.requireNonNull(playbackProperties);
        s0.d_2 properties = mediaItem.b;
        Object tag = properties.h;
        l drmCallback = l.a;
        Objects.requireNonNull(properties);
        s0.c_2 drmConfig = mediaItem.b.c_4;
        c.f.b.a.w1.v drmManager;
        // Only a DRM config with a license URI, on API 18 or later, gets a session manager. Any
        // other video, including every plain local file here, uses c.f.b.a.w1.v.a.
        if (drmConfig == null || drmConfig.b == null || a0.a < 18) {
            drmManager = c.f.b.a.w1.v.a;
        } else {
            String defaultUserAgent = o0.a;
            u httpFactory = new u(defaultUserAgent, null);
            String licenseUri = drmConfig.b.toString();
            boolean forceDefault = drmConfig.f;
            c0 mediaDrmCallback = new c0(licenseUri, forceDefault, httpFactory);
            for (Map.Entry<String, String> entry : drmConfig.c.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                // Header writes are synchronized on the map itself because the callback may read
                // it from another thread.
                synchronized (mediaDrmCallback.d) {
                    mediaDrmCallback.d.put(key, value);
                }
            }
            HashMap hashMap = new HashMap();
            UUID defaultUuid = e0.d;
            v drmErrorPolicy = new v();
            UUID uuid = drmConfig.a;
            Objects.requireNonNull(uuid);
            boolean multiSession = drmConfig.d;
            boolean playClearContent = drmConfig.e;
            int[] trackTypes = c.f.b.c.a_2.I(drmConfig.g);
            for (int trackType : trackTypes) {
                boolean valid = true;
                // DRM may only be enabled for track types 2 and 1. Any other type fails the j.c
                // check.
                if (!(trackType == 2 || trackType == 1)) {
                    valid = false;
                }
                j.c(valid);
            }
            q sessionManager = new q(uuid, drmCallback, mediaDrmCallback, hashMap, multiSession, (int[]) trackTypes.clone(), playClearContent, drmErrorPolicy, 300000L, null);
            byte[] keySetId = drmConfig.h;
            // The key set id is copied so later changes to the config's array can't reach the
            // session manager.
            byte[] keySetCopy = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null;
            // An offline key set may be installed only while the manager has no sessions. Mode 0
            // is set together with it.
            j.g(sessionManager.m.isEmpty());
            sessionManager.v_2 = 0;
            sessionManager.w = keySetCopy;
            drmManager = sessionManager;
        }
        // The last argument is 1048576 bytes (1 MiB), the size of the continue-loading check
        // interval used by the progressive media source.
        c.f.b.a.a2.c0 mediaSource = new c.f.b.a.a2.c0(mediaItem, dataSourceFactory, extractorsFactory, drmManager, loadErrorPolicy, 1048576);
        newPlayer.r();
        List singletonList = Collections.singletonList(mediaSource);
        newPlayer.r();
        Objects.requireNonNull(newPlayer.l);
        l0 playerImpl = newPlayer.c_4;
        Objects.requireNonNull(playerImpl);
        singletonList.size();
        for (int i = 0; i < singletonList.size(); i++) {
            Objects.requireNonNull((x) singletonList.get(i));
        }
        int windowIndex = playerImpl.b();
        long position = playerImpl.P0();
        // t counts pending operations. It is raised before the playlist is replaced so that the
        // acknowledgements coming back from the internal player match it.
        playerImpl.t++;
        if (!playerImpl.l.isEmpty()) {
            int size = playerImpl.l.size();
            // Holders are removed from the end so earlier indices stay valid while the list
            // shrinks.
            for (int i = size - 1; i >= 0; i--) {
                playerImpl.l.remove(i);
            }
            playerImpl.x = playerImpl.x.a(0, size);
            playerImpl.l.isEmpty();
        }
        ArrayList holders = new ArrayList<>();
        for (int i = 0; i < singletonList.size(); i++) {
            x source = (x) singletonList.get(i);
            boolean lazyPreparation = playerImpl.m;
            y0.c_2 holder = new y0.c_2(source, lazyPreparation);
            holders.add(holder);
            List<l0.a_2> holderInfos = playerImpl.l;
            Object uid = holder.b;
            t.a_2 holderTimeline = holder.a.n;
            holderInfos.add(i + 0, new l0.a_2(uid, holderTimeline));
        }
        h0 shuffleOrder = playerImpl.x = playerImpl.x.d(0, holders.size());
        g1 playlist = new g1(playerImpl.l, shuffleOrder);
        // Only thrown for a non-empty playlist when -1 >= playlist.e, which can't happen for a
        // valid window count. It would signal an illegal seek position.
        if (!playlist.q() && -1 >= playlist.e) {
            throw new r0(playlist, -1, -9223372036854775807L);
        }
        a1 playbackInfo = playerImpl.f(playerImpl.y, playlist, playerImpl.c(playlist, windowIndex, position));
        int state = playbackInfo.d;
        // Keeps an idle state (1) unchanged. Otherwise a restored window index inside the playlist
        // gives buffering (2), and one outside it gives ended (4).
        if (windowIndex != -1 && state != 1) {
            if (!playlist.q() && windowIndex < playlist.e) {
                state = 2;
            } else {
                state = 4;
            }
        }
        a1 newPlaybackInfo = playbackInfo.g(state);
        n0 internalPlayer = playerImpl.g;
        long positionUs = e0.a(position);
        h0 currentShuffleOrder = playerImpl.x;
        // Message 17 hands the new media sources to the playback thread. The UI-side state is
        // updated right after, without waiting for it.
        internalPlayer.i.b(17, new n0.a_2(holders, currentShuffleOrder, windowIndex, positionUs, null)).sendToTarget();
        playerImpl.k(newPlaybackInfo, false, 4, 0, 1, false);
        newPlayer.r();
        boolean u0 = newPlayer.u0();
        int command = newPlayer.n_2.d(u0, 2);
        newPlayer.q(u0, command, n1.g(u0, command));
        l0 currentImpl = newPlayer.c_4;
        a1 currentInfo = currentImpl.y;
        // Prepares only from idle. An empty timeline goes straight to ended (4), any other to
        // buffering (2).
        if (currentInfo.d == 1) {
            a1 clearedInfo = currentInfo.e(null);
            a1 preparingInfo = clearedInfo.g(clearedInfo.a.q() ? 4 : 2);
            currentImpl.t++;
            currentImpl.g.i.a.obtainMessage(0).sendToTarget();
            currentImpl.k(preparingInfo, false, 4, 1, 1, false);
        }
        n1 playingPlayer = this.player;
        playingPlayer.r();
        // Sets play-when-ready to true so playback starts as soon as the player is buffered.
        int readyCommand = playingPlayer.n_2.d(true, playingPlayer.R());
        playingPlayer.q(true, readyCommand, n1.g(true, readyCommand));
        n1 repeatingPlayer = this.player;
        repeatingPlayer.r();
        // Repeat mode 1 loops the single video.
        repeatingPlayer.c_4.A0(1);
        // A transparent shutter avoids a solid block over the view before the first frame is
        // drawn.
        this.playerView.setShutterBackgroundColor(0);
        this.playerView.setPlayer(this.player);
        this.playerView.requestFocus();
    }
}
