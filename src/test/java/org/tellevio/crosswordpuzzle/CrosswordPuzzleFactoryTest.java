/*
 * Exercises the generator on the Robolectric application: sizes outside 3 to 25 give null, a small
 * puzzle uses answers no harder than the level with each clue at most once, and Stop() from
 * another thread makes a long run give null.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generator's limits, its use of the clue data, and Stop(). */
@RunWith(RobolectricTestRunner.class)
public class CrosswordPuzzleFactoryTest {

    /**
     * Each test gets its own factory, as JUnit makes a new instance of the class for every test
     * method.
     */
    private final CrosswordPuzzleFactory factory = new CrosswordPuzzleFactory(RuntimeEnvironment.getApplication());

    @Test
    public void sizesOutside3To25AreRefused() {
        // 2 and 26 are the first values outside the range on each side, checked for width and
        // height alike.
        assertNull(factory.Create(2, 5, 1, false));
        assertNull(factory.Create(26, 5, 1, false));
        assertNull(factory.Create(5, 2, 1, false));
        assertNull(factory.Create(5, 26, 1, false));
    }

    @Test
    public void aPuzzleUsesEachClueOnceAndNoHarderAnswers() {
        CrosswordPuzzle puzzle = factory.Create(5, 5, 1, false);
        assertEquals(5, puzzle.GetWidth());
        assertEquals(1, puzzle.GetDifficultyLevel());
        Set<Integer> answers = new HashSet<>();
        Set<Integer> clues = new HashSet<>();
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                for (int id : new int[] { puzzle.GetCell(x, y).GetAnswerIdHorizontal(), puzzle.GetCell(x, y).GetAnswerIdVertical() }) {
                    // An id below zero means the cell has no answer in that direction. Set.add
                    // filters out an answer met again in its other cells, so each answer is
                    // checked once.
                    if (id >= 0 && answers.add(id)) {
                        Answer answer = puzzle.GetAnswerById(id);
                        assertTrue(answer.GetDifficultyLevel() <= 1);
                        // A clue met a second time makes add return false, so no two answers may
                        // share a clue.
                        assertTrue(clues.add(answer.GetQuestionId()));
                        assertFalse(puzzle.GetQuestionById(answer.GetQuestionId()).GetText().isEmpty());
                    }
                }
            }
        }
        // Asks for at least four different answers in the 5x5 grid.
        assertTrue(answers.size() >= 4);
        assertTrue(factory.GetGenerationResult().contains("Generated puzzles = "));
    }

    @Test
    public void stopCutsAGenerationShort() throws Exception {
        // Starts as a non-null placeholder, so the final null check shows that Create itself
        // returned null and not that the worker never wrote a result.
        AtomicReference<CrosswordPuzzle> result = new AtomicReference<>(new CrosswordPuzzle());
        Thread worker = new Thread(() -> result.set(factory.Create(11, 11, 3, true)));
        worker.start();
        // The 300 ms head start lets the 11x11 level-3 run begin before Stop() is called.
        Thread.sleep(300);
        factory.Stop();
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertNull(result.get());
    }
}
