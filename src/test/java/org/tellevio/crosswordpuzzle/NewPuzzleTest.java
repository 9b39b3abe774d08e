/*
 * Drives the new-puzzle screen: the spinner and radio group must come back as last chosen, a
 * matching pre-generated file must become the saved puzzle and then be deleted, and without one
 * the factory must generate a puzzle on a worker thread, send progress and result broadcasts, and
 * open the puzzle screen. A failure broadcast must show a dialog, and a destroyed screen must
 * leave no receivers behind.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The new puzzle screen: size and difficulty, a pre-generated puzzle or a fresh one. */
public class NewPuzzleTest extends AppTestBase {

    /**
     * Sets the spinner position and radio button directly and then idles so the listeners' posted
     * work runs. The controller stays open and is recorded for teardown.
     */
    private ActivityController<ActivityNewPuzzle> choose(int sizePosition, int difficultyButton) {
        ActivityController<ActivityNewPuzzle> controller = open(ActivityNewPuzzle.class);
        ((Spinner) controller.get().findViewById(R.id.spinnerPuzzleSize)).setSelection(sizePosition);
        ((RadioGroup) controller.get().findViewById(R.id.radioButtonsPuzzleDifficulty)).check(difficultyButton);
        idle();
        return controller;
    }

    @Test
    public void sizeAndDifficultyAreRemembered() {
        ActivityController<ActivityNewPuzzle> first = open(ActivityNewPuzzle.class);
        // A first run with nothing stored shows size position 2 and difficulty 2.
        assertEquals(2, ((Spinner) first.get().findViewById(R.id.spinnerPuzzleSize)).getSelectedItemPosition());
        assertEquals(R.id.radioButtonPuzzleDifficulty2,
                ((RadioGroup) first.get().findViewById(R.id.radioButtonsPuzzleDifficulty)).getCheckedRadioButtonId());
        first.pause().stop().destroy();

        // The choice is stored once this screen is closed, and a new instance reads it back.
        choose(4, R.id.radioButtonPuzzleDifficulty3).pause().stop().destroy();

        ActivityNewPuzzle again = open(ActivityNewPuzzle.class).get();
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinnerPuzzleSize)).getSelectedItemPosition());
        assertEquals(R.id.radioButtonPuzzleDifficulty3,
                ((RadioGroup) again.findViewById(R.id.radioButtonsPuzzleDifficulty)).getCheckedRadioButtonId());
    }

    @Test
    public void aPreGeneratedPuzzleIsUsedAndThenDeleted() throws Exception {
        // With size position 1 and difficulty 1 this is the file the screen looks for, so no
        // generation is needed.
        Files.copy(sample("kwp").toPath(), Paths.get(app.getFilesDir().getPath(), "5x5x1.kwp"));
        ActivityNewPuzzle screen = choose(1, R.id.radioButtonPuzzleDifficulty1).get();
        screen.findViewById(R.id.buttonNewPuzzle).performClick();

        nextStarted(ActivityPuzzle.class);
        assertTrue(screen.isFinishing());
        // Compares solution grids only, which shows that the pre-generated file's puzzle became
        // the saved one.
        assertEquals(grid(load(sample("kwp").getPath())), grid(load(savedName())));
        assertFalse(FileUtils.FileExists(app, "5x5x1.kwp"));
    }

    @Test
    public void otherwiseTheFactoryGeneratesSavesAndOpensOne() {
        // Position 0 is the 3x3 size, and with no file there the factory generates one on a worker
        // thread, hence waitForStarted.
        ActivityNewPuzzle screen = choose(0, R.id.radioButtonPuzzleDifficulty1).get();
        screen.findViewById(R.id.buttonNewPuzzle).performClick();
        waitForStarted(ActivityPuzzle.class);

        CrosswordPuzzle puzzle = load(savedName());
        assertEquals(3, puzzle.GetWidth());
        assertEquals(1, puzzle.GetDifficultyLevel());
        assertTrue(screen.isFinishing());

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Keeps the last progress broadcast, which must report 100.
        Intent progress = broadcasts.stream().filter(i -> CrosswordPuzzleFactory.PROGRESS_BROADCAST_ID.equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals("100", progress.getStringExtra("position"));
        // The result extra is a string, "true" or "false", not a boolean.
        Intent result = broadcasts.stream().filter(i -> ActivityNewPuzzle.GENERATION_RESULT_BROADCAST_ID.equals(i.getAction()))
                .findFirst().get();
        assertEquals("true", result.getStringExtra("GenerationResult"));
    }

    @Test
    public void aFailedGenerationShowsADialog() {
        ActivityController<ActivityNewPuzzle> controller = open(ActivityNewPuzzle.class);
        // The broadcast is sent by the test itself, so the dialog is shown without any generation
        // having run.
        app.sendBroadcast(new Intent(ActivityNewPuzzle.GENERATION_RESULT_BROADCAST_ID).putExtra("GenerationResult", "false"));
        assertEquals("De generatie van de puzzel is helaas mislukt.\nProbeer het nogmaals...", message(latestDialog()));

        // A screen that is gone listens no more.
        controller.pause().stop().destroy();
        // Both receivers must be unregistered once the screen is destroyed, or a later broadcast
        // would reach a dead screen.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ActivityNewPuzzle.GENERATION_RESULT_BROADCAST_ID)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(CrosswordPuzzleFactory.PROGRESS_BROADCAST_ID)));
    }
}
