/*
 * Handles a tap on a video grid item. Outside selection mode, it stores the tapped path in the
 * adapter and opens VideoActivity with it, but only when the navigation controller is on nav_home.
 * In selection mode, it toggles the item's flag and syncs the Videos select-all box with the new
 * count.
 */
package app.saved.media;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.sollanor.statussaver.R;
import com.sollanor.statussaver.VideoActivity;

import java.util.Objects;

public class VideoClickListener implements View.OnClickListener {

    public final VideoAdapter.VideoViewHolder holder;
    public final VideoAdapter adapter;
    public final int position;

    public VideoClickListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) { // Click listener for videos
        if(!adapter.selectionMode){
            // The path uses the holder's current adapter position, while the selection branch uses
            // the position captured at bind time.
            adapter.selectedPath = adapter.paths.get(holder.getAdapterPosition());
            NavDestination currentDest = NavHostFragment.findNavController(adapter.fragment).getCurrentDestination();
            Objects.requireNonNull(currentDest);
            // On any other destination, the tap only records selectedPath.
            if(currentDest.getId() == R.id.nav_home){
                Intent intent = new Intent(adapter.fragment.requireContext(), VideoActivity.class);
                intent.putExtra("VideoPath", adapter.selectedPath);
                adapter.fragment.startActivity(intent);
            }
        }
        else{
            holder.selectBox.setChecked(!holder.selectBox.isChecked());
            adapter.selected.set(position, holder.selectBox.isChecked());
            CheckBox checkBox = adapter.fragment.requireActivity().findViewById(R.id.selectVideo);
            // findViewById returns null when the current layout has no selectVideo box, and
            // syncing is then skipped.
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
        }
    }
}
