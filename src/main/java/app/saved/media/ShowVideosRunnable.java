/*
 * Runs after a delay once a LoadVideosTask finishes, hiding the task's progress bar and showing
 * its grid again through the task's weak references.
 */
package app.saved.media;

import android.view.View;

public class ShowVideosRunnable implements Runnable{
    public final VideosFragment.LoadVideosTask task;

    public ShowVideosRunnable(VideosFragment.LoadVideosTask task) {
        this.task=task;
    }

    @Override
    public void run() {
        task.progressBar.get().setVisibility(View.GONE);
        task.gridView.get().setVisibility(View.VISIBLE);
    }
}
