/*
 * Shows video files as a grid of square thumbnails, each with a selection checkbox and a
 * saved-badge checkbox shown as needed. Each bind starts a ThumbnailTask, which writes or reuses a
 * JPEG frame under Status Saver/Thumbnails and then loads it into the holder with Picasso. The
 * bind also shows the saved badge when Status Saver/Videos holds a different file of the same
 * name. The owning fragment fills paths and the parallel selected list. The click listeners and
 * the fragment flip the selection flags and call notifyDataSetChanged to rebind.
 */
package app.saved.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.sollanor.statussaver.R;
import com.sollanor.statussaver.SquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * The caller's list itself; owners refill it and notify, and onBindViewHolder indexes it by
     * position.
     */
    public final List<String> paths;
    /**
     * One flag per entry in paths; onBindViewHolder reads selected.get(position), so the owner
     * must keep it at least as long as paths.
     */
    public ArrayList<Boolean> selected = new ArrayList<>();
    public final Fragment fragment;
    public boolean checkboxesVisible = false;
    public boolean selectionMode = false;
    /**
     * Set by VideoClickListener from the clicked item just before the player is opened.
     */
    public String selectedPath;
    /**
     * Set by a long press and read by the saved fragment's onPrepareOptionsMenu to decide whether
     * to show the selection menu.
     */
    public boolean menuActive;

    public VideoAdapter(List<String> videoPaths, Fragment fragment) {
        this.paths = videoPaths;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        String videoPath = paths.get(position);

        // A new task runs on every bind, including rebinds after notifyDataSetChanged; the
        // thumbnail file on disk is what spares repeated decoding.
        ThumbnailTask task = new ThumbnailTask(videoPath, holder);
        task.execute();

        if(checkboxesVisible){
            holder.selectBox.setVisibility(View.VISIBLE);
        }
        else{
            holder.selectBox.setVisibility(View.GONE);
        }

        CheckBox savedBox = holder.savedBox;
        String name = paths.get(position);
        File saveVidsDir = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Videos");
        File checkingVideo = new File(name);
        boolean alreadySaved = false;
        // A missing or unreadable folder gives null from listFiles, leaving the badge hidden.
        if(saveVidsDir.listFiles() != null) {
            for (final File file : Objects.requireNonNull(saveVidsDir.listFiles())) {
                if (file.getName().equals(checkingVideo.getName()) && !file.equals(checkingVideo)) { //Now if video file exists, the thumbnail is flagged
                    alreadySaved = true;
                    break;
                }
            }
        }
        if (alreadySaved) {
            savedBox.setVisibility(View.VISIBLE);
        }
        else{
            savedBox.setVisibility(View.GONE);
        }

        holder.selectBox.setChecked(selected.get(position));

        // Both listeners capture the position of this bind.
        holder.itemView.setOnLongClickListener(new VideoLongClickListener(this, holder, position)); // Long click listener for videos

        holder.itemView.setOnClickListener(new VideoClickListener(this, holder, position));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_item_grid, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @SuppressLint("StaticFieldLeak")
    public static class ThumbnailTask extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which runs after it.
         */
        public File thumb;
        public final String videoPath;
        public final VideoViewHolder holder;

        public ThumbnailTask(String videoPath, VideoViewHolder holder) {
            this.videoPath = videoPath;
            this.holder = holder;
        }

        @Override
        public String doInBackground(String... urls ) {
            // mkdir creates one level only, so Status Saver is created before its Thumbnails
            // subfolder.
            File dir = new File(Environment.getExternalStorageDirectory(), "Status Saver");
            if (! dir.exists()){
                dir.mkdir();
            }
            dir = new File(dir.getAbsolutePath(), "Thumbnails");
            if (! dir.exists()){
                dir.mkdir();
            }
            // Only the last extension is removed: clip.final.mp4 becomes clip.final.jpg, and a
            // name with no dot, such as clip, becomes clip.jpg.
            String thumbnailName = new File(videoPath).getName().replaceFirst("[.][^.]+$", "") + ".jpg";
            thumb = new File(dir.getAbsolutePath(), thumbnailName);

            // An existing thumbnail file is reused. If decoding fails, an empty file is still
            // written, and decoding is tried again on the next bind.
            if(!thumb.exists() || thumb.length() == 0){
                try {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    OutputStream os = new FileOutputStream(thumb);
                    if(bitmap != null){
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            RequestCreator requestCreator = Picasso.get().load("file://" + thumb.getAbsolutePath());
            requestCreator.resize(250, 250);
            requestCreator.centerCrop(Gravity.CENTER);
            requestCreator.into(holder.thumbnail, null);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView thumbnail;
        public CheckBox selectBox;
        public CheckBox savedBox;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.siv2);
            selectBox = view.findViewById(R.id.videoCheckBox);
            savedBox = view.findViewById(R.id.videoSavedBox);
            // The thumbnail is clipped to the view's outline, so a shaped background also trims
            // the image.
            thumbnail.setClipToOutline(true);
        }
    }
}
