/*
 * Feeds a grid of image file paths into a RecyclerView. Each cell loads a 250x250 centre-cropped
 * thumbnail with Picasso. It shows a selection checkbox while checkboxVisible is set, and a saved
 * marker when a same-named file exists in the Status Saver/Images folder on external storage.
 * Selection state lives in public fields that the click and long-click listeners change directly,
 * so the adapter and both listeners share one source of truth.
 */
package app.saved.media;

import android.content.Context;
import android.os.Environment;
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
import java.util.ArrayList;
import java.util.Objects;

public class ImageAdapter extends RecyclerView.Adapter {
    public final ArrayList<String> paths;
    public boolean selectionMode;
    public final Context context;
    /**
     * Holds one flag per path, indexed like paths. The constructor leaves it empty, so it must be
     * filled to paths.size() before any cell binds, or selected.get(position) throws.
     */
    public ArrayList<Boolean> selected;
    public final Fragment fragment;
    public boolean checkboxVisible;
    public boolean selectionStarted;

    public ImageAdapter(Context context, ArrayList<String> paths, Fragment fragment) {
        selected = new ArrayList<>();
        checkboxVisible = false;
        selectionMode = false;
        this.context = context;
        this.paths = paths;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_grid, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        ImageViewHolder holder = ((ImageViewHolder) holder1);
        RequestCreator request = Picasso.get().load("file://" + paths.get(position));
        request.resize(250, 250);
        request.centerCrop(Gravity.CENTER);
        request.into(holder.image, null);
        holder.checkbox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
        // The saved folder is listed again on every bind, so binding cost grows with the number of
        // saved files.
        holder.savedBox.setVisibility(savedAlreadyBox(paths.get(position)) ? View.VISIBLE : View.GONE);
        holder.checkbox.setChecked(selected.get(position));
        // Fresh listeners are created on each bind and capture the position at bind time.
        holder.itemView.setOnLongClickListener(new ImageLongClickListener(this,holder,position));
        holder.itemView.setOnClickListener(new ImageClickListener(this,holder,position));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView image;
        public CheckBox checkbox,savedBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.siv);
            checkbox = itemView.findViewById(R.id.imageCheckbox);
            savedBox = itemView.findViewById(R.id.imageSavedBox);
            // Clips the picture to the view's outline, so a rounded background shape also trims
            // the image.
            image.setClipToOutline(true);
        }
    }

    // true when a file of the same name, other than this one, is already in the saved images folder
    private boolean savedAlreadyBox(String path) {
        File status = new File(Environment.getExternalStorageDirectory() + "/Status Saver/Images");
        File recs = new File(path);
        // listFiles gives null when the folder is missing or unreadable, and then nothing counts
        // as saved. It is called a second time for the loop.
        if (status.listFiles() != null) {
            for (File rec : Objects.requireNonNull(status.listFiles())) {
                // A file inside the saved folder has the same name and path as its own listing
                // entry, so it is not marked. For example, .Statuses/a.jpg is marked when
                // Images/a.jpg exists, but Images/a.jpg itself is not.
                if (rec.getName().equals(recs.getName()) && !rec.equals(recs)) {
                    return true;
                }
            }
        }
        return false;
    }
}
