/*
 * Lists the image and video files saved under Status Saver on external storage in two three-column
 * grids, and lets the user select, share or delete them. loadImages and loadVideos rebuild the
 * path lists, which the adapters share by reference. They also reset each adapter's parallel
 * selected list to all false and toggle the labels, select-all boxes and empty-state text. A long
 * press in either grid sets an adapter flag and invalidates the options menu. onPrepareOptionsMenu
 * then swaps in the selection menu and puts both grids into selection mode. Share and delete read
 * the selected flags by index, so those flags must line up with the path lists.
 */
package app.saved.media;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollanor.statussaver.MainActivity;
import com.sollanor.statussaver.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Objects;

public class SavedMediaFragment extends Fragment {

    /**
     * Static, so every instance shares these two fields; each onCreateView reassigns them to the
     * views of the newest layout.
     */
    public static RecyclerView imagesList, videosList;
    /**
     * Both lists are null until onCreateView creates them. They are handed to the adapters as the
     * same objects, so clearing and refilling them here changes what the grids show once notified.
     */
    public ArrayList<String> imagePaths, videoPaths;
    public LinearLayout mainParent;
    public ImageAdapter imageAdapter;
    public VideoAdapter videoAdapter;
    public TextView imagesLabel, videosLabel, noItemsText;
    public SwipeRefreshLayout refreshLayout;
    public CheckBox selectImageBox, selectVideoBox;

    public void loadImages(){
        // Matching is a case-sensitive suffix test with no dot required, so a.jpg and a.jpeg pass
        // while a.JPG is skipped.
        final String[] ACCEPTED_IMAGE_EXTENSIONS = new String[] { "png", "jpg", "jpeg", "bmp" };

        final FilenameFilter imageFilenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(final File dir, final String name) {
                for (final String ext : ACCEPTED_IMAGE_EXTENSIONS) {
                    if (name.endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }
        };

        final File imagesPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Status Saver/Images");
        // listFiles returns null when the folder is missing or unreadable; then the list and
        // selection flags keep their previous contents and the adapter is not notified.
        if(imagesPath.listFiles() != null){
            // Paths and selection flags are cleared and refilled together, one false per file.
            // This keeps selected the same length as imagePaths, and every reload drops the
            // current selection.
            imagePaths.clear();
            imageAdapter.selected.clear();
            for (final File file : Objects.requireNonNull(imagesPath.listFiles(imageFilenameFilter))) {
                imagePaths.add(file.getAbsolutePath());
                imageAdapter.selected.add(false);
            }
            imageAdapter.notifyDataSetChanged();
        }

        // On the first call from onCreateView, videoPaths is still null, so this falls to the else
        // branch and hides the empty text. loadVideos runs next and makes the final decision,
        // showing the empty text only when both lists are empty.
        if(imagePaths.isEmpty() && videoPaths != null){
            if(videoPaths.isEmpty()){
                noItemsText.setVisibility(View.VISIBLE);
                mainParent.setGravity(Gravity.CENTER);
            }
        }
        else{
            mainParent.setGravity(Gravity.NO_GRAVITY);
            noItemsText.setVisibility(View.GONE);
        }

        // An empty list hides its label and select-all box. A non-empty list shows the label, but
        // the box stays hidden until onPrepareOptionsMenu shows it in selection mode.
        if(imagePaths.isEmpty()){
            imagesLabel.setVisibility(View.GONE);
            selectImageBox.setVisibility(View.GONE);
        }
        else{
            imagesLabel.setVisibility(View.VISIBLE);
        }
    }

    public void loadVideos(){
        final String[] ACCEPTED_VIDEO_EXTENSIONS = new String[] { "mp4" };

        final FilenameFilter videoFilenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(final File dir, final String name) {
                for (final String ext : ACCEPTED_VIDEO_EXTENSIONS) {
                    if (name.endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Same flow as loadImages, for mp4 files in the Videos folder.
        final File videosPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Status Saver/Videos");
        if(videosPath.listFiles() != null){
            videoPaths.clear();
            videoAdapter.selected.clear();
            for (final File file : Objects.requireNonNull(videosPath.listFiles(videoFilenameFilter))) {
                videoPaths.add(file.getAbsolutePath());
                videoAdapter.selected.add(false);
            }
            videoAdapter.notifyDataSetChanged();
        }

        // imagePaths is created before this runs in onCreateView, so the null test passes there;
        // with both lists empty, the centred empty text is shown.
        if(imagePaths != null && videoPaths.isEmpty()){
            if(imagePaths.isEmpty()){
                noItemsText.setVisibility(View.VISIBLE);
                mainParent.setGravity(Gravity.CENTER);
            }
        }
        else{
            mainParent.setGravity(Gravity.NO_GRAVITY);
            noItemsText.setVisibility(View.GONE);
        }

        if(videoPaths.isEmpty()){
            videosLabel.setVisibility(View.GONE);
            selectVideoBox.setVisibility(View.GONE);
        }
        else{
            videosLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_tab3, container, false);

        imagesLabel = root.findViewById(R.id.textView3);
        noItemsText = root.findViewById(R.id.noItemsText);
        videosLabel = root.findViewById(R.id.textView5);
        mainParent = root.findViewById(R.id.mainParent);
        selectImageBox = root.findViewById(R.id.selectImage);
        selectVideoBox = root.findViewById(R.id.selectVideo);
        refreshLayout = root.findViewById(R.id.savedRefreshView);
        refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));

        imagesList = root.findViewById(R.id.saveImagesList);
        imagePaths = new ArrayList<>();
        // The adapter receives imagePaths itself, and loadImages fills it and the adapter's
        // selected list before the adapter is attached to the grid.
        imageAdapter = new ImageAdapter(getActivity(), imagePaths, this);
        loadImages();
        imagesList.setAdapter(imageAdapter);
        // Three columns, scrolling vertically; items may be moved between columns to fill gaps.
        StaggeredGridLayoutManager imagesLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        imagesLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        imagesList.setLayoutManager(imagesLayoutManager);
        imagesList.setNestedScrollingEnabled(false);
        selectImageBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A programmatic uncheck, such as onPrepareOptionsMenu syncing the box when one item is deselected,
                // must not clear every item. Only a press on the box or on its label clears the
                // selection.
                if (isChecked){
                    // Checking the box marks every image as selected, whether the check comes from
                    // a touch, the label or onPrepareOptionsMenu.
                    for(int i=0;i<imageAdapter.selected.size();i++){
                        imageAdapter.selected.set(i,true);
                    }
                }
                else{
                    if (buttonView.isPressed() || imagesLabel.isPressed()) {
                        for(int i=0;i<imageAdapter.selected.size();i++){
                            imageAdapter.selected.set(i,false);
                        }
                    }
                }
                // Rebinds every image so the item checkboxes follow the new flags.
                imageAdapter.notifyDataSetChanged();
            }
        });
        imagesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the box fires the listener above. The label does nothing while the box
                // is hidden, that is, outside selection mode or with no images.
                if(selectImageBox.getVisibility() == View.VISIBLE){
                    selectImageBox.setChecked(!selectImageBox.isChecked());
                }
            }
        });

        videosList = root.findViewById(R.id.saveVideosList);
        videoPaths = new ArrayList<>();
        videoAdapter = new VideoAdapter(videoPaths, this);
        loadVideos();
        videosList.setAdapter(videoAdapter);
        // Images are reloaded before videos, so the empty-state decision made by loadVideos, with
        // both lists known, is the one that stands. The spinner is stopped right after because the
        // reload runs synchronously.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
                loadVideos();
                refreshLayout.setRefreshing(false);
            }
        });
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        videosList.setLayoutManager(layoutManager);
        videosList.setNestedScrollingEnabled(false);
        // Same select-all behaviour as the image box, applied to the video flags; see the comment
        // on the image listener.
        selectVideoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    for(int i=0;i<videoAdapter.selected.size();i++){
                        videoAdapter.selected.set(i,true);
                    }
                }
                else{
                    if (buttonView.isPressed() || videosLabel.isPressed()) {
                        for(int i=0;i<videoAdapter.selected.size();i++){
                            videoAdapter.selected.set(i,false);
                        }
                    }
                }
                videoAdapter.notifyDataSetChanged();
            }
        });
        videosLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectVideoBox.getVisibility() == View.VISIBLE){
                    selectVideoBox.setChecked(!selectVideoBox.isChecked());
                }
            }
        });

        // Each section animates children that appear and the layout shifts around them, but
        // removed views vanish without animation because DISAPPEARING is disabled.
        ViewGroup transitionsContainer = (ViewGroup) root.findViewById(R.id.imagesLayout);
        ViewGroup transitionsContainer2 = (ViewGroup) root.findViewById(R.id.videosLayout);
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transitionsContainer.setLayoutTransition(transition);
        LayoutTransition transition2 = new LayoutTransition();
        transition2.disableTransitionType(LayoutTransition.DISAPPEARING);
        transitionsContainer2.setLayoutTransition(transition2);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.savedShare)
        {
            // Selected paths are gathered images first, then videos, with a count of each that
            // picks the share form below.
            int imgCount = 0;
            int vidCount = 0;
            ArrayList<String> selections = new ArrayList<String>();
            for(int i=0;i<imageAdapter.selected.size();i++){
                if(imageAdapter.selected.get(i)) {
                    selections.add(imagePaths.get(i));
                    imgCount ++;
                }
            }
            for(int i=0;i<videoAdapter.selected.size();i++){
                if(videoAdapter.selected.get(i)){
                    selections.add(videoPaths.get(i));
                    vidCount ++;
                }
            }
            // Only a single selected image uses ACTION_SEND; one video alone, or any larger or
            // mixed set, goes through ACTION_SEND_MULTIPLE below.
            if(imgCount==1 && vidCount==0) {
                String fileName = selections.get(0);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The content URI comes from the FileProvider whose authority is the package name
                // plus .provider. It is set both as clip data and as EXTRA_STREAM, with read and
                // write grants for the receiving app.
                shareIntent.setClipData(ClipData.newRawUri("",
                        FileProvider.getUriForFile(
                                requireContext(),
                                requireContext().getApplicationContext().getPackageName() + ".provider",
                                new File(fileName))));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                                requireContext(),
                                requireContext().getApplicationContext().getPackageName() + ".provider",
                                new File(fileName)));

                startActivity(Intent.createChooser(shareIntent,"Share Image"));
            }
            else{
                // The ClipData carries content URIs that the read grant applies to. EXTRA_STREAM
                // carries the same content URIs.
                ArrayList<Uri> fileUris = new ArrayList<>();
                ClipData clipData = ClipData.newRawUri(null, null);
                for (String s : selections) {
                    clipData.addItem(new ClipData.Item(
                            FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().getApplicationContext().getPackageName() + ".provider",
                                    new File(s))
                    ));
                    fileUris.add(FileProvider.getUriForFile(requireContext(),
                            requireContext().getApplicationContext().getPackageName() + ".provider", new File(s)));
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(imgCount == 0 ? "video/*" : vidCount == 0 ? "image/*" : "*/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setClipData(clipData);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                startActivity(Intent.createChooser(shareIntent,"Share files"));
            }
            return true;
        }
        else if (item.getItemId() == R.id.savedDelete)
        {
            // Nothing is deleted until the user confirms; Cancel just closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Do you want to delete the selected items? ")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Paths must be collected before any reload, because loadImages and
                            // loadVideos rebuild the selected lists as all false.
                            ArrayList<String> selections = new ArrayList<String>();
                            for(int j=0;j<imageAdapter.selected.size();j++){
                                if(imageAdapter.selected.get(j)) {
                                    selections.add(imagePaths.get(j));
                                }
                            }
                            for(int j=0;j<videoAdapter.selected.size();j++){
                                if(videoAdapter.selected.get(j)) {
                                    selections.add(videoPaths.get(j));
                                }
                            }
                            for(String s: selections){
                                File file = new File(s);
                                // The boolean result of delete is not checked; a file that
                                // survives simply reappears after the reload.
                                file.delete();
                            }
                            // Reloading both lists drops the deleted entries and clears every
                            // selection flag.
                            loadVideos();
                            loadImages();
                            // Leaves this screen through the activity's back handling. Then any
                            // VideosFragment or ImagesFragment in the parent fragment manager is
                            // asked to reload, so their lists match the remaining files.
                            requireActivity().onBackPressed();
                            for(Fragment fragment : getParentFragmentManager().getFragments()){
                                if(fragment instanceof VideosFragment){
                                    ((VideosFragment) fragment).loadVideos();
                                }
                                else if(fragment instanceof ImagesFragment){
                                    ((ImagesFragment) fragment).loadImages();
                                }
                            }
                        }
                    })
                    .show();
            return true;
        }
        else if (item.getItemId() == android.R.id.home) {
            // The home button, shown as a back arrow in selection mode, goes back the same way.
            requireActivity().onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Selection mode is recorded in two places: the video adapter's menuActive and the image
        // adapter's selectionStarted. With neither set, the menu is left as inflated and both
        // select-all boxes are hidden.
        if(!videoAdapter.menuActive && !imageAdapter.selectionStarted) {
            selectImageBox.setVisibility(View.GONE);
            selectVideoBox.setVisibility(View.GONE);
        }
        else{
            // The current items are replaced with the selection menu, and the drawer toggle shows
            // a back arrow instead of the drawer icon.
            menu.clear();
            requireActivity().getMenuInflater().inflate(R.menu.saved_menu, menu);
            MainActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);

            // A box is shown only for a non-empty list, matching loadImages and loadVideos, which
            // hide it when the list is empty.
            if(!imagePaths.isEmpty()){
                selectImageBox.setVisibility(View.VISIBLE);
            }
            if(!videoPaths.isEmpty()){
                selectVideoBox.setVisibility(View.VISIBLE);
            }

            // A long press in the video grid sets menuActive. This branch then syncs the image
            // select-all box and switches the image grid into selection mode too, so both grids
            // take selections at once. The else branch does the mirror step for videos.
            if(videoAdapter.menuActive) {
                int counter = 0;
                for (int i = 0; i < imageAdapter.selected.size(); i++) {
                    if (imageAdapter.selected.get(i)) {
                        counter++;
                    }
                }
                // Example: 3 images with 2 selected gives 2 != 3, so the box is unchecked without
                // clearing anything, while all 3 selected checks it. An empty list gives 0 == 0
                // and checks the hidden box, whose listener then loops over nothing.
                if (counter == imageAdapter.selected.size()) {
                    selectImageBox.setChecked(true);
                } else {
                    selectImageBox.setChecked(false);
                }

                imageAdapter.selectionStarted = true;
                imageAdapter.checkboxVisible = true;
                imageAdapter.selectionMode = true;
                imageAdapter.notifyDataSetChanged();
            }
            else{
                int counter = 0;
                for (int i = 0; i < videoAdapter.selected.size(); i++) {
                    if (videoAdapter.selected.get(i)) {
                        counter++;
                    }
                }
                if (counter == videoAdapter.selected.size()) {
                    selectVideoBox.setChecked(true);
                } else {
                    selectVideoBox.setChecked(false);
                }

                // This branch runs only when the image grid started selection. Setting menuActive
                // here makes every later call take the first branch instead.
                videoAdapter.menuActive = true;
                videoAdapter.checkboxesVisible = true;
                videoAdapter.selectionMode = true;
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen so files added or removed while it was hidden show
        // up; this also clears any selection.
        loadVideos();
        loadImages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

}
