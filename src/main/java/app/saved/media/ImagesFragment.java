/*
 * Lists status images from the .Statuses media folder on external storage in a three-column
 * staggered grid, and lets the user select, share or copy them. imagePaths and
 * imageAdapter.selected are parallel lists: index i of one pairs with index i of the other.
 * loadImages refills both on the main thread when the view is created, on resume and after storage
 * permission is granted. A swipe refresh instead runs LoadImagesTask, which lists the folder off
 * the main thread and refills the same lists in onPostExecute. While the adapter's
 * selectionStarted flag is set, onPrepareOptionsMenu swaps in the share menu, and
 * onOptionsItemSelected acts on the selected flags to toggle all, share through FileProvider URIs
 * or copy into Status Saver/Images.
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
import android.os.Build;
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

import androidx.core.content.ContextCompat;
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

public class ImagesFragment extends Fragment {

    /**
     * Static, so it holds whichever grid the most recent onCreateView found, and every instance
     * shares it.
     */
    public static RecyclerView imageGrid;
    public ImageAdapter imageAdapter;
    /**
     * Passed to the adapter and to each LoadImagesTask; selecting, sharing and saving all read it
     * by the same index as imageAdapter.selected.
     */
    public ArrayList<String> imagePaths;
    public boolean multiSelectMode=false;

    /**
     * Refreshes the grid in three steps: onPreExecute hides the grid and shows progress,
     * doInBackground lists the folder off the main thread, and onPostExecute refills the shared
     * lists and schedules ShowImagesRunnable.
     */
    public static class LoadImagesTask extends AsyncTask<String,Void,String> {

        /**
         * The views are held weakly so a pending task does not keep them alive; get() returns null
         * once they have been collected.
         */
        public final WeakReference<RecyclerView> gridView;
        public final WeakReference<SwipeRefreshLayout> refreshLayout;
        public final WeakReference<ProgressBar> progressBar;

        /**
         * The same list the adapter displays, refilled on the main thread in onPostExecute, so the
         * adapter must not be notified until onPostExecute.
         */
        public final ArrayList<String> paths;
        public final ImageAdapter imageAdapter;
        /** The paths that doInBackground found; null while the folder can't be listed. */
        public ArrayList<String> found;

        public LoadImagesTask(ArrayList<String> imagePaths,ImageAdapter adapter, SwipeRefreshLayout refresh,
                              ProgressBar progressBar, RecyclerView gridView) {
            this.paths=imagePaths;
            this.imageAdapter=adapter;
            refreshLayout = new WeakReference<>(refresh);
            this.progressBar = new WeakReference<>(progressBar);
            this.gridView = new WeakReference<>(gridView);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            gridView.get().setVisibility(View.INVISIBLE);
            progressBar.get().setVisibility(View.VISIBLE);

            // Ends any selection mode as the reload starts; the selected flags themselves are
            // rebuilt in onPostExecute.
            imageAdapter.selectionStarted=false;

            refreshLayout.get().setRefreshing(true);
        }

        @Override
        public String doInBackground(String... strings) {
            // Builds the same path as loadImages, so the swipe refresh and the main-thread reload
            // list the same folder.
            File mediaFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");

            String[] extensions = new String[]{"png", "jpg", "jpeg", "bmp"};
            FilenameFilter extensionFilter=new ImageExtensionFilter(this, extensions);
            //collect image paths; onPostExecute clears the shown list and adds them
            if (mediaFolder.listFiles() != null) {
                // found is created only when the unfiltered listing is non-null, so a missing or
                // unreadable folder leaves it null and onPostExecute keeps the current list.
                found = new ArrayList<>();
                // Lists a second time, now with the filter; requireNonNull throws
                // NullPointerException if this listing fails after the first one succeeded.
                for (File paramFile : (File[]) Objects.requireNonNull(mediaFolder.listFiles(extensionFilter))) {
                    found.add(paramFile.getAbsolutePath());
                }
            }
            // The return value is unused; onPostExecute reads found instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // With found null, the lists stay as they were, but the adapter is still notified and
            // the spinner is still stopped.
            if (found != null) {
                paths.clear();
                paths.addAll(found);
                imageAdapter.selected.clear();
                // Adds one false flag per path so both lists stay the same length; for 4 images,
                // selected becomes [false, false, false, false].
                imageAdapter.selected.addAll(Collections.nCopies(found.size(), false));
            }
            // Notifies on the main thread, after the lines above have refilled the shared
            // lists.
            imageAdapter.notifyDataSetChanged();

            refreshLayout.get().setRefreshing(false);

            // Created on the main thread inside onPostExecute, so the no-argument Handler posts to
            // the main looper.
            Handler handler=new Handler();
            Runnable runnable=new ShowImagesRunnable(this);
            // Keeps the progress bar up for one more second (1000 ms) before ShowImagesRunnable
            // swaps it for the grid.
            handler.postDelayed(runnable,1000);
        }
    }

    /**
     * Main-thread counterpart of the task's load, called from onCreateView, onResume and the
     * permission callback; imageAdapter must already exist, because this method edits
     * imageAdapter.selected.
     */
    public void loadImages() {
        File mediaFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");

        String[] extensions = new String[]{"png", "jpg", "jpeg", "bmp"};
        // The same case-sensitive suffix test as ImageExtensionFilter, written inline.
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

        //clear image path ArrayList and then add paths
        if (mediaFolder.listFiles() != null) {
            // Both lists are cleared only when the folder can be listed, so a failed listing
            // leaves the old images showing.
            imagePaths.clear();
            imageAdapter.selected.clear();
            for (File paramFile : (File[]) Objects.requireNonNull(mediaFolder.listFiles(extensionFilter))) {
                imagePaths.add(paramFile.getAbsolutePath());
                // One false flag per path keeps selected aligned with imagePaths by index.
                imageAdapter.selected.add(false);
            }

            // Notifies only when the lists were actually rebuilt.
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies each given file into Status Saver/Images and has the media scanner index each copy,
     * then triggers the activity's back handling and shows a toast. An IOException from any copy
     * stops the loop, and files copied before it stay copied.
     */
    public final void saveImages(ArrayList<String> imagePaths) throws IOException {
        File folder=new File(Environment.getExternalStorageDirectory() + "/Status Saver/");
        if(!folder.exists()){
            // mkdir creates one level only, so the Status Saver folder has to exist before Images
            // can be made inside it.
            folder.mkdir();
        }

        File savedMediaFolder=new File(folder.getAbsolutePath()+"/Images/");
        if(!savedMediaFolder.exists()){
            savedMediaFolder.mkdir();
        }

        for(String path:imagePaths){
            File imageFile=new File(path);

            // The copy keeps the source file name, so FileOutputStream overwrites any earlier copy
            // with the same name.
            File copiedFile=new File(savedMediaFolder.getAbsolutePath()+"/"+imageFile.getName());

            FileInputStream in = new FileInputStream(imageFile);
            FileOutputStream out = new FileOutputStream(copiedFile);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            // Adds the new file to the media store as an image; the null listener means there is
            // no completion callback.
            MediaScannerConnection.scanFile(requireContext(), new String[] {copiedFile.getAbsolutePath()}, new String[]{"image/*"}, null);
        }

        imageAdapter.notifyDataSetChanged();

        // Reached only when every copy succeeded without an IOException.
        requireActivity().onBackPressed();
        Toast.makeText(getActivity(),"Images saved",Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters here: imagePaths must exist before the adapter is built from it, and the
     * adapter must exist before loadImages writes to its selected flags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab1, container, false);

        imageGrid=rootView.findViewById(R.id.imageGridView);
        imagePaths=new ArrayList<>();

        // Ask for storage access through the fragment host so the result comes back to this fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests apply only from Android 6.0 (M) on; earlier versions
            // grant the manifest permission at install.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                Object host = getHost();
                if (host == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                // Request code 15 is the value onRequestPermissionsResult checks before it
                // reloads.
                requestPermissions(permissions, 15);
            }
        }

        imageAdapter=new ImageAdapter(getActivity(),imagePaths,this);

        // Initial fill on the main thread; onResume calls loadImages again each time the fragment
        // returns to the foreground.
        loadImages();

        imageGrid.setAdapter(imageAdapter);

        SwipeRefreshLayout refreshLayout=rootView.findViewById(R.id.imageRefresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is built on every swipe, because an AsyncTask instance can execute
                // only once; the progress bar is looked up in this fragment's root view.
                LoadImagesTask task=new LoadImagesTask(imagePaths,imageAdapter,refreshLayout,rootView.findViewById(R.id.refreshImageProgress),imageGrid);
                task.execute();
            }
        });

        // Three vertical columns; GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets items move between
        // columns to close the gaps that differing heights leave.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        imageGrid.setLayoutManager(staggeredGridLayoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads so that images which arrived while the fragment was in the background get
        // listed.
        super.onResume();

        loadImages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the options menu callbacks onPrepareOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While a selection is active, this replaces the menu with share_items_menu and turns the
        // drawer toggle into a back arrow; otherwise the menu is left as it is.
        if(imageAdapter.selectionStarted) {
            menu.clear();
            requireActivity().getMenuInflater().inflate(R.menu.share_items_menu, menu);
            MainActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves selection mode: every flag is reset, the rows are redrawn, the
        // drawer icon comes back, and invalidateOptionsMenu makes onPrepareOptionsMenu run again
        // with selectionStarted false.
        if (item.getItemId() == android.R.id.home) {
            imageAdapter.selectionStarted=false;
            imageAdapter.checkboxVisible=false;
            imageAdapter.selectionMode=false;
            multiSelectMode=false;

            for(int i=0;i<imageAdapter.selected.size();i++){
                imageAdapter.selected.set(i,false);
            }

            imageAdapter.notifyDataSetChanged();

            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);

            requireActivity().invalidateOptionsMenu();

            return true;
        }

        else if(item.getItemId()==R.id.multiSelect){
            // Toggles between selecting all and clearing all; multiSelectMode is only the toggle
            // state, reset by the up arrow.
            if(!multiSelectMode){
                for(int i=0;i<imageAdapter.selected.size();i++){
                    imageAdapter.selected.set(i,true);
                }
                multiSelectMode=true;
            }
            else{
                for(int i=0;i<imageAdapter.selected.size();i++){
                    imageAdapter.selected.set(i,false);
                }
                multiSelectMode=false;
            }
            imageAdapter.notifyDataSetChanged();
            return true;
        }

        else if(item.getItemId()==R.id.multiShare){
            // Collects the paths whose flag is set, relying on selected and imagePaths sharing the
            // same index.
            ArrayList<String> sharePaths=new ArrayList();

            for(int i=0;i<imageAdapter.selected.size();i++){
                if(imageAdapter.selected.get(i)){
                    sharePaths.add(imagePaths.get(i));
                }
            }

            // Two or more paths go out as ACTION_SEND_MULTIPLE, exactly one as ACTION_SEND, and
            // none as a toast; with 3 images selected, this first branch runs.
            if(!sharePaths.isEmpty()&&sharePaths.size()>1){
                ArrayList<Uri> uris=new ArrayList<>();
                ClipData data=ClipData.newRawUri(null,null);

                for(String paths:sharePaths){
                    // The authority must match the one the FileProvider is declared with, and the
                    // file must lie inside the provider's configured paths, or getUriForFile
                    // throws IllegalArgumentException.
                    Uri u=FileProvider.getUriForFile(requireContext(),requireContext().getApplicationContext().getPackageName()+".provider",new File(paths));
                    data.addItem(new ClipData.Item(u));
                    uris.add(u);
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.setType("image/*");

                sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The URIs go into both ClipData and EXTRA_STREAM; the grant flags apply to the
                // ClipData URIs, which lets the receiving app open them.
                sharingIntent.setClipData(data);
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(sharingIntent, "Share Image"));
            }
            else if(sharePaths.size()==1){
                String path=sharePaths.get(0);
                String type = "image/*";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(type);

                // The same content URI is built twice: once for ClipData, so the read grant covers
                // it, and once for EXTRA_STREAM.
                shareIntent.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(requireContext(),
                        requireContext().getApplicationContext().getPackageName() + ".provider",
                        new File(path))));

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(),
                        requireContext().getApplicationContext().getPackageName() +".provider",
                        new File(path)));

                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
            else{
                Toast.makeText(getActivity(),"No item selected",Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        else if(item.getItemId()==R.id.multiSave){
            // Gathers the selected paths the same way the share branch does.
            ArrayList<String> saveFiles=new ArrayList<>();

            for(int i=0;i<imageAdapter.selected.size();i++){
                if(imageAdapter.selected.get(i)){
                    saveFiles.add(imagePaths.get(i));
                }
            }

            try {
                if (saveFiles.size() != 0) {
                    saveImages(saveFiles);
                    // After a successful save, reloads any SavedMediaFragment in the same fragment
                    // manager so that its list includes the new copies.
                    for (Fragment f : getParentFragmentManager().getFragments()) {
                        if (f instanceof SavedMediaFragment) {
                            ((SavedMediaFragment) f).loadImages();
                        }
                    }
                }
                else{
                    Toast.makeText(getActivity(),"No items selected",Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // A failed copy ends the save; only this toast and the stack trace report it.
                e.printStackTrace();
                Toast.makeText(getActivity(),"Failed to save images",Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        // Returning false passes any other menu item on to the remaining handlers.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reloads only when request 15 comes back with write storage granted; a denial triggers no
        // reload.
        if (requestCode == 15) {
            // permissions and grantResults are parallel arrays, so index i of each describes the
            // same permission.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                       loadImages();
                    }
                }
            }
        }
    }
}
