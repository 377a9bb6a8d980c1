/*
 * Handles a tap on a grid cell in one of two modes, chosen by the adapter's selectionMode flag.
 * Outside selection, and only when the current navigation destination is nav_home, it opens
 * ImageActivity with the whole path list and the tapped position; on other destinations the tap
 * does nothing. In selection mode it toggles the cell's checkbox and stores the result in the
 * adapter's selected list. It then checks the activity's selectImage box only if every entry is
 * selected.
 */
package app.saved.media;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.sollanor.statussaver.ImageActivity;
import com.sollanor.statussaver.R;

import java.util.Objects;

public class ImageClickListener implements View.OnClickListener {
    public final ImageAdapter.ImageViewHolder holder;
    public final int position;
    public final ImageAdapter adapter;

    public ImageClickListener(ImageAdapter adapter, ImageAdapter.ImageViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            NavDestination destination = NavHostFragment.findNavController(adapter.fragment).getCurrentDestination();
            // Throws NullPointerException if navigation has no current destination.
            Objects.requireNonNull(destination);
            boolean home = destination.getId() == R.id.nav_home;
            if(home) {
                Intent intent = new Intent(adapter.context, ImageActivity.class);
                intent.putStringArrayListExtra("paths_list",adapter.paths);
                // Uses the holder's live adapter position rather than the position captured at
                // bind time.
                intent.putExtra("img_pos",holder.getAdapterPosition());
                adapter.fragment.startActivity(intent);
            }
        } else {
            holder.checkbox.setChecked(!holder.checkbox.isChecked());
            adapter.selected.set(position,holder.checkbox.isChecked());
            final CheckBox selectAll = adapter.fragment.requireActivity().findViewById(R.id.selectImage);
            if (selectAll != null) {
                int no = 0;
                for (int i = 0; i< adapter.selected.size(); i++)
                    if(adapter.selected.get(i))
                        no++;
                // With 5 entries and 4 of them true, no is 4 and the box is cleared. An empty list
                // checks the box, since 0 equals 0.
                selectAll.setChecked(no == adapter.selected.size());
            }
        }
    }
}
