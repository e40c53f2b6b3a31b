/*
 * Starts StandIn, finds the launcher activity the package declares, and runs it through
 * Robolectric until the main looper is idle. It then draws the window's decor view into a bitmap
 * and saves it as a PNG. The manifest must have a launcher entry, and the decor view must be laid
 * out with non-zero width and height.
 */
package com.image.tatecoles.pistachioview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in backend, then Robolectric launches the
 * manifest's launcher activity and writes a PNG of the screen it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The native graphics mode set on the class is what makes the drawing below produce real
     * pixels.
     */
    @Test
    public void start() throws Exception {
        StandIn.ensureRunning();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the tasks posted during setup, so the screenshot shows the screen after
        // them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(launcher.getSimpleName() + " shown; screenshot: " + out.getAbsolutePath());
    }
}
