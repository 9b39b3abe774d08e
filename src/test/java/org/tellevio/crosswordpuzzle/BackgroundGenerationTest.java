/*
 * Saves a 3x3 level-2 puzzle as the current one, opens the puzzle screen, and waits, within one
 * shared 120 s budget, until the screen's worker has written pre-generated puzzles named width x
 * height x level. After the screen is paused and stopped and its worker joined, the 11x11 level-3
 * file must be absent.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The puzzle screen fills the private folder with NxNxL.kwp puzzles until it stops. */
public class BackgroundGenerationTest extends AppTestBase {

    @Test
    public void puzzlesArePreGeneratedUntilTheScreenStops() throws Exception {
        CrosswordPuzzle current = new CrosswordPuzzleFactory(app).Create(3, 3, 2, false);
        PuzzleWriter.Save(app, PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER, savedName(), current, FileUtils.PUZZLE_DATA_TYPE.KWP);
        ActivityController<ActivityPuzzle> screen = open(ActivityPuzzle.class);

        // The files are waited for in this order, but since they share one deadline, their order
        // does not make the test fail.
        String[] expected = { "3x3x2.kwp", "3x3x1.kwp", "3x3x3.kwp", "5x5x1.kwp" };
        long end = System.currentTimeMillis() + 120000;
        for (String name : expected) {
            waitForFile(name, end);
        }
        CrosswordPuzzle level3 = load("3x3x3.kwp");
        assertEquals(3, level3.GetWidth());
        assertEquals(3, level3.GetDifficultyLevel());

        // Pausing and stopping the screen should end generation, and joinGenerators fails if the
        // worker still runs after 60 s.
        screen.pause().stop();
        joinGenerators(60000);
        assertFalse(FileUtils.FileExists(app, "11x11x3.kwp"));
    }
}
