/*
 * Feeds each supported format, whether Across Lite text, XPF, IPUZ or the binary Across Lite file,
 * its sample and edited copies of it, and checks that each broken copy fails with the expected
 * error text. Text formats are loaded from strings or streams, IPUZ from temporary files whose
 * names pick the reader, and binary files from byte arrays with single bytes changed. It also
 * checks how FileUtils maps file names to formats.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each reader's limits and error texts, and how a file name picks the reader. */
public class PuzzleReaderTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so files made by fileError
     * need names that are unique only within one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read as ISO-8859-1 so that replace() works on the file's bytes one char at a time.
     */
    private static String text(String extension) throws Exception {
        return new String(Files.readAllBytes(AppTestBase.sample(extension).toPath()), "ISO-8859-1");
    }

    /**
     * Asserts that loading fails and returns the reader's error text for comparison.
     */
    private static String acrossError(String content) {
        PuzzleReader reader = new PuzzleReader();
        assertFalse(reader.Load(content, FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT));
        return reader.GetError();
    }

    private static String xpfError(String content) throws Exception {
        PuzzleReader reader = new PuzzleReader();
        // XPF is read from a stream, and the content is encoded as UTF-8 before it is passed in.
        assertFalse(reader.Load(new ByteArrayInputStream(content.getBytes("UTF-8")), FileUtils.PUZZLE_DATA_TYPE.XPF));
        return reader.GetError();
    }

    private String fileError(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        PuzzleReader reader = new PuzzleReader();
        // No context is given, and the reader picks the format from the path's extension, so the
        // names passed to fileError matter.
        assertFalse(reader.Load(null, file.getPath()));
        return reader.GetError();
    }

    private static PuzzleReader puz(byte[] content) {
        PuzzleReader reader = new PuzzleReader();
        // The result of Load is ignored, so callers read GetError() or GetPuzzle() to see what
        // happened.
        reader.Load(content, FileUtils.PUZZLE_DATA_TYPE.ACROSS_PUZ);
        return reader;
    }

    @Test
    public void acrossText() throws Exception {
        String good = text("across");
        assertEquals("Het bestand is geen Across Lite tekst formaat", acrossError(good.replace("<ACROSS PUZZLE>", "<PUZZLE>")));
        // Swaps the <TITLE> and <AUTHOR> sections, which must fail because their order is checked.
        assertEquals("De sectie <AUTHOR> hoort na de sectie <TITLE> te komen",
                acrossError(good.replace("<TITLE>\n\tVoorbeeld\n<AUTHOR>\n\tJan Voorbeeld", "<AUTHOR>\n\tJan Voorbeeld\n<TITLE>\n\tVoorbeeld")));
        // 51 chars is one over the 50-char title limit.
        assertEquals("De titel mag niet meer dan 50 tekens bevatten", acrossError(good.replace("Voorbeeld\n", "x".repeat(51) + "\n")));
        assertEquals("Het aantal kolommen mag niet kleiner dan drie zijn", acrossError(good.replace("5x5", "2x5")));
        assertEquals("Het aantal rijen mag niet groter dan 25 zijn", acrossError(good.replace("5x5", "5x26")));
        // The size must be written as width x height with no spaces, so both "5*5" and "5 x 5" are
        // refused.
        assertEquals("De syntax of de <SIZE> sectie is niet correct", acrossError(good.replace("5x5", "5*5")));
        assertEquals("De syntax of de <SIZE> sectie is niet correct", acrossError(good.replace("5x5", "5 x 5")));
        // One row one letter longer than the stated width.
        assertEquals("Het aantal kolommen in de <GRID> sectie is niet correct", acrossError(good.replace("TIMOR", "TIMORE")));
        assertEquals("Het aantal rijen in de <GRID> sectie is niet correct", acrossError(good.replace("\tLINDE\n", "")));
        assertEquals("Er is een ongeldig teken ('1') in de <GRID> sectie gebruikt", acrossError(good.replace("TIMOR", "TIM1R")));
        // Every letter is replaced by X, which this reader refuses as a grid without a solution.
        assertEquals("Puzzel bestanden zonder oplossing worden niet ondersteund",
                acrossError(good.replace("KENIA", "XXXXX").replace("TIMOR", "XXXXX").replace("LINDE", "XXXXX")
                        .replace("E.A.A", "X.X.X").replace("E.E.D", "X.X.X")));
        // Removing one across clue gives fewer clues than the grid has across answers.
        assertEquals("Te weinig omschrijvingen gevonden in de <ACROSS> sectie", acrossError(good.replace("\tBoom\n", "")));
        assertEquals("Geen omschrijvingen gevonden in de <DOWN> sectie", acrossError(good.replace("\tKeukengerei\n\tProvincie\n\tPlaneet\n", "")));
        // 101 chars is one over the 100-char clue limit.
        assertEquals("Een omschrijving mag niet meer dan 100 tekens bevatten", acrossError(good.replace("Boom", "b".repeat(101))));

        // A lower-case y counts as Y, and the notepad ends the down clues.
        PuzzleReader reader = new PuzzleReader();
        // The lowercase y is read as 'Y', and clue reading stops at <NOTEPAD>, so the notes are
        // not taken as extra down clues.
        assertTrue(reader.Load(good.replace("KENIA", "KENyA") + "<NOTEPAD>\nnotities\n", FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT));
        // The 'y' was the fourth letter of the first row, which is cell (3, 0).
        assertEquals('Y', reader.GetPuzzle().GetCell(3, 0).GetPuzzleChar());
    }

    @Test
    public void xpf() throws Exception {
        String good = text("xpf");
        PuzzleReader reader = new PuzzleReader();
        assertTrue(reader.Load(new ByteArrayInputStream(good.getBytes("UTF-8")), FileUtils.PUZZLE_DATA_TYPE.XPF));
        assertEquals("Voorbeeld", reader.GetPuzzle().GetTitle());

        String notXpf = "Het bestand is geen XPF Universal Crossword Puzzle formaat";
        // A wrong root element and a root with no puzzle inside both count as not XPF.
        assertEquals(notXpf, xpfError("<Kruiswoord/>"));
        assertEquals(notXpf, xpfError("<Puzzles></Puzzles>"));
        // 26 chars is one over the 25-char author limit.
        assertEquals("De auteur mag niet meer dan 25 tekens bevatten", xpfError(good.replace("Jan Voorbeeld", "a".repeat(26))));
        assertEquals("Het aantal kolommen mag niet groter dan 25 zijn", xpfError(good.replace("<Cols>5", "<Cols>26")));
        assertEquals("Het aantal kolommen in de <Grid> sectie is niet correct", xpfError(good.replace("<Row>TIMOR", "<Row>TIMO")));
        // The header claims six rows while the grid holds five.
        assertEquals("Het aantal rijen in de <Grid> sectie is niet correct", xpfError(good.replace("<Rows>5", "<Rows>6")));
        // XPF must not accept a lowercase letter, even though the Across text reader turns y into
        // Y.
        assertEquals("Er is een ongeldig teken ('k') in de <Grid> sectie gebruikt", xpfError(good.replace("KENIA", "kENIA")));
        // The clue is given a number that no cell carries, so one down answer is left without a
        // clue.
        assertEquals("Te weinig omschrijvingen gevonden in de <DOWN> sectie", xpfError(good.replace("Num=\"3\">Planeet", "Num=\"30\">Planeet")));
    }

    @Test
    public void ipuz() throws Exception {
        String good = text("ipuz");
        String notIpuz = "Het bestand is geen IPUZ bestandsformaat";
        // The version URL, the kind of puzzle and the shape of a clue entry are all checked. A
        // clue with an extra element is refused just like a wrong header.
        assertEquals(notIpuz, fileError("a.ipuz", good.replace("ipuz(", "puz(")));
        assertEquals(notIpuz, fileError("b.ipuz", good.replace("ipuz.org/v1", "ipuz.org/v2")));
        assertEquals(notIpuz, fileError("c.ipuz", good.replace("crossword#1", "sudoku#1")));
        assertEquals(notIpuz, fileError("d.ipuz", good.replace("[ 5, \"Boom\" ]", "[ 5, \"Boom\", 1 ]")));
        assertEquals("Er is een ongeldig teken ('k') in het puzzel grid gebruikt", fileError("e.ipuz", good.replace("\"K\"", "\"k\"")));
        // A height of 2 is refused with the fewer-than-three-rows text.
        assertEquals("Het aantal rijen mag niet kleiner dan drie zijn", fileError("f.ipuz", good.replace("\"height\": 5", "\"height\": 2")));

        // Escaped characters in the texts come back as they were.
        File file = folder.newFile("g.ipuz");
        // Entities are written into the file, so the reader must decode &eacute;, &lt; and &gt;.
        Files.write(file.toPath(), good.replace("\"Boom\"", "\"Caf&eacute; &lt;3&gt;\"").getBytes("ISO-8859-1"));
        PuzzleReader reader = new PuzzleReader();
        assertTrue(reader.Load(null, file.getPath()));
        CrosswordPuzzle puzzle = reader.GetPuzzle();
        // The clue's answer starts at cell (0, 4).
        assertEquals("Café <3>", puzzle.GetQuestionById(puzzle.GetCell(0, 4).GetAnswerIdHorizontal()).GetText());
    }

    @Test
    public void acrossLiteBinary() throws Exception {
        byte[] good = Files.readAllBytes(AppTestBase.sample("puz").toPath());
        // The unchanged sample loads, and its first down clue is read from cell (0, 0).
        PuzzleReader reader = puz(good);
        assertEquals("Keukengerei", reader.GetPuzzle().GetQuestionById(reader.GetPuzzle().GetCell(0, 0).GetAnswerIdVertical()).GetText());

        byte[] narrow = good.clone();
        // The test expects this one byte change to give the fewer-than-three-columns error.
        narrow[44] = 2;
        assertEquals("Het aantal kolommen mag niet kleiner dan drie zijn", puz(narrow).GetError());

        byte[] empty = good.clone();
        for (int i = 52; i < 52 + 25; i++) {
            // Every byte in this range other than '.' is set to ':', and the reader must then find
            // no solution.
            empty[i] = (empty[i] == '.') ? (byte) '.' : (byte) ':';
        }
        assertEquals("Puzzel bestanden zonder oplossing worden niet ondersteund", puz(empty).GetError());

        byte[] invalid = good.clone();
        // Putting '1' at the first byte of that same range must be reported as an invalid grid
        // character.
        invalid[52] = '1';
        assertEquals("Er is een ongeldig teken ('1') in het puzzel grid gebruikt", puz(invalid).GetError());

        // Cutting the last 12 bytes must make the file unreadable as Across Lite.
        byte[] fewClues = java.util.Arrays.copyOf(good, good.length - 12);
        assertEquals("Het bestand is geen Across Lite formaat", puz(fewClues).GetError());
    }

    @Test
    public void theFileNamePicksTheFormat() throws Exception {
        // Case does not matter, only the last extension counts, and a name that is only an
        // extension gives UNKNOWN.
        String[][] names = { { "a.kwp", "KWP" }, { "A.KWP", "KWP" }, { "a.across", "ACROSS_TXT" }, { "a.txt", "ACROSS_TXT" },
                { "a.puz", "ACROSS_PUZ" }, { "a.xpf", "XPF" }, { "a.xml", "XPF" }, { "a.ipuz", "IPUZ" }, { "a.pdf", "UNKNOWN" },
                { ".kwp", "UNKNOWN" }, { "a.kwp.bak", "UNKNOWN" }, { "kerst.puzzel.puz", "ACROSS_PUZ" } };
        for (String[] name : names) {
            assertEquals(name[0], name[1], FileUtils.GetPuzzleDataType(name[0]).toString());
        }
        // A .pdf name maps to UNKNOWN, so the reader refuses it before looking at the content.
        assertEquals("Het bestand is geen ondersteund puzzel formaat", fileError("a.pdf", "%PDF"));
        // An empty .kwp file is reported as unreadable rather than as a format error.
        assertEquals("Het bestand kan niet worden ingelezen", fileError("leeg.kwp", ""));
    }
}
