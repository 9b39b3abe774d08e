/*
 * Tests the puzzle screen on the example puzzle: touching cells to select answers, typing on the
 * on-screen keys, the long-press menu, the options menu and saving when the screen stops. Each
 * test starts from the example saved as the current puzzle and opened in a fresh ActivityPuzzle.
 * Cells are addressed as (x, y), column first. Results are read back through Screen, one
 * five-letter row at a time, and through the view's status. The setup order matters: the example
 * must be saved before the activity opens, because the activity reads the saved puzzle.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Solving on the puzzle screen, its menu, and saving. The example puzzle:
 * KENIA (Land), TIMOR (Eiland), LINDE (Boom) across; KETEL (Keukengerei), NAMEN (Provincie),
 * AARDE (Planeet) down, in columns 0, 2 and 4.
 */
public class PuzzleScreenTest extends AppTestBase {

    /**
     * Kept so the save test can drive the activity through pause, stop and destroy itself.
     */
    private ActivityController<ActivityPuzzle> controller;
    private ActivityPuzzle activity;
    private ViewPuzzle view;

    @Before
    public void openExample() throws Exception {
        saveExampleAsCurrent();
        controller = open(ActivityPuzzle.class);
        activity = controller.get();
        view = viewOf(activity);
    }

    /**
     * Runs both create and prepare on a fresh menu, so the enabled states reflect the puzzle as it
     * stands now. Items are read by position, so the six flags follow the item order in the menu
     * resource.
     */
    private boolean[] enabledMenuItems() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        boolean[] enabled = new boolean[6];
        for (int i = 0; i < 6; i++) {
            enabled[i] = menu.getItem(i).isEnabled();
        }
        return enabled;
    }

    private void menu(int itemId) {
        // Clicks through the shadow and then runs the main looper, so any dialog or redraw the
        // item posts has happened before the test asserts.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /**
     * Builds the text of row y over columns 0 to 4, with "." for an empty cell; for example,
     * "KEN.." after typing KEN from (0,0).
     */
    private static String row(Screen screen, int y) {
        StringBuilder text = new StringBuilder();
        for (int x = 0; x < 5; x++) {
            String letter = screen.letter(x, y);
            text.append(letter == null ? "." : letter);
        }
        return text.toString();
    }

    @Test
    public void aTouchSelectsAnAnswerAndShowsItsClueAndASecondTouchOnACrossingTurns() throws Exception {
        assertEquals(app.getString(R.string.puzzle_text_initial), new Screen(view).clue());
        // (1,2) lies only in TIMOR, because column 1 holds no down answer. Touching (0,2) keeps
        // TIMOR; a second touch on the same crossing turns to KETEL, and a third turns back. (2,1)
        // lies only in NAMEN, so touching it again cannot turn.
        assertEquals("Eiland", touchCell(view, 1, 2).clue());
        assertEquals("Eiland", touchCell(view, 0, 2).clue());
        assertEquals("Keukengerei", touchCell(view, 0, 2).clue());
        assertEquals("Eiland", touchCell(view, 0, 2).clue());
        assertEquals("Provincie", touchCell(view, 2, 1).clue());
        assertEquals("Provincie", touchCell(view, 2, 1).clue());
    }

    @Test
    public void theKeysTypeLettersAndWisErasesBackwards() throws Exception {
        touchCell(view, 0, 0);
        // After KEN the cursor is at (3,0). The first WIS clears that empty cell and steps to
        // (2,0). The second clears N and steps to (1,0), where ENIA then continues.
        assertEquals("KEN..", row(type(view, "KEN"), 0));
        // WIS clears the cell under the cursor, then steps back onto the cell before it.
        assertEquals("KE...", row(type(view, "<<"), 0));

        // A full answer moves on to the next open answer in the same direction.
        Screen screen = type(view, "ENIA");
        assertEquals("KENIA", row(screen, 0));
        assertEquals("Eiland", screen.clue());
        assertEquals("T....", row(type(view, "T"), 2));
    }

    @Test
    public void aFullGridShowsSolvedOrIncorrect() throws Exception {
        touchCell(view, 0, 0);
        // One typing run fills all three across answers, because each full answer moves on to the
        // next one.
        type(view, "KENIATIMORLINDE");
        // The five cells that lie only in a down answer: rows 1 and 3 of KETEL, NAMEN and AARDE.
        // (4,3) is left out, so one cell stays empty and the grid is not yet full.
        int[][] downOnly = { { 0, 1 }, { 2, 1 }, { 4, 1 }, { 0, 3 }, { 2, 3 } };
        String letters = "EAAEE";
        for (int i = 0; i < downOnly.length; i++) {
            touchCell(view, downOnly[i][0], downOnly[i][1]);
            type(view, letters.substring(i, i + 1));
        }
        assertEquals(ViewPuzzle.STATUS.PUZZLING, view.GetStatus());

        // Filling (4,3) with X completes the grid with one wrong letter (AARDE wants D), which
        // gives INCORRECT. Retyping D there gives SOLVED.
        touchCell(view, 4, 3);
        Screen screen = type(view, "X");
        assertEquals(ViewPuzzle.STATUS.INCORRECT, view.GetStatus());
        assertTrue(screen.texts.contains(app.getString(R.string.puzzle_text_incorrect)));

        touchCell(view, 4, 3);
        screen = type(view, "D");
        assertEquals(ViewPuzzle.STATUS.SOLVED, view.GetStatus());
        assertTrue(screen.texts.contains(app.getString(R.string.puzzle_text_solved)));
    }

    @Test
    public void aLongPressOnACellOffersShowLetterAndEraseLetter() throws Exception {
        touchCell(view, 1, 0);
        view.performLongClick();
        // The cell selected at (1,0) is the target. Item 0 shows its letter E; item 1 erases it
        // again.
        AlertDialog dialog = latestDialog();
        assertArrayEquals(app.getResources().getStringArray(R.array.puzzle_context_menu), shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(".E...", row(new Screen(view), 0));

        view.performLongClick();
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(".....", row(new Screen(view), 0));

        // After a touch off the grid, on a key, no menu.
        ShadowAlertDialog.reset();
        type(view, "Q");
        view.performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theMenuEnablesItsItemsAsThePuzzleStands() throws Exception {
        // show letter, show answer, show solution, erase answer, erase all, erase wrong letters
        assertArrayEquals(new boolean[] { false, false, true, false, false, false }, enabledMenuItems());
        touchCell(view, 0, 0);
        assertArrayEquals(new boolean[] { true, true, true, false, false, false }, enabledMenuItems());
        type(view, "K");
        // One typed letter enables the three erase actions as well.
        assertArrayEquals(new boolean[] { true, true, true, true, true, true }, enabledMenuItems());

        menu(R.id.action_show_solution);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ViewPuzzle.STATUS.SOLVED, view.GetStatus());
        // Once solved, showing and erasing wrong letters are off, but erasing stays on.
        assertArrayEquals(new boolean[] { false, false, false, true, true, false }, enabledMenuItems());
    }

    @Test
    public void theMenuShowsAndErasesLettersAnswersAndTheSolution() throws Exception {
        touchCell(view, 1, 0);
        menu(R.id.action_show_letter);
        assertEquals(".E...", row(new Screen(view), 0));
        menu(R.id.action_show_answer);
        assertEquals("KENIA", row(new Screen(view), 0));
        menu(R.id.action_erase_answer);
        assertEquals(".....", row(new Screen(view), 0));

        touchCell(view, 0, 2);
        type(view, "TAMOR");
        menu(R.id.action_erase_wrong_letters);
        // In TAMOR only A differs from TIMOR, so erasing wrong letters clears just (1,2).
        assertEquals("T.MOR", row(new Screen(view), 2));

        menu(R.id.action_erase_answers);
        // Erasing all answers asks first; the negative button keeps every letter.
        clickButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("T.MOR", row(new Screen(view), 2));
        menu(R.id.action_erase_answers);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(".....", row(new Screen(view), 2));

        menu(R.id.action_show_solution);
        clickButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ViewPuzzle.STATUS.PUZZLING, view.GetStatus());
        menu(R.id.action_show_solution);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Screen screen = new Screen(view);
        assertEquals("LINDE", row(screen, 4));
        // Row 1 holds only the down letters E, A and A, with black cells between them.
        assertEquals("E.A.A", row(screen, 1));
    }

    @Test
    public void thePuzzleIsSavedWhenTheScreenStopsAndContinueBringsItBack() throws Exception {
        touchCell(view, 0, 0);
        type(view, "KEN");
        // Stopping the screen saves the puzzle; loading the saved file shows the typed K in cell
        // (0,0).
        controller.pause().stop().destroy();
        assertEquals('K', load(savedName()).GetCell(0, 0).GetUserChar());

        ActivityStartup startup = open(ActivityStartup.class).get();
        // Continue on the start screen opens the saved puzzle again, with the typed letters
        // intact.
        startup.findViewById(R.id.buttonStartupContinue).performClick();
        ActivityPuzzle again = openStarted(ActivityPuzzle.class).get();
        assertEquals("KEN..", row(new Screen(viewOf(again)), 0));
    }
}
