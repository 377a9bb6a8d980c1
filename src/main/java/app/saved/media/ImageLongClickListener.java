/*
 * Starts selection mode from a long press. It turns on the adapter's checkbox and selection flags,
 * rebuilds the options menu, marks the pressed item selected, syncs the selectImage box, and then
 * rebinds every cell so all checkboxes appear. Once selection mode is on, further long presses
 * return false and are not consumed.
 */
package app.saved.media;

import android.view.View;
import android.widget.CheckBox;

import com.sollanor.statussaver.R;

public class ImageLongClickListener implements View.OnLongClickListener {
    public final ImageAdapter.ImageViewHolder holder;
    public final int position;
    public final ImageAdapter adapter;

    public ImageLongClickListener(ImageAdapter adapter, ImageAdapter.ImageViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!adapter.selectionMode) {
            adapter.checkboxVisible = true;
                adapter.selectionMode = true;
                adapter.selectionStarted = true;
                // Asks the activity to rebuild its options menu so the menu can reflect the new
                // selection state.
                adapter.fragment.requireActivity().invalidateOptionsMenu();
                holder.checkbox.setChecked(true);
                adapter.selected.set(position, true);
                final CheckBox selectAll = adapter.fragment.requireActivity().findViewById(R.id.selectImage);
                if (selectAll != null) {
                    int no = 0;
                    for (int i = 0; i< adapter.selected.size(); i++)
                        if(adapter.selected.get(i))
                            no++;
                    // A single item selected out of several leaves the box cleared; when the list
                    // has only one item, the box is checked.
                    selectAll.setChecked(no == adapter.selected.size());
                }
            // Needed because checkboxVisible only takes effect when each cell is bound again.
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
