/*
 * Loads the example .kwp file and variants of its text to test the round trip through
 * GetPuzzleAsString, the checks on the [FILE] block and on section order, and the grid measures
 * the generator relies on. withGrid rebuilds a file around another grid and puts the checksum for
 * that grid in place of '#'. across builds small puzzles from Across Lite text, sizing them from
 * the grid rows.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** The .kwp format (load and save) and the grid checks that the generator rests on. */
public class CrosswordPuzzleTest {

    /**
     * ISO-8859-1 maps each byte to one char, so cutting and joining the text keeps the file's
     * bytes as they are.
     */
    private static String example() throws Exception {
        return new String(Files.readAllBytes(AppTestBase.sample("kwp").toPath()), "ISO-8859-1");
    }

    /** The example with another grid section and file block, and a checksum that fits the grid. */
    private static String withGrid(String grid, String fileBlock) throws Exception {
        String content = example();
        // Takes everything from [QUESTIONS] up to [FILE], which in the example includes the
        // [ANSWERS] section as well.
        String questions = content.substring(content.indexOf("[QUESTIONS]"), content.indexOf("[FILE]"));
        // The grid text must end in its own line break, since the questions section is appended
        // directly after it.
        return "[GRID]\r\n" + grid + questions
                + "[FILE]\r\n" + fileBlock.replace("#", Long.toString(Utils.GetChecksum(grid)));
    }

    private static boolean loads(String content) {
        return new CrosswordPuzzle().LoadFromString(content);
    }

    private static CrosswordPuzzle across(String grid, String acrossClues, String downClues) {
        PuzzleReader reader = new PuzzleReader();
        // The index of the first line break is the width of the first row, and the number of lines
        // is the height. For "EIK\nE.A\nN.T\n" this gives "3x3".
        String size = grid.indexOf('\n') + "x" + (grid.split("\n").length);
        assertTrue(reader.Load("<ACROSS PUZZLE>\n<TITLE>\nT\n<AUTHOR>\nA\n<COPYRIGHT>\nC\n<SIZE>\n" + size + "\n<GRID>\n" + grid
                + "<ACROSS>\n" + acrossClues + "<DOWN>\n" + downClues, FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT));
        return reader.GetPuzzle();
    }

    @Test
    public void aSavedPuzzleLoadsBackTheSame() throws Exception {
        CrosswordPuzzle puzzle = new CrosswordPuzzle();
        assertTrue(puzzle.LoadFromString(example()));
        // A letter entered by the player, which must survive the save and load as well.
        puzzle.GetCell(0, 0).SetUserChar('K');
        String saved = puzzle.GetPuzzleAsString();

        CrosswordPuzzle again = new CrosswordPuzzle();
        assertTrue(again.LoadFromString(saved));
        // Saving what was loaded must give the same text again.
        assertEquals(saved, again.GetPuzzleAsString());
        assertEquals('K', again.GetCell(0, 0).GetUserChar());
        assertEquals("Land", again.GetQuestionById(again.GetAnswerById(again.GetCell(0, 0).GetAnswerIdHorizontal()).GetQuestionId()).GetText());
    }

    @Test
    public void theFileBlockIsChecked() throws Exception {
        String content = example();
        // Starts at index 8, just after "[GRID]\r\n", so the grid text is what lies between that
        // header and [QUESTIONS].
        String grid = content.substring(8, content.indexOf("[QUESTIONS]"));
        assertTrue(loads(withGrid(grid, "Format = 1.1\r\nCRC32 = #\r\nTitle = T\r\nAuthor = A\r\nCopyright = C")));
        assertTrue(loads(withGrid(grid, "Format = 1.0\r\nCRC32 = #")));
        assertFalse(loads(withGrid(grid, "Format = 1.0\r\nCRC32 = #\r\nTitle = T\r\nAuthor = A\r\nCopyright = C")));
        assertFalse(loads(withGrid(grid, "Format = 1.1\r\nCRC32 = #")));
        assertFalse(loads(withGrid(grid, "Format = 1.2\r\nCRC32 = #")));
        assertFalse(loads(withGrid(grid, "Format = 1.1\r\nCRC32 = #\r\nTitle = T = U\r\nAuthor = A\r\nCopyright = C")));
        // A changed grid no longer matches its checksum.
        String changed = withGrid(grid, "Format = 1.0\r\nCRC32 = #").replace(";K;.;", ";Q;.;");
        // The checksum is worked out from the grid before the letter is swapped, so the file is
        // otherwise valid.
        assertFalse(loads(changed));
        // Smaller than 3x3.
        assertFalse(loads(withGrid(grid.replaceFirst("5;5;1", "2;2;1"), "Format = 1.0\r\nCRC32 = #")));
    }

    @Test
    public void theSectionsMustAllBeThereInOrder() throws Exception {
        String content = example();
        // A renamed section header counts as missing.
        assertFalse(loads(content.replace("[ANSWERS]", "[ANTWOORDEN]")));
        assertFalse(loads(content.replace("[QUESTIONS]", "[VRAGEN]")));
        String file = content.substring(content.indexOf("[FILE]"));
        // Moves the [FILE] block to the front and keeps the rest in order.
        assertFalse(loads(file + content.substring(0, content.indexOf("[FILE]"))));
        int questions = content.indexOf("[QUESTIONS]");
        int answers = content.indexOf("[ANSWERS]");
        // Swaps the questions and answers sections, keeping grid first and [FILE] last.
        assertFalse(loads(content.substring(0, questions) + content.substring(answers, content.indexOf("[FILE]"))
                + content.substring(questions, answers) + file));
    }

    @Test
    public void junctionsIslandsAndPenalty() {
        // The example grid, with every clue across and down, scores no penalty.
        CrosswordPuzzle example = across("KENIA\nE.A.A\nTIMOR\nE.E.D\nLINDE\n", "Land\nEiland\nBoom\n", "Keukengerei\nProvincie\nPlaneet\n");
        assertTrue(example.HasAnswersEnoughJunctions());
        assertTrue(example.HasNoIslands());
        assertEquals(0, example.GetPenalty());

        // Only KENIA, TIMOR and KETEL remain, so answers meet too seldom, yet the letters still
        // form one connected group.
        CrosswordPuzzle sparse = across("KENIA\nE....\nTIMOR\nE....\nL....\n", "Land\nEiland\n", "Keukengerei\n");
        assertFalse(sparse.HasAnswersEnoughJunctions());
        assertTrue(sparse.HasNoIslands());
        // Unused runs 9, near-empty lines 20, too few junctions 6, too few answers 1, coverage 1.
        assertEquals(37, sparse.GetPenalty());

        // KAT with its down word, and EIK with its down word, are two groups that do not touch, so
        // the grid has islands.
        assertFalse(across("KAT..\nA....\nM...O\n....O\n..EIK\n", "Huisdier\nBoom\n", "Haarborstel\nEveneens\n").HasNoIslands());

        // A three-letter answer with one junction is enough in a 3x3 grid only.
        assertTrue(across("EIK\nE.A\nN.T\n", "Boom\n", "Getal\nDier\n").HasAnswersEnoughJunctions());
        // The same three answers in a 5x5 grid are no longer enough, so the rule depends on the
        // grid size.
        assertFalse(across("EIK..\nE.A..\nN.T..\n.....\n.....\n", "Boom\n", "Getal\nDier\n").HasAnswersEnoughJunctions());
    }
}
