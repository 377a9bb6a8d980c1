/*
 * Runs the app once in Robolectric with native graphics and saves a picture of its first screen.
 * The host's setup comes first: Picasso's provider is registered and storage write permission is
 * granted. Then any status files are copied into WhatsApp/Media/.Statuses on the emulated external
 * storage. After that the launcher activity is built through setup and the main looper is advanced
 * two seconds, and the decor view is drawn into a bitmap that is written out.
 */
package com.sollanor.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the README says: the files of the folder named by
 * -Dstatuses are laid into the statuses folder, MainActivity starts through the launcher intent,
 * and the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The host's part: it creates the manifest's providers and answers the permission request.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sollanor.statussaver.com.squareup.picasso");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        String folder = System.getProperty("statuses");
        // With no property, or a path that is not a readable directory, listFiles gives null and
        // the app starts with an empty statuses folder. Files.copy throws if a file of the same
        // name is already there.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                Files.copy(file.toPath(), new File(statuses, file.getName()).toPath());
            }
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The activity class comes from the launch intent's component, so whichever activity the
        // manifest marks as launcher is the one started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor moves the looper clock forward, so delayed posts due within two seconds, such as
        // loading thumbnails, run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup() must have measured the
        // window first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the "target" directory does not exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
