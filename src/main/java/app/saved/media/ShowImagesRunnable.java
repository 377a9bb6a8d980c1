/*
 * Runs after a delay once a LoadImagesTask finishes, hiding the task's progress bar and showing
 * its grid again through the task's weak references.
 */
package app.saved.media;

import android.view.View;

public class ShowImagesRunnable implements Runnable{
    public final ImagesFragment.LoadImagesTask task;

    public ShowImagesRunnable(ImagesFragment.LoadImagesTask task) {
        this.task=task;
    }

    @Override
    public void run() {
        task.progressBar.get().setVisibility(View.GONE);
        task.gridView.get().setVisibility(View.VISIBLE);
    }
}
