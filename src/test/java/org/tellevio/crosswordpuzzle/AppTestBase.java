/*
 * Lets Robolectric tests start the app's activities as the host would and then inspect what they
 * show. Each screen opened through open() has its controller recorded, so stopScreens() can pause,
 * stop and destroy it after the test and then wait for the puzzle screen's worker threads, which
 * it finds by scanning thread stacks. Activity starts that the app asks for are read from the
 * shadow application's queue, at once with nextStarted() or by polling with waitForStarted() when
 * a worker thread starts them. Screen takes a snapshot of the puzzle view's drawn texts and touch
 * areas, and touchCell() and type() use it to find and touch targets, then return a fresh
 * snapshot.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app's activities as Android starts them, with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /**
     * Every controller made by open(), in opening order, so that stopScreens() can tear down what
     * the test left running.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopScreens() throws Exception {
        // Controllers that a test has already destroyed, as NewPuzzleTest does, are skipped and
        // not torn down again.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The puzzle screen's generator must not outlive the test.
        joinGenerators(120000);
    }

    /** Waits for the puzzle screen's generator threads to end, each for at most millis. */
    protected static void joinGenerators(long millis) throws InterruptedException {
        // Each thread gets its own limit, so with two generator threads the wait can last up to
        // twice millis. The assertion comes after each join, so a thread that outlives its limit
        // fails the test at once.
        for (Thread thread : generatorThreads()) {
            thread.join(millis);
            assertFalse("background generation still running", thread.isAlive());
        }
    }

    /** Waits until the private file exists, up to the wall-clock deadline. */
    protected void waitForFile(String name, long deadline) {
        // The deadline is an absolute wall-clock time and not a duration, so several calls can
        // share one budget. BackgroundGenerationTest waits for four files within a single 120 s
        // deadline this way.
        while (!FileUtils.FileExists(app, name) && System.currentTimeMillis() < deadline) {
            sleep(50);
        }
        // Checked once more after the loop, so running out of time fails with the file name as the
        // message.
        assertTrue(name, FileUtils.FileExists(app, name));
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs the work
     * those steps posted to the main looper.
     */
    protected <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Recorded before idle() runs, so the screen is torn down after the test even when its
        // posted work throws.
        controllers.add(controller);
        idle();
        return controller;
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> activityClass) {
        return open(activityClass, new Intent(app, activityClass));
    }

    /** Starts the activity that the app asked the host for, as the host would. */
    protected <T extends Activity> ActivityController<T> openStarted(Class<T> activityClass) {
        // Takes the intent from the host's queue, checks it, and opens it, so extras the app put
        // in the intent reach the new activity.
        return open(activityClass, nextStarted(activityClass));
    }

    protected Intent nextStarted(Class<? extends Activity> expected) {
        // Takes the oldest start request off the shadow application's queue, so each request can
        // be read only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for an activity that a worker thread of the app starts. */
    protected Intent waitForStarted(Class<? extends Activity> expected) {
        // The app starts the activity from a worker thread, so the queue is polled for up to 60 s,
        // every 50 ms.
        long end = System.currentTimeMillis() + 60000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Runs main-looper tasks that the worker posted, since the start may happen only once
            // that work has run.
            idle();
            sleep(50);
        }
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Runs what the start posted before the caller goes on checking state.
        idle();
        return intent;
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, including delayed ones whose time has
        // come.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turned into an unchecked exception so the helper can be called from code that
            // declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    protected static List<Thread> generatorThreads() {
        List<Thread> threads = new ArrayList<>();
        // Scans the stack of every live thread and keeps those with a frame in ActivityPuzzle's
        // run(). A thread is added once for each such frame it has.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().equals(ActivityPuzzle.class.getName()) && frame.getMethodName().equals("run")) {
                    threads.add(entry.getKey());
                }
            }
        }
        return threads;
    }

    protected static File sample(String extension) {
        // Resolved against the working directory, so the tests expect to run from the module root,
        // as Maven runs them.
        return new File("src/test/resources/puzzles/voorbeeld." + extension).getAbsoluteFile();
    }

    /** A copy of an example file under another name, as a file manager would hand it over. */
    protected File copy(File source, String name, String content) throws Exception {
        // The file goes into the app's cache folder. Files.copy without REPLACE_EXISTING throws if
        // a file of that name is already there.
        File target = new File(app.getCacheDir(), name);
        if (content == null) {
            Files.copy(source.toPath(), target.toPath());
        } else {
            // ISO-8859-1 turns each char into one byte, so test texts keep their exact bytes for
            // any character up to 255.
            Files.write(target.toPath(), content.getBytes("ISO-8859-1"));
        }
        return target;
    }

    protected static Intent viewIntent(File file) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }

    protected String savedName() {
        return app.getString(R.string.saved_puzzle_name);
    }

    /** Makes the example .kwp puzzle the saved puzzle. */
    protected void saveExampleAsCurrent() throws Exception {
        // Writes under the saved-puzzle name in the private files folder, where the puzzle screen
        // reads it when it opens. The copy throws if a saved puzzle is already there.
        Files.copy(sample("kwp").toPath(), Paths.get(app.getFilesDir().getPath(), savedName()));
    }

    protected CrosswordPuzzle load(String name) {
        PuzzleReader reader = new PuzzleReader();
        // Returns null when Load fails, so a caller that uses the result at once stops with a
        // NullPointerException.
        return reader.Load(app, name) ? reader.GetPuzzle() : null;
    }

    /** The solution grid, one row per line, '#' for unused cells. */
    protected static String grid(CrosswordPuzzle puzzle) {
        StringBuilder text = new StringBuilder();
        for (int y = 0; y < puzzle.GetHeight(); y++) {
            for (int x = 0; x < puzzle.GetWidth(); x++) {
                // Reads row by row and then column by column, so a 5x5 puzzle gives five lines of
                // five chars, 30 chars in all.
                text.append(puzzle.GetCell(x, y).GetPuzzleChar());
            }
            text.append('\n');
        }
        return text.toString();
    }

    protected static AlertDialog latestDialog() {
        // Idles first so that a dialog shown by work posted to the main looper exists before the
        // shadow is asked for it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        // Idles after the click so the click handler's posted work, such as starting an activity,
        // has run before the caller checks it.
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static ViewPuzzle viewOf(Activity puzzleScreen) {
        ViewGroup content = puzzleScreen.findViewById(android.R.id.content);
        // Expects the content frame's first child to be a ViewGroup whose first child is the
        // puzzle view. With any other layout the cast throws.
        return (ViewPuzzle) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** What the puzzle view shows: every text it draws with its position, in drawing order. */
    protected static class Screen {
        /**
         * Kept in step with positions, one entry per drawText call, so that index i of both lists
         * belongs to the same call.
         */
        final List<String> texts = new ArrayList<>();
        final List<float[]> positions = new ArrayList<>();
        /**
         * A copy of the view's list made when the snapshot is taken, so touches and redraws after
         * that do not change it.
         */
        final List<TouchObject> touchObjects;
        final ViewPuzzle view;

        @SuppressWarnings("unchecked")
        Screen(ViewPuzzle view) throws Exception {
            this.view = view;
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
            // through any other overload is not recorded.
            view.draw(new Canvas(bitmap) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                    positions.add(new float[] { x, y });
                }
            });
            // The view does not expose its touch areas, so the private list is read by reflection.
            // Renaming that field breaks every snapshot.
            Field field = ViewPuzzle.class.getDeclaredField("m_touchObjectList");
            field.setAccessible(true);
            touchObjects = new ArrayList<>((List<TouchObject>) field.get(view));
        }

        /** The clue, or the hint, that is drawn first, above the grid. */
        String clue() {
            // Throws IndexOutOfBoundsException if the view drew no text at all.
            return texts.get(0);
        }

        /** The letter shown in cell (x, y), or null. */
        String letter(int x, int y) {
            for (int i = 0; i < texts.size(); i++) {
                // drawText's y is the baseline, so a point one pixel above it is tested. For a
                // text drawn at (12.6, 40.2) the point tested is (13, 39).
                TouchObject hit = hit(Math.round(positions.get(i)[0]), Math.round(positions.get(i)[1]) - 1);
                if (hit != null && hit.GetType() == TouchObject.TYPE.CELL && hit.GetCellX() == x && hit.GetCellY() == y) {
                    return texts.get(i);
                }
            }
            return null;
        }

        private TouchObject hit(int x, int y) {
            // Returns the first area in list order that contains the point, so where two areas
            // overlap, the earlier one wins.
            for (TouchObject touchObject : touchObjects) {
                if (touchObject.Contains(x, y)) {
                    return touchObject;
                }
            }
            return null;
        }

        int[] pointOf(TouchObject target) {
            // Scans every second pixel in rows from the top left and returns the first point whose
            // first matching area is the target. An area smaller than two pixels, or one hidden
            // behind an earlier area, is reported as not on screen.
            for (int y = 0; y < view.getHeight(); y += 2) {
                for (int x = 0; x < view.getWidth(); x += 2) {
                    if (hit(x, y) == target) {
                        return new int[] { x, y };
                    }
                }
            }
            throw new AssertionError("not on screen");
        }

        void touch(TouchObject target) {
            int[] point = pointOf(target);
            long now = SystemClock.uptimeMillis();
            // Both events share the same down time, and the up comes 10 ms after the down at the
            // same point, so the view sees a plain tap.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, point[0], point[1], 0));
        }
    }

    /** Touches cell (x, y) of the puzzle view; returns what the view shows next. */
    protected static Screen touchCell(ViewPuzzle view, int x, int y) throws Exception {
        Screen screen = new Screen(view);
        // This snapshot is used only to find the cell. The one returned is taken after the touch,
        // so it shows the view's response.
        for (TouchObject touchObject : screen.touchObjects) {
            if (touchObject.GetType() == TouchObject.TYPE.CELL && touchObject.GetCellX() == x && touchObject.GetCellY() == y) {
                screen.touch(touchObject);
                return new Screen(view);
            }
        }
        // Thrown when no CELL area has those coordinates, for example when they lie outside the
        // grid or the view is not yet laid out.
        throw new AssertionError("no cell " + x + "," + y);
    }

    /** Presses the on-screen keys, '<' for WIS; returns what the view shows next. */
    protected static Screen type(ViewPuzzle view, String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            // A new snapshot is taken for each key because each one holds a copy of the touch
            // areas, so a list from before the previous press could be out of date.
            Screen screen = new Screen(view);
            TouchObject found = null;
            for (TouchObject touchObject : screen.touchObjects) {
                // There is no break, so when several KEY areas carry the same char, the last one
                // in the list is touched.
                if (touchObject.GetType() == TouchObject.TYPE.KEY && touchObject.GetChar() == key) {
                    found = touchObject;
                }
            }
            screen.touch(found);
        }
        return new Screen(view);
    }
}
