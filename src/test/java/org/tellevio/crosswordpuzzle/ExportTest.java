/*
 * Opens the example as the saved puzzle on the puzzle screen, then uses the export menu to write
 * each format into the folder taken as Downloads. The tests check the confirmation texts, read
 * each file back, spot-check the PDF's structure, and check the VIEW intents handed to the host
 * for the PDF and the website. A folder that cannot be written to must give the failure message
 * for both kinds of export.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Export into Downloads, and the links that the puzzle screen hands to the host. */
public class ExportTest extends AppTestBase {

    private ActivityPuzzle activity;
    /**
     * The parent of a file handle from FileUtils is taken as the export target, so the test
     * follows wherever FileUtils places exports.
     */
    private File downloads;

    @Before
    public void openExample() throws Exception {
        saveExampleAsCurrent();
        downloads = FileUtils.GetFileHandle("x").getParentFile();
        // Robolectric's file system may lack the folder, so it is made before anything is exported
        // into it.
        downloads.mkdirs();
        activity = open(ActivityPuzzle.class).get();
        // The screen's worker checks the PDF export before it generates its first puzzle.
        waitForFile("5x5x1.kwp", System.currentTimeMillis() + 60000);
    }

    /**
     * Item 0 of the choice dialog is the PDF export and the others follow in the order of the
     * with-pdf array. The dialog returned is the one shown after the export.
     */
    private AlertDialog export(int item) {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        AlertDialog choice = latestDialog();
        assertArrayEquals(app.getResources().getStringArray(R.array.puzzle_menu_export_with_pdf), shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(item);
        return latestDialog();
    }

    private File exported(String extension) {
        // Asserts exactly one match, so each format may be exported only once per test, or the
        // lookup fails.
        File[] files = downloads.listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void eachFormatIsWrittenToDownloadsAndReadsBack() throws Exception {
        String expected = grid(load(sample("kwp").getPath()));
        String[] extensions = { ".across", ".ipuz", ".xpf" };
        // i + 1 skips the PDF item at index 0, which is tested after the loop.
        for (int i = 0; i < extensions.length; i++) {
            AlertDialog saved = export(i + 1);
            File file = exported(extensions[i]);
            assertEquals(app.getString(R.string.puzzle_saved) + "\n" + file.getName(), message(saved));
            CrosswordPuzzle puzzle = load(file.getPath());
            assertEquals(extensions[i], expected, grid(puzzle));
            // In the exported files the id from the cell is used as a question id directly, unlike
            // in the .kwp round trip.
            assertEquals("Land", puzzle.GetQuestionById(puzzle.GetCell(0, 0).GetAnswerIdHorizontal()).GetText());
        }

        AlertDialog openNow = export(0);
        File pdf = exported(".pdf");
        assertTrue(message(openNow).endsWith(app.getString(R.string.puzzle_saved_as_pdf_open_now)));
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF-1.7"));
        assertTrue(content.contains("/Count 2\r/MediaBox [ 0 0 596 842 ]\r/Kids [ 7 0 R 10 0 R ]"));
        assertTrue(content.contains("/Contents 8 0 R") && content.contains("/Contents 11 0 R"));
        assertTrue(content.contains("(Antwoorden) Tj") && content.contains("(Kenia ) Tj"));
        assertTrue(content.endsWith("%%EOF\r"));

        clickButton(openNow, DialogInterface.BUTTON_POSITIVE);
        // The positive button hands the PDF to the host as a VIEW intent on the file's URI, with
        // the PDF MIME type.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());

        // With no app for PDF files, the screen stays.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes the shadow refuse starts that no activity can handle, so
        // this click tests the path where no viewer is found.
        clickButton(export(0), DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theWebsiteIsHandedToTheHost() {
        shadowOf(activity).clickMenuItem(R.id.action_website);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http", view.getData().getScheme());
    }

    @Test
    public void aFailedWriteSaysSo() throws Exception {
        // The folder is replaced by a one-byte file of the same name, so writing an export into it
        // fails.
        downloads.delete();
        Files.write(downloads.toPath(), new byte[] { 1 });
        assertEquals(app.getString(R.string.puzzle_saved_failed), message(export(1)));
        assertEquals(app.getString(R.string.puzzle_saved_failed), message(export(0)));
    }
}
