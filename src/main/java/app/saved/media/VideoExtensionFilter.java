/*
 * Accepts a file name that ends with any of the given suffixes, for the listFiles call that
 * gathers status videos; the test is case-sensitive, so "a.MP4" fails "mp4".
 */
package app.saved.media;

import java.io.File;
import java.io.FilenameFilter;

public class VideoExtensionFilter implements FilenameFilter {
    public final String[] extensions;

    public VideoExtensionFilter(VideosFragment.LoadVideosTask task, String[] extensions) {
        this.extensions=extensions;
    }

    @Override
    public boolean accept(File dir, String name) {
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
