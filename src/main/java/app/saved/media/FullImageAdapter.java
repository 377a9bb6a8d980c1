/*
 * Shows one image file per page: each path in the list is turned into a file URI and handed to a
 * BigImageView found in the image_overlay layout, with one view holder per page.
 */
package app.saved.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.piasy.biv.view.BigImageView;
import com.sollanor.statussaver.R;

import java.io.File;
import java.util.ArrayList;

public class FullImageAdapter extends RecyclerView.Adapter<FullImageAdapter.FullImageViewHolder> {

    /**
     * The list passed in is kept by reference, so changes the owner makes show up only after a
     * notify call.
     */
    public final ArrayList<String> imagePaths;
    public final Context context;

    public FullImageAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public void onBindViewHolder(final FullImageViewHolder holder, final int position) {

        holder.image.showImage(Uri.fromFile(new File(imagePaths.get(position))));
    }

    @Override
    public FullImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.image_overlay, viewGroup, false);
        return new FullImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public static class FullImageViewHolder extends RecyclerView.ViewHolder {
        public BigImageView image;

        public FullImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.mBigImage);

        }
    }
}
