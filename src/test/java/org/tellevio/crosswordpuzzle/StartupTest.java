/*
 * Tests the start screen and puzzle files handed to it through a VIEW intent. Continue is enabled
 * only when a saved puzzle loads. New puzzle opens the type screen, and Exit finishes without
 * starting anything. A screen too small for the app gets a warning that closes the app. Each
 * supported file format is turned into the saved puzzle before the puzzle screen opens; broken
 * files leave the start screen open and start nothing.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen, and puzzle files handed to it by a VIEW intent. */
public class StartupTest extends AppTestBase {

    @Test
    public void continueIsEnabledOnlyWhenTheSavedPuzzleLoads() throws Exception {
        ActivityStartup first = open(ActivityStartup.class).get();
        // Opened before saveExampleAsCurrent, so no saved puzzle can load yet.
        assertFalse(first.findViewById(R.id.buttonStartupContinue).isEnabled());

        saveExampleAsCurrent();
        ActivityStartup startup = open(ActivityStartup.class).get();
        Button buttonContinue = startup.findViewById(R.id.buttonStartupContinue);
        assertTrue(buttonContinue.isEnabled());
        buttonContinue.performClick();
        nextStarted(ActivityPuzzle.class);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void newPuzzleOpensThePuzzleTypeScreenAndExitFinishes() {
        ActivityStartup startup = open(ActivityStartup.class).get();
        startup.findViewById(R.id.buttonStartupNewPuzzle).performClick();
        nextStarted(ActivityPuzzleType.class);

        ActivityStartup other = open(ActivityStartup.class).get();
        other.findViewById(R.id.buttonStartupExit).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aScreenUnder480By800GetsTheWarning() {
        ActivityStartup startup = open(ActivityStartup.class).get();
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.startup_error_too_low_resolution), message(dialog));
        // Confirming the warning finishes the start screen.
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void eachFileFormatBecomesTheSavedPuzzleAndOpens() throws Exception {
        // The grid of the kwp sample is the reference, so every format must read to the same grid.
        String expected = grid(load(sample("kwp").getPath()));
        // Sample type and file name pairs. The across sample is also tried as .txt and the xpf
        // sample as .xml, and the ipuz name holds a space.
        String[][] files = { { "kwp", "a.kwp" }, { "across", "a.across" }, { "across", "a.txt" }, { "puz", "a.puz" },
                { "xpf", "a.xpf" }, { "xpf", "a.xml" }, { "ipuz", "a b.ipuz" } };
        for (String[] file : files) {
            ActivityStartup startup = open(ActivityStartup.class, viewIntent(copy(sample(file[0]), file[1], null))).get();
            assertTrue(file[1], startup.isFinishing());
            assertEquals(file[1], expected, grid(load(savedName())));
            ActivityController<ActivityPuzzle> puzzleScreen = openStarted(ActivityPuzzle.class);
            assertFalse(file[1], puzzleScreen.get().isFinishing());
            puzzleScreen.pause().stop().destroy();
            // The saved file is deleted, so the next format is checked against its own save and
            // not a leftover.
            app.deleteFile(savedName());
        }
    }

    @Test
    public void aBrokenFileShowsTheReadersErrorText() throws Exception {
        // Every reader error is shown under this fixed heading.
        String heading = "Het puzzel bestand bevat de volgende fout:\n\n";
        // Read as ISO-8859-1, so each byte becomes one character and the text can be edited with
        // replace before it is copied.
        String across = new String(java.nio.file.Files.readAllBytes(sample("across").toPath()), "ISO-8859-1");
        String[][] files = {
                { "a.across", across.replace("<TITLE>", "<TITEL>"), "De sectie <TITLE> ontbreekt" },
                { "a.xpf", "<?xml version=\"1.0\"?><Crosswords/>", "Het bestand is geen XPF Universal Crossword Puzzle formaat" },
                { "a.ipuz", "{ }", "Het bestand is geen IPUZ bestandsformaat" } };
        for (String[] file : files) {
            ActivityStartup startup = open(ActivityStartup.class, viewIntent(copy(null, file[0], file[1]))).get();
            assertEquals(heading + file[2], message(latestDialog()));
            assertFalse(startup.isFinishing());
            // On an error, the start screen stays open and no other screen is started.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        // Other formats fail without a dialog.
        ShadowAlertDialog.reset();
        // A kwp file holding only the grid header.
        File brokenKwp = copy(null, "b.kwp", "[GRID]\r\n");
        ActivityStartup startup = open(ActivityStartup.class, viewIntent(brokenKwp)).get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(startup.isFinishing());
    }
}
