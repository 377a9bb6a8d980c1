/*
 * Accepts a file name that ends with any of the given suffixes, for the listFiles call that
 * gathers status images; the test is case-sensitive, so "a.JPG" fails "jpg".
 */
package app.saved.media;

import java.io.File;
import java.io.FilenameFilter;

public class ImageExtensionFilter implements FilenameFilter {
    public final String[] extensions;

    public ImageExtensionFilter(ImagesFragment.LoadImagesTask task, String[] extensions) {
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
