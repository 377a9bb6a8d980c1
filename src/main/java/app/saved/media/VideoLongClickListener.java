/*
 * Starts selection mode on a long press. It sets the adapter's flags, asks for the options menu to
 * be rebuilt and selects the pressed item. It then syncs the select-all box and rebinds every item
 * so all checkboxes show.
 */
package app.saved.media;

import android.view.View;
import android.widget.CheckBox;

import com.sollanor.statussaver.R;

public class VideoLongClickListener implements View.OnLongClickListener{ // Long click listener for videos

    public final VideoAdapter.VideoViewHolder holder;
    public final VideoAdapter adapter;
    public final int position;

    public VideoLongClickListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if(!adapter.selectionMode){
            adapter.checkboxesVisible = true;
            adapter.selectionMode = true;
            adapter.menuActive = true;
            // The flags are set before this so the rebuilt menu sees menuActive and swaps in the
            // selection menu.
            adapter.fragment.requireActivity().invalidateOptionsMenu();
            holder.selectBox.setChecked(true);
            adapter.selected.set(position, true);
            CheckBox checkBox = adapter.fragment.requireActivity().findViewById(R.id.selectVideo);
            if(checkBox != null){
                int counter = 0;
                for(int i=0;i<adapter.selected.size();i++){
                    if(adapter.selected.get(i)){
                        counter ++;
                    }
                }
                if(counter == adapter.selected.size()){
                    checkBox.setChecked(true);
                }
                else{
                    checkBox.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
            return true;
        }
        else{
            // While already selecting, the long press is reported as unhandled, so releasing the
            // finger is treated as an ordinary click that toggles the item.
            return false;
        }
    }
}
