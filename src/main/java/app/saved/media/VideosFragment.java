/*
 * Lists .mp4 statuses from the .Statuses media folder on external storage in a three-column
 * staggered grid, and lets the user select, share or copy them into Status Saver/Videos.
 * videoPaths and videoAdapter.selected are parallel lists that are kept the same length.
 * loadVideos refills both on the main thread when the view is created, on resume and after storage
 * permission is granted, while a swipe refresh runs LoadVideosTask, which lists the folder off the
 * main thread and refills them in onPostExecute. Each time the view is created, files left in
 * Status Saver/Thumbnails are deleted first. While videoAdapter.menuActive is set, the share menu
 * replaces the normal one and onOptionsItemSelected acts on the selected flags.
 */
package app.saved.media;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollanor.statussaver.MainActivity;
import com.sollanor.statussaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class VideosFragment extends Fragment {

    /**
     * Static, so it holds whichever grid the most recent onCreateView found, and every instance
     * shares it.
     */
    public static RecyclerView videoGrid;
    public VideoAdapter videoAdapter;
    public ArrayList<String> videoPaths;
    public boolean multiSelectMode=false;

    /**
     * onPreExecute hides the grid and shows progress, doInBackground lists the folder off the main
     * thread, and onPostExecute refills the shared lists and schedules ShowVideosRunnable.
     */
    public static class LoadVideosTask extends AsyncTask<String,Void,String> {

        public final WeakReference<RecyclerView> gridView;
        public final WeakReference<SwipeRefreshLayout> refreshLayout;
        public final WeakReference<ProgressBar> progressBar;

        /**
         * The same list the fragment shows; it changes only in onPostExecute on the main thread,
         * before the adapter is notified.
         */
        public final ArrayList<String> paths;
        public final VideoAdapter videoAdapter;
        /** The paths that doInBackground found; null while the folder can't be listed. */
        public ArrayList<String> found;

        public LoadVideosTask(ArrayList<String> videoPaths,VideoAdapter adapter, SwipeRefreshLayout refresh,
                              ProgressBar progressBar, RecyclerView gridView) {
            this.paths=videoPaths;
            this.videoAdapter=adapter;
            refreshLayout = new WeakReference<>(refresh);
            this.progressBar = new WeakReference<>(progressBar);
            this.gridView = new WeakReference<>(gridView);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            gridView.get().setVisibility(View.INVISIBLE);
            progressBar.get().setVisibility(View.VISIBLE);

            refreshLayout.get().setRefreshing(true);
        }

        @Override
        public String doInBackground(String... strings) {
            // Builds the same path as loadVideos, so both reload routes list the same folder.
            File videoFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");

            String[] extensions = new String[]{"mp4"};
            FilenameFilter extensionFilter = new VideoExtensionFilter(this, extensions);
            // found is created only when the unfiltered listing is non-null; otherwise it stays
            // null and the shown list is kept.
            if (videoFolder.listFiles() != null) {
                found = new ArrayList<>();
                // A second, filtered listing; requireNonNull throws NullPointerException if it
                // fails after the first listing succeeded.
                for (File paramFile : (File[]) Objects.requireNonNull(videoFolder.listFiles(extensionFilter))) {
                    found.add(paramFile.getAbsolutePath());
                }
            }

            // The return value is unused; onPostExecute reads found.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            refreshLayout.get().setRefreshing(false);

            // With found null, the lists stay untouched, but the adapter is still notified.
            if (found != null) {
                paths.clear();
                paths.addAll(found);
                videoAdapter.selected.clear();
                // One false flag per path keeps both lists the same length; for 2 videos, selected
                // becomes [false, false].
                videoAdapter.selected.addAll(Collections.nCopies(found.size(), false));
            }
            // Notifies on the main thread after the lists are refilled.
            videoAdapter.notifyDataSetChanged();

            // Built on the main thread, so it posts to the main looper.
            Handler handler=new Handler();
            Runnable runnable=new ShowVideosRunnable(this);
            // Keeps the progress bar visible for 1000 ms before ShowVideosRunnable shows the grid.
            handler.postDelayed(runnable,1000);
        }
    }

    /**
     * Main-thread reload, called from onCreateView, onResume and the permission callback;
     * videoAdapter must already exist, because this method edits videoAdapter.selected.
     */
    public void loadVideos() {
        File videoFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");

        String[] extensions = new String[]{"mp4"};
        FilenameFilter extensionFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // The lists are cleared and rebuilt only when the folder can be listed, so a failed
        // listing keeps the current videos.
        if (videoFolder.listFiles() != null) {
            videoPaths.clear();
            videoAdapter.selected.clear();
            for (File paramFile : (File[]) Objects.requireNonNull(videoFolder.listFiles(extensionFilter))) {
                videoPaths.add(paramFile.getAbsolutePath());
                videoAdapter.selected.add(false);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    public final void saveVideos(ArrayList<String> videoPaths) throws IOException {
        File folder=new File(Environment.getExternalStorageDirectory() + "/Status Saver/");
        if(!folder.exists()){
            // The parent folder is made first because mkdir creates only one level.
            folder.mkdir();
        }

        File savedMediaFolder=new File(folder.getAbsolutePath()+"/Videos/");
        if(!savedMediaFolder.exists()){
            savedMediaFolder.mkdir();
        }

        for(String path:videoPaths){
            File videoFile=new File(path);

            // The copy keeps the source name, so an earlier copy with that name is overwritten.
            File copiedFile=new File(savedMediaFolder.getAbsolutePath()+"/"+videoFile.getName());

            FileInputStream in = new FileInputStream(videoFile);
            FileOutputStream out = new FileOutputStream(copiedFile);
            byte[] buf = new byte[1024];
            int len;
            // 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            MediaScannerConnection.scanFile(requireContext(), new String[] {copiedFile.getAbsolutePath()}, new String[]{"video/*"}, null);

        }

        videoAdapter.notifyDataSetChanged();

        requireActivity().onBackPressed();
        Toast.makeText(getActivity(),"Videos saved",Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: videoPaths must exist before the adapter is built from it, and the
        // adapter before loadVideos edits its flags.
        View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);

        videoGrid=rootView.findViewById(R.id.videoView);
        videoPaths=new ArrayList<>();

        //Delete old thumbnails
        String videoPath=Environment.getExternalStorageDirectory() + "/Status Saver/Thumbnails";

        File thumbnailFolder=new File(videoPath);

        // Only the folder's direct children are deleted; File.delete fails on a non-empty
        // subfolder, and its result is ignored.
        if(thumbnailFolder.exists()&&thumbnailFolder.isDirectory()){
            if(thumbnailFolder.listFiles()!=null){
                for(File file:Objects.requireNonNull(thumbnailFolder.listFiles())){
                    file.delete();
                }
            }
        }

        videoAdapter=new VideoAdapter(videoPaths,this);

        // Initial fill; onResume calls loadVideos again whenever the fragment returns to the
        // foreground.
        loadVideos();

        videoGrid.setAdapter(videoAdapter);

        SwipeRefreshLayout refreshLayout=rootView.findViewById(R.id.videoRefresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh task on each swipe, because an AsyncTask instance executes only once.
                LoadVideosTask task=new LoadVideosTask(videoPaths,videoAdapter,refreshLayout,rootView.findViewById(R.id.refreshVideoProgress),videoGrid);
                task.execute();
            }
        });

        // Three vertical columns; items may move between columns to close gaps left by differing
        // heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        videoGrid.setLayoutManager(staggeredGridLayoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up videos that arrived while the fragment was in the background.
        loadVideos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu callbacks onPrepareOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While menuActive is set, swaps in share_items_menu and turns the drawer toggle into a
        // back arrow; otherwise the menu is left untouched.
        if(videoAdapter.menuActive) {
            menu.clear();
            requireActivity().getMenuInflater().inflate(R.menu.share_items_menu, menu);
            MainActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaves selection mode: the flags are reset, the rows redrawn and the drawer icon
        // restored, and invalidateOptionsMenu reruns onPrepareOptionsMenu with menuActive false.
        if (item.getItemId() == android.R.id.home) {
            videoAdapter.menuActive =false;
            videoAdapter.checkboxesVisible=false;
            videoAdapter.selectionMode=false;
            multiSelectMode=false;

            for(int i=0;i<videoAdapter.selected.size();i++){
                videoAdapter.selected.set(i,false);
            }

            videoAdapter.notifyDataSetChanged();

            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);

            requireActivity().invalidateOptionsMenu();
            return true;
        }

        else if(item.getItemId()==R.id.multiSelect){
            // Toggles all flags on or off; the up arrow resets the toggle state.
            if(!multiSelectMode){
                for(int i=0;i<videoAdapter.selected.size();i++){
                    videoAdapter.selected.set(i,true);
                }
                multiSelectMode=true;
            }
            else{
                for(int i=0;i<videoAdapter.selected.size();i++){
                    videoAdapter.selected.set(i,false);
                }
                multiSelectMode=false;
            }
            videoAdapter.notifyDataSetChanged();
            return true;
        }

        else if(item.getItemId()==R.id.multiShare){
            // Collects selected paths by the index that selected shares with videoPaths.
            ArrayList<String> sharePaths=new ArrayList();

            for(int i=0;i<videoAdapter.selected.size();i++){
                if(videoAdapter.selected.get(i)){
                    sharePaths.add(videoPaths.get(i));
                }
            }

            // Any non-empty selection, even a single video, is sent with ACTION_SEND_MULTIPLE; an
            // empty one shows a toast.
            if(!sharePaths.isEmpty()&&sharePaths.size()>=1){
                ArrayList<Uri> uris=new ArrayList<>();
                ClipData data=ClipData.newRawUri(null,null);

                for(String paths:sharePaths){
                    // The authority and file location must fit the declared FileProvider, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri u=FileProvider.getUriForFile(requireContext(),requireContext().getApplicationContext().getPackageName()+".provider",new File(paths));
                    data.addItem(new ClipData.Item(u));
                    uris.add(u);
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.setType("video/*");

                sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The grant flags cover the ClipData URIs; EXTRA_STREAM carries the same list for
                // the receiving app.
                sharingIntent.setClipData(data);
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(sharingIntent, "Share Video"));
            }
            else{
                Toast.makeText(getActivity(),"No item selected",Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        else if(item.getItemId()==R.id.multiSave){
            ArrayList<String> saveFiles=new ArrayList<>();

            // Same collection step as sharing.
            for(int i=0;i<videoAdapter.selected.size();i++){
                if(videoAdapter.selected.get(i)){
                    saveFiles.add(videoPaths.get(i));
                }
            }

            try {
                if (saveFiles.size() != 0) {
                    saveVideos(saveFiles);
                    // Reloads any SavedMediaFragment in the same manager so that the new copies
                    // appear there.
                    for (Fragment f : getParentFragmentManager().getFragments()) {
                        if (f instanceof SavedMediaFragment) {
                            ((SavedMediaFragment) f).loadVideos();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No items selected", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // A failed copy ends the save and is reported only by this toast and the stack
                // trace.
                e.printStackTrace();
                Toast.makeText(getActivity(),"Failed to save videos",Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 15 matches the request; a reload runs only when write storage is granted, reading
        // permissions and grantResults as parallel arrays.
        if (requestCode == 15) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        loadVideos();
                    }
                }
            }
        }
    }
}
