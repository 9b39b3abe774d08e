/*
 * Tests the puzzle type screen, which picks between making a new puzzle and taking one from the
 * built-in collection. The first test shows that the radio choice outlives the activity. The other
 * two follow the Next button for each choice. In both cases the type screen finishes itself after
 * starting the next screen.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The puzzle type screen: a new puzzle, or one from the collection. */
public class PuzzleTypeTest extends AppTestBase {

    @Test
    public void theChoiceIsRemembered() {
        ActivityController<ActivityPuzzleType> first = open(ActivityPuzzleType.class);
        RadioGroup group = first.get().findViewById(R.id.radioButtonsPuzzleType);
        // Type 1 (new puzzle) is checked on a first open; the choice made here is then expected
        // back on reopening.
        assertEquals(R.id.radioButtonPuzzleType1, group.getCheckedRadioButtonId());
        group.check(R.id.radioButtonPuzzleType2);
        first.pause().stop().destroy();

        ActivityPuzzleType again = open(ActivityPuzzleType.class).get();
        RadioGroup groupAgain = again.findViewById(R.id.radioButtonsPuzzleType);
        assertEquals(R.id.radioButtonPuzzleType2, groupAgain.getCheckedRadioButtonId());
    }

    @Test
    public void newGoesToTheNewPuzzleScreen() {
        ActivityPuzzleType screen = open(ActivityPuzzleType.class).get();
        screen.findViewById(R.id.buttonPuzzleTypeNext).performClick();
        nextStarted(ActivityNewPuzzle.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromTheCollectionSavesARandomCollectionPuzzleAndOpensIt() {
        PuzzleCollection collection = new PuzzleCollection(app);
        List<String> grids = new ArrayList<>();
        // The collection is read directly to gather every puzzle's grid. The chosen puzzle is
        // random, so the test checks membership rather than one fixed puzzle.
        for (int i = 0; i < collection.Count(); i++) {
            grids.add(grid(collection.GetPuzzle(i)));
        }
        assertTrue(grids.size() >= 6);

        ActivityPuzzleType screen = open(ActivityPuzzleType.class).get();
        ((RadioGroup) screen.findViewById(R.id.radioButtonsPuzzleType)).check(R.id.radioButtonPuzzleType2);
        screen.findViewById(R.id.buttonPuzzleTypeNext).performClick();
        waitForStarted(ActivityPuzzle.class);

        // The saved puzzle's grid must match one of the collection grids.
        assertTrue(grids.contains(grid(load(savedName()))));
        assertTrue(screen.isFinishing());
    }
}
