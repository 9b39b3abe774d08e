package org.tellevio.crosswordpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host: ActivityStartup with
 * the launcher intent, or with a VIEW intent on a file: URI when -Dpuzzle=path is given. Each
 * activity that the shown one starts is started in turn, and the last screen is written to
 * target/screen.png. Surefire's normal run leaves this class out; run it with
 * mvn -B test -Dtest=AppStart [-Dpuzzle=path].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty or absent puzzle property starts the app from the launcher intent instead.
        String puzzle = System.getProperty("puzzle", "");
        // The path is made absolute, so the file: URI holds a full path whatever the working
        // directory is.
        Intent intent = puzzle.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(puzzle).getAbsoluteFile()));
        // An explicit component is set, so the screen is found without any intent-filter lookup.
        intent.setClass(app, ActivityStartup.class);

        ActivityController<? extends Activity> controller = null;
        // Follows the chain of started screens until one starts no other. The loop runs at least
        // once, so controller is set after it.
        while (intent != null) {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(activityClass, intent).setup();
            // Runs the work posted to the main thread, so activities started from that work are
            // recorded too.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }

        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Two frames, as the host draws again after a view invalidates itself while drawing.
        screen.draw(new Canvas(bitmap));
        screen.draw(new Canvas(bitmap));
        // This path is relative to the working directory, which for mvn is the project root.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + controller.get().getClass().getSimpleName() + " (" + png.getPath() + ")");
        // Only the last screen is torn down here; the earlier ones stay created.
        controller.pause().stop().destroy();
    }
}
