/*
 * Serializes a CrosswordPuzzle into one of several text formats and writes it to storage. Save
 * picks a builder by PUZZLE_DATA_TYPE, gets the whole file back as one string along with the
 * character encoding it needs, and hands both to FileUtils, choosing the overload by storage
 * location. The XPF, Across Lite text and ipuz builders read the grid cell by cell and look up
 * answers and questions by id; XPF and ipuz first compute clue numbers in row-major order. Every
 * builder returns an empty string on failure, and Save treats empty contents as nothing to write.
 */
package org.tellevio.crosswordpuzzle;

import android.content.Context;

public class PuzzleWriter {

    /**
     * Selects which FileUtils.SaveStringToFile overload Save uses: the one taking a Context for
     * PRIVATE_FOLDER, the filename-only one for any other value.
     */
    public enum STORAGE_LOCATION {
        PRIVATE_FOLDER,
        DOWNLOAD_FOLDER
    }

    /**
     * Returns true only when contents were built and FileUtils reported success; an empty filename
     * or a null puzzle returns false before anything is built. Any exception while building or
     * writing is caught and leaves the result false.
     */
    public static boolean Save(Context context, STORAGE_LOCATION storageLocation, String filename, CrosswordPuzzle puzzle, FileUtils.PUZZLE_DATA_TYPE puzzleDataType) {
        if ((filename.isEmpty()) || (puzzle == null)) {
            return false;
        }

        String contents = "";
        boolean rc = false;

        try {
            // Every format is written as ISO-8859-1 except XPF, whose XML header declares utf-8 so
            // the bytes must match it, and ipuz, which is JSON and so UTF-8.
            String encoding = "ISO-8859-1";

            // Each branch fills contents; a type with no branch leaves it empty, so the write
            // below is skipped and false is returned.
            if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.KWP) {
                contents = puzzle.GetPuzzleAsString();
            }
            else if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT) {
                contents = GetPuzzleAsAcrossLiteTxt(puzzle);
            }
            else if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.XPF) {
                contents = GetPuzzleAsXpf(puzzle);
                encoding = "UTF-8";
            }
            else if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.IPUZ) {
                contents = GetPuzzleAsIpuz(puzzle);
                encoding = "UTF-8";
            }
            else if (puzzleDataType == FileUtils.PUZZLE_DATA_TYPE.PDF) {
                // PDF output keeps the ISO-8859-1 default set above.
                PdfDocument pdfDoc = new PdfDocument();
                // If Initialize fails, contents stays empty and no file is written.
                if (pdfDoc.Initialize(puzzle) == true) {
                    contents = pdfDoc.WriteObject();
                }
            }

            // Empty output from any builder counts as failure instead of being written as an empty
            // file.
            if (contents.isEmpty() == false) {
                if (storageLocation == STORAGE_LOCATION.PRIVATE_FOLDER) {
                    rc = FileUtils.SaveStringToFile(context, filename, contents, encoding);
                }
                else {
                    rc = FileUtils.SaveStringToFile(filename, contents, encoding);
                }
            }
        }
        catch (Exception e) {
        }

        return rc;
    }

    /**
     * Builds an XPF XML document from header fields with defaults, the size, one grid row per
     * puzzle row, then the Across and Down clues. Any exception, such as a missing answer or
     * question for an id, yields an empty string.
     */
    private static String GetPuzzleAsXpf(CrosswordPuzzle puzzle) {
        if (puzzle == null) {
            return "";
        }

        String contents = "";

        try {
            // Get puzzle details.
            String title = puzzle.GetTitle();
            if (title.isEmpty() == true) {
                title = "Kruiswoordpuzzel Topper";
            }
            title = EscapeXml(title);
            String author = puzzle.GetAuthor();
            if (author.isEmpty() == true) {
                author = "www.puzzels.example";
            }
            author = EscapeXml(author);
            String copyright = puzzle.GetCopyright();
            if (copyright.isEmpty() == true) {
                copyright = "Copyright \u00a9 " + Utils.GetCurrentYear() + " Jan Voorbeeld";
            }
            copyright = EscapeXml(copyright);

            // Construct custom numbering.
            int width = puzzle.GetWidth();
            int height = puzzle.GetHeight();
            int number = 0;
            // Holds, per cell in row-major order, its clue number or 0.
            int[] numbering = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    numbering[y * width + x] = 0;

                    Cell cell = puzzle.GetCell(x, y);
                    // Unused cells keep 0 and are never numbered.
                    if (cell.GetType() == Cell.CELL_TYPE.NOT_USED) {
                        continue;
                    }

                    // A cell gets the next number when it is the start position of its across
                    // answer, its down answer, or both, so a cell starting both directions is
                    // numbered once. Example on a 3x3 grid: across and down answers both starting
                    // at (0,0) give it 1, a down answer starting at (2,0) gives 2, an across
                    // answer starting at (0,2) gives 3; every other cell stays 0.
                    boolean increaseNumber = false;
                    int idHorizontal = cell.GetAnswerIdHorizontal();
                    int idVertical = cell.GetAnswerIdVertical();

                    if (idHorizontal >= 0) {
                        Answer answerHorizontal = puzzle.GetAnswerById(idHorizontal);
                        if ((answerHorizontal.GetPosition().x == x) && (answerHorizontal.GetPosition().y == y)) {
                            increaseNumber = true;
                        }
                    }
                    if (idVertical >= 0) {
                        Answer answerVertical = puzzle.GetAnswerById(idVertical);
                        if ((answerVertical.GetPosition().x == x) && (answerVertical.GetPosition().y == y)) {
                            increaseNumber = true;
                        }
                    }

                    if (increaseNumber == true) {
                        number++;
                        numbering[y * width + x] = number;
                    }
                }
            }

            // Write XML XPF.
            contents += "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
            contents += "<!-- Universal Crossword Puzzle Format XPF Version 1.0 -->\n";
            contents += "<!-- http://www.xwordinfo.com/XPF/ -->\n";
            contents += "<Puzzles Version=\"1.0\">\n";
            contents += "\t<Puzzle>\n";
            contents += "\t\t<Title>" + title + "</Title>\n";
            contents += "\t\t<Author>" + author + "</Author>\n";
            contents += "\t\t<Copyright>" + copyright + "</Copyright>\n";

            // Write size.
            contents += "\t\t<Size>\n";
            contents += "\t\t\t<Rows>" + height + "</Rows>\n";
            contents += "\t\t\t<Cols>" + width + "</Cols>\n";
            contents += "\t\t</Size>\n";

            // Write grid.
            contents += "\t\t<Grid>\n";
            for (int y = 0; y < height; y++) {
                contents += "\t\t\t<Row>";
                for (int x = 0; x < width; x++) {
                    // Unused cells are written as '.', other cells as their puzzle character.
                    if (puzzle.GetCell(x, y).GetType() == Cell.CELL_TYPE.NOT_USED) {
                        contents += ".";
                    } else {
                        contents += puzzle.GetCell(x, y).GetPuzzleChar();
                    }
                }
                contents += "</Row>\n";
            }
            contents += "\t\t</Grid>\n";

            // Write clues.
            int id = -1;
            contents += "\t\t<Clues>\n";
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if ((puzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0) && (id != puzzle.GetCell(x, y).GetAnswerIdHorizontal())) {
                        // Get item.
                        id = puzzle.GetCell(x, y).GetAnswerIdHorizontal();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        String s = EscapeXml(question.GetText());
                        // Row and Col are 1-based: a clue first reached at x=2, y=0 is written as
                        // Row="1" Col="3"; Num takes the number computed for that cell.
                        contents += "\t\t\t<Clue Dir=\"Across\" Row=\"" + (y + 1) + "\" Col=\"" + (x + 1) + "\" Num=\"" + numbering[y * width + x] + "\">";
                        contents += s + "</Clue>\n";
                    }
                }
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A down clue starts where a cell's vertical id differs from the cell above
                    // it, or in the top row wherever any vertical id is set. Example: in one
                    // column, y=2 has -1 and y=3 to 5 have id 7, so y=3 emits the clue and y=4 and
                    // y=5 are skipped. Down clues are also ordered row-major by start cell, not
                    // column by column.
                    if (((y == 0) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))
                            || ((y > 0) && (puzzle.GetCell(x, y - 1).GetAnswerIdVertical() != puzzle.GetCell(x, y).GetAnswerIdVertical()) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))) {
                        // Get item.
                        id = puzzle.GetCell(x, y).GetAnswerIdVertical();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        String s = EscapeXml(question.GetText());
                        contents += "\t\t\t<Clue Dir=\"Down\" Row=\"" + (y + 1) + "\" Col=\"" + (x + 1) + "\" Num=\"" + numbering[y * width + x] + "\">";
                        contents += s + "</Clue>\n";
                    }
                }
            }
            contents += "\t\t</Clues>\n";

            contents += "\t</Puzzle>\n";
            contents += "</Puzzles>";
        } catch (Exception e) {
            // Any failure discards the partly built text, so Save never writes half a document.
            contents = "";
        }

        return contents;
    }

    /**
     * Escapes the ampersand and the angle brackets, so the text stays valid XML.
     */
    private static String EscapeXml(String text) {
        // The ampersand is replaced first so the '&' inside the entities added afterwards is not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String GetPuzzleAsAcrossLiteTxt(CrosswordPuzzle puzzle) {
        if (puzzle == null) {
            return "";
        }

        String contents = "";

        try {
            // Get puzzle details.
            String title = puzzle.GetTitle();
            if (title.isEmpty() == true) {
                title = "Kruiswoordpuzzel Topper";
            }
            String author = puzzle.GetAuthor();
            if (author.isEmpty() == true) {
                author = "www.puzzels.example";
            }
            String copyright = puzzle.GetCopyright();
            if (copyright.isEmpty() == true) {
                copyright = "Copyright \u00a9 " + Utils.GetCurrentYear() + " Jan Voorbeeld";
            }

            // Write Across Lite Text object.
            int width = puzzle.GetWidth();
            int height = puzzle.GetHeight();

            contents += "<ACROSS PUZZLE>\n";
            contents += "<TITLE>\n";
            contents += "\t" + title + "\n";
            contents += "<AUTHOR>\n";
            contents += "\t" + author + "\n";
            contents += "<COPYRIGHT>\n";
            contents += "\t" + copyright + "\n";
            contents += "<SIZE>\n";
            // Size is width first, then height, e.g. "15x13" for 15 columns and 13 rows.
            contents += "\t" + width + "x" + height + "\n";
            contents += "<GRID>\n";

            for (int y = 0; y < height; y++) {
                contents += "\t";
                for (int x = 0; x < width; x++) {
                    if (puzzle.GetCell(x, y).GetType() == Cell.CELL_TYPE.NOT_USED) {
                        contents += ".";
                    } else {
                        contents += puzzle.GetCell(x, y).GetPuzzleChar();
                    }
                }
                contents += "\n";
            }

            int id = -1;
            contents += "<ACROSS>\n";
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Same first-cell detection as the XPF writer, so this list matches its Across
                    // order.
                    if ((puzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0) && (id != puzzle.GetCell(x, y).GetAnswerIdHorizontal())) {
                        id = puzzle.GetCell(x, y).GetAnswerIdHorizontal();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        contents += "\t" + question.GetText() + "\n";
                    }
                }
            }

            contents += "<DOWN>\n";
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Same start-of-down-answer test as the XPF writer.
                    if (((y == 0) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))
                            || ((y > 0) && (puzzle.GetCell(x, y - 1).GetAnswerIdVertical() != puzzle.GetCell(x, y).GetAnswerIdVertical()) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))) {
                        id = puzzle.GetCell(x, y).GetAnswerIdVertical();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        contents += "\t" + question.GetText() + "\n";
                    }
                }
            }

            contents += "<NOTEPAD>\n";
            contents += "Dit is een kruiswoordpuzzel in het Across Lite tekst formaat van Literate Software LLC\n";
            contents += "Zie: http://www.litsoft.com/\n";
            contents += "Dit bestand is gegenereerd door \"Kruiswoordpuzzel Topper\" op Android\n";
            contents += "Zie: https://play.google.com/store/apps/details?id=org.tellevio.crosswordpuzzle";
        } catch (Exception e) {
            contents = "";
        }

        return contents;
    }

    /**
     * Builds an ipuz document as JSON wrapped in ipuz( ... ), with dimensions, a numbered puzzle
     * grid, a solution grid and Across and Down clue lists paired with their numbers. Text fields
     * go through Utils.PlaceEscapeChars before being placed inside JSON string quotes.
     */
    private static String GetPuzzleAsIpuz(CrosswordPuzzle puzzle) {
        if (puzzle == null) {
            return "";
        }

        String contents = "";

        try {
            // Construct custom numbering.
            int width = puzzle.GetWidth();
            int height = puzzle.GetHeight();
            int number = 0;
            int[] numbering = new int[width * height];

            // Same row-major numbering as the XPF writer; here the numbers also fill the puzzle
            // grid.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    numbering[y * width + x] = 0;

                    Cell cell = puzzle.GetCell(x, y);
                    if (cell.GetType() == Cell.CELL_TYPE.NOT_USED) {
                        continue;
                    }

                    boolean increaseNumber = false;
                    int idHorizontal = cell.GetAnswerIdHorizontal();
                    int idVertical = cell.GetAnswerIdVertical();

                    if (idHorizontal >= 0) {
                        Answer answerHorizontal = puzzle.GetAnswerById(idHorizontal);
                        if ((answerHorizontal.GetPosition().x == x) && (answerHorizontal.GetPosition().y == y)) {
                            increaseNumber = true;
                        }
                    }
                    if (idVertical >= 0) {
                        Answer answerVertical = puzzle.GetAnswerById(idVertical);
                        if ((answerVertical.GetPosition().x == x) && (answerVertical.GetPosition().y == y)) {
                            increaseNumber = true;
                        }
                    }

                    if (increaseNumber == true) {
                        number++;
                        numbering[y * width + x] = number;
                    }
                }
            }

            // Get puzzle details.
            String title = puzzle.GetTitle();
            if (title.isEmpty() == true) {
                title = "Kruiswoordpuzzel Topper";
            }
            title = Utils.PlaceEscapeChars(title);
            String author = puzzle.GetAuthor();
            if (author.isEmpty() == true) {
                author = "www.puzzels.example";
            }
            author = Utils.PlaceEscapeChars(author);
            String copyright = puzzle.GetCopyright();
            if (copyright.isEmpty() == true) {
                copyright = "Copyright \u00a9 " + Utils.GetCurrentYear() + " Jan Voorbeeld";
            }
            copyright = Utils.PlaceEscapeChars(copyright);

            // Write ipuz object.
            contents += "ipuz({\n";
            contents += "    \"version\": \"http://ipuz.org/v1\",\n";
            contents += "    \"title\": \"" + title + "\",\n";
            contents += "    \"author\": \"" + author + "\",\n";
            contents += "    \"copyright\": \"" + copyright + "\",\n";
            contents += "    \"kind\": [ \"http://ipuz.org/crossword#1\" ],\n";
            contents += "    \"dimensions\": { \"width\": " + width + ", \"height\": " + height + " },\n";

            // Write puzzle.
            contents += "    \"puzzle\": [ ";
            // Continuation rows are indented to sit under the first '[', and each row but the last
            // ends with a comma so the nested array stays valid JSON.
            for (int y = 0; y < height; y++) {
                if (y > 0) {
                    contents += "                ";
                }
                contents += "[ ";
                for (int x = 0; x < width; x++) {
                    if (x > 0) {
                        contents += ", ";
                    }
                    Cell cell = puzzle.GetCell(x, y);
                    if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                        // Open cells carry their clue number, or 0 when no answer starts there;
                        // unused cells become the block string "#".
                        contents += numbering[y * width + x];
                    } else {
                        contents += "\"#\"";
                    }
                }
                if (y < height - 1) {
                    contents += " ],\n";
                } else {
                    contents += " ]";
                }
            }
            contents += " ],\n";

            // Write solution.
            contents += "    \"solution\": [ ";
            for (int y = 0; y < height; y++) {
                if (y > 0) {
                    contents += "                  ";
                }
                contents += "[ ";
                for (int x = 0; x < width; x++) {
                    if (x > 0) {
                        contents += ", ";
                    }
                    Cell cell = puzzle.GetCell(x, y);
                    // Solution cells are the puzzle character quoted as a string, with the same
                    // "#" for unused cells.
                    if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                        contents += "\"";
                        contents += cell.GetPuzzleChar();
                        contents += "\"";
                    } else {
                        contents += "\"#\"";
                    }
                }
                if (y < height - 1) {
                    contents += " ],\n";
                } else {
                    contents += " ]";
                }
            }
            contents += " ],\n";

            // Write clues.
            int id = -1;
            // first suppresses the separator before the first clue of each list; it is reset
            // before the Down list.
            boolean first = true;
            contents += "    \"clues\": { \"Across\": [ ";
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if ((puzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0) && (id != puzzle.GetCell(x, y).GetAnswerIdHorizontal())) {
                        id = puzzle.GetCell(x, y).GetAnswerIdHorizontal();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        String s = question.GetText();
                        s = Utils.PlaceEscapeChars(s);
                        if (first == false) {
                            contents += ",\n";
                            contents += "                           ";
                        }
                        // Each clue is a [number, text] pair, e.g. [ 3, "..." ] for a clue whose
                        // first cell was numbered 3.
                        contents += "[ " + numbering[y * width + x] + ", \"" + s + "\" ]";
                        first = false;
                    }
                }
            }
            contents += " ],\n";
            first = true;
            contents += "               \"Down\": [ ";
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (((y == 0) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))
                            || ((y > 0) && (puzzle.GetCell(x, y - 1).GetAnswerIdVertical() != puzzle.GetCell(x, y).GetAnswerIdVertical()) && (puzzle.GetCell(x, y).GetAnswerIdVertical() >= 0))) {
                        id = puzzle.GetCell(x, y).GetAnswerIdVertical();
                        Answer answer = puzzle.GetAnswerById(id);
                        Question question = puzzle.GetQuestionById(answer.GetQuestionId());
                        String s = question.GetText();
                        s = Utils.PlaceEscapeChars(s);
                        if (first == false) {
                            contents += ",\n";
                            contents += "                         ";
                        }
                        contents += "[ " + numbering[y * width + x] + ", \"" + s + "\" ]";
                        first = false;
                    }
                }
            }
            // Closes the Down array and the clues object; the final "})" closes the JSON object
            // and the ipuz( wrapper.
            contents += " ] }\n";

            contents += "})";
        } catch (Exception e) {
            contents = "";
        }

        return contents;
    }
}
