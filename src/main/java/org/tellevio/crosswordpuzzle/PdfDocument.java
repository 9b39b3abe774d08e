/*
 * Builds a two-page crossword PDF as one text string. Initialize, or CanBeExported after it checks
 * the grid size, fills an ordered list of numbered PDF objects; WriteObject then joins them with a
 * cross-reference table and a trailer. Page one draws the grid, the cell numbers and word-wrapped
 * clues, and page two lists the answers; both place text with GetTextWidth, and escaped text
 * passes through PlaceEscapeChars. The dictionaries refer to fixed object numbers, so the objects
 * must be added in exactly the order Initialize uses. When clues overflow page one,
 * GetPdfForPagePuzzle lowers m_printSize and calls itself again.
 */
package org.tellevio.crosswordpuzzle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the puzzle, the object list, the cross-reference table and the current print size between
 * Initialize and WriteObject; Initialize resets all of them, so one instance can be reused for
 * another export.
 */
public class PdfDocument {

    // A4 => 595 by 842 points
    static private final int m_pageWidth = 595;
    /**
     * Page size in points used by every layout calculation; the Pages dictionary adds one to each
     * value for its MediaBox, giving 596 by 842.
     */
    static private final int m_pageHeight = 841;

    // The crossword puzzle in PDF format
    private CrosswordPuzzle m_puzzle = null;

    // The XREF table
    private PdfXRefTable m_XRefTable = null;

    // The list of objects
    private List<PdfObject> m_objectList = null;
    /**
     * Last object number handed out; AddObject increments it before use, so the first object gets
     * number 1 and every number equals its list index plus one.
     */
    private int m_objectCounter = 0;

    // Print size
    public enum PRINT_SIZE {
        /**
         * Steps of layout shrinking in order: SMALL scales cells to 90 percent, XSMALL and XXSMALL
         * scale them to 80 percent, and XSMALL and XXSMALL also lower clue text from 10 to 9 and 8
         * points.
         */
        XXSMALL,
        XSMALL,
        SMALL,
        NORMAL
    };
    /**
     * Current shrink step. GetPdfForPagePuzzle advances it on overflow and only Initialize sets it
     * back to NORMAL, so its value carries over between calls to the page methods.
     */
    private PRINT_SIZE m_printSize = PRINT_SIZE.NORMAL;

    /**
     * The fields stay null until Initialize runs, so WriteObject needs a prior successful
     * Initialize or CanBeExported.
     */
    PdfDocument() {
    }

    // Initialize the document
    public boolean Initialize(CrosswordPuzzle puzzle) {

        // Returns true only when page one fits at some print size; then twelve objects exist,
        // otherwise only the first seven.
        boolean success = false;

        // Reset before any layout so shrinking left over from an earlier export does not carry
        // into this one.
        m_printSize = PRINT_SIZE.NORMAL;

        if (m_puzzle != null) {
            m_puzzle = null;
        }

        if (m_XRefTable != null) {
            m_XRefTable = null;
        }

        if (m_objectList != null) {
            m_objectList.clear();
            m_objectList = null;
        }

        m_puzzle = puzzle;
        // Fresh table and list, together with the counter reset below, make object numbering
        // restart at 1.
        m_XRefTable = new PdfXRefTable(20);
        m_objectList = new ArrayList<>();

        m_objectCounter = 0;

        String pdfForPage = "";
        // One timestamp is used as both the creation and the modification date.
        String creationDate = GetCurrentDateAndTime();

        // Catalog
        AddObject(PdfObject.TYPE.DICTIONARY, "/Type /Catalog\r" +
                "/Pages 3 0 R\r" +
                "/PageLayout /SinglePage\r");

        // Info
        String author = "Jan Jansen";
        String title = "Kruiswoordpuzzel Topper";
        String subject = "Kruiswoordpuzzel";
        String keywords = "Kruiswoordpuzzel Topper Kruiswoordraadsel Kruiswoord Puzzel Crossword Jansen Android Denksport";
        String creator = "Android Kruiswoordpuzzel Topper";
        String producer = "Android Kruiswoordpuzzel Topper";
        // Becomes object 2, which the trailer written by WriteObject names as /Info.
        AddObject(PdfObject.TYPE.DICTIONARY, "/Title (" + title + ")" + "\r" +
                "/Author (" + author + ")" + "\r" +
                "/Subject (" + subject + ")" + "\r" +
                "/Keywords (" + keywords + ")" + "\r" +
                "/Creator (" + creator + ")" + "\r" +
                "/Producer (" + producer + ")" + "\r" +
                "/CreationDate (" + creationDate + ")" + "\r" +
                "/ModDate (" + creationDate + ")" + "\r");

        // Pages
        AddObject(PdfObject.TYPE.DICTIONARY,
                String.format("/Type /Pages\r" +
                              "/Count 2\r" +
                              "/MediaBox [ 0 0 %d %d ]\r" +
                              "/Kids [ 7 0 R 10 0 R ]\r",
                        m_pageWidth + 1, m_pageHeight + 1));

        // Resources
        AddObject(PdfObject.TYPE.DICTIONARY, "/Font << /F1 5 0 R /F2 6 0 R >>\r" +
                "/ProcSet [ /PDF /Text ]\r");

        // Font
        AddObject(PdfObject.TYPE.DICTIONARY, "/Type /Font\r" +
                "/Subtype /Type1\r" +
                "/Name /F1\r" +
                "/BaseFont /Helvetica\r" +
                "/Encoding /WinAnsiEncoding\r");

        // Font
        AddObject(PdfObject.TYPE.DICTIONARY, "/Type /Font\r" +
                "/Subtype /Type1\r" +
                "/Name /F2\r" +
                "/BaseFont /Helvetica-Bold\r" +
                "/Encoding /WinAnsiEncoding\r");

        // Page
        AddObject(PdfObject.TYPE.DICTIONARY, "/Type /Page\r" +
                "/Parent 3 0 R\r" +
                "/Resources 4 0 R\r" +
                "/Contents 8 0 R\r");

        // Draw the puzzle on the 1st page of the PDF-file
        pdfForPage = GetPdfForPagePuzzle();
        // The references above assume this numbering: 1 catalog, 2 info, 3 pages, 4 resources, 5
        // and 6 the regular and bold fonts named F1 and F2, 7 the first page, 8 and 9 its stream
        // and length, 10 the second page, 11 and 12 its stream and length. An empty string means
        // the clues did not fit even at XXSMALL, so no content or second page is added and false
        // is returned.
        if (!pdfForPage.isEmpty()) {
            // No page objects if puzzle cannot be drawn on the page
            AddPage(pdfForPage);

            // Page
            AddObject(PdfObject.TYPE.DICTIONARY, "/Type /Page\r" +
                    "/Parent 3 0 R\r" +
                    "/Resources 4 0 R\r" +
                    "/Contents 11 0 R\r");

            // Draw the answers on the 2nd page of the PDF file
            AddPage(GetPdfForPageAnswers());

            success = true;
        }

        return success;
    }

    // Draw the puzzle on the 1st page of the PDF document
    public String GetPdfForPagePuzzle() {

        // Builds page one's content stream from PDF text and path operators. PDF's origin is
        // bottom-left, so y values count down from the top margin. Needs m_puzzle set with nonzero
        // width and height, since the cell size divides by them.
        String pdf = "";
        int fontSize = 0;

        // Margins
        int marginLeft = 72;
        int marginTop = 48;
        int marginBottom = 48;
        int marginRight = 72;

        int posX = 0;
        int posY = 0;

        // Title
        String title = m_puzzle.GetTitle();

        // Title font size
        fontSize = 24;
        // Titles over 25 characters use 16 points instead of 24; with 24 the title baseline is 841
        // - 48 - 24 = 769.
        if (m_puzzle.GetTitle().length() > 25) {
            fontSize = 16;
        }

        // Width of the area available for the diagram (determines diagram size)
        int areaWidth = m_pageWidth - marginLeft - marginRight;

        // Position of title
        posX = marginLeft;
        posY = m_pageHeight - marginTop - fontSize;

        // The (top-left) position of the diagram
        int startDiagramX = 0;
        // The grid's top edge sits 16 points under the title baseline, e.g. 753 for a 24-point
        // title.
        int startDiagramY = posY - 16;

        // Cell size in points
        int cellSize = 0;
        // The larger grid dimension sets the cell size, so the whole grid fits the 451-point area;
        // e.g. 15 by 15 gives 451 / 15 = 30 points, and 25 by 10 gives 451 / 25 = 18.
        if (m_puzzle.GetWidth() < m_puzzle.GetHeight()) {
            cellSize = areaWidth / m_puzzle.GetHeight();
        } else {
            cellSize = areaWidth / m_puzzle.GetWidth();
        }

        // When questions do not fit on page, print puzzle on smaller scale
        if (m_printSize == PRINT_SIZE.SMALL) {
            // With 30-point cells, SMALL gives round(27.0) = 27 and XSMALL or XXSMALL give
            // round(24.0) = 24.
            cellSize = (int)Math.round(cellSize * 0.9);
        } else if (m_printSize == PRINT_SIZE.XSMALL || m_printSize == PRINT_SIZE.XXSMALL) {
            cellSize = (int)Math.round(cellSize * 0.8);
        }

        // Size of the diagram in points
        int diagramWidth = cellSize * m_puzzle.GetWidth();
        int diagramHeight = cellSize * m_puzzle.GetHeight();

        // Position the diagram horizontally centered
        startDiagramX = marginLeft + (areaWidth - diagramWidth) / 2;

        // Print the title of the puzzle
        pdf = String.format("BT\r" +
                "/F2 %d Tf\r" +
                "%d %d Td\r" +
                "(%s) Tj\r" +
                "ET\r", fontSize, posX, posY, PlaceEscapeChars(title));

        // Print the store reference in the top-right corner
        if (m_puzzle.GetTitle().equalsIgnoreCase("Kruiswoordpuzzel Topper")) {
            fontSize = 8;
            pdf += String.format("BT\r" +
                    "/F1 %d Tf\r" +
                    "%d %d Td\r" +
                    "(vind het op) Tj\r" +
                    "ET\r", fontSize, m_pageWidth - 114, posY + 10);
            pdf += String.format("BT\r" +
                    "/F1 %d Tf\r" +
                    "%d %d Td\r" +
                    "(Google play) Tj\r" +
                    "ET\r", fontSize, m_pageWidth - 114, posY);
        }

        // Draw the diagram
        pdf += "1 w\r" +
                "0 0 0 RG\r"; // stroking color black
        // Draws height + 1 horizontal lines from top to bottom; diagramHeight is an exact multiple
        // of cellSize, so the last line lands on the bottom edge.
        for (int y = startDiagramY; y >= startDiagramY - diagramHeight; y = y - cellSize) {
            pdf += String.format("%d %d m\r" +
                            "%d %d l\r",
                    startDiagramX, y,
                    startDiagramX + diagramWidth, y
            );
        }
        // Draws width + 1 vertical lines; all of them join the path that the following S operator
        // strokes.
        for (int x = startDiagramX; x <= startDiagramX + diagramWidth; x = x + cellSize) {
            pdf += String.format("%d %d m\r" +
                            "%d %d l\r",
                    x, startDiagramY - diagramHeight,
                    x, startDiagramY
            );
        }

        // Stroke the diagram grid
        pdf += "S\r";

        // Fill colors
        pdf += "0 0 0 RG\r" + // stroking color black
               "0 0 0 rg\r";  // non-stroking color black

        // Calculation cell margin for empty cells
        double factorMargin = 5.0 + ((25 - m_puzzle.GetWidth()) / 4.0);
        // Blocked squares are inset by a margin that depends on the larger grid dimension. The
        // factor is 5 plus a quarter of how far that dimension is below 25: 15 gives 7.5, so a
        // 30-point cell gets round(4.0) = 4; 25 gives 5, so an 18-point cell gets round(3.6) = 4.
        if (m_puzzle.GetHeight() > m_puzzle.GetWidth()) {
            factorMargin = 5.0 + ((25 - m_puzzle.GetHeight()) / 4.0);
        }
        // The same inset also offsets the cell numbers drawn later from the cell's top-left
        // corner.
        int cellMargin = (int)Math.round(cellSize / factorMargin);

        // Fill the empty cells
        for (int x = 0; x < m_puzzle.GetWidth(); x++) {
            for (int y = 0; y < m_puzzle.GetHeight(); y++) {
                // Each blocked cell becomes an inset rectangle; re takes the lower-left corner, so
                // top here is actually the lower y of row y, one cell below its upper edge plus
                // the inset.
                if (m_puzzle.GetCell(x,y).GetType() == Cell.CELL_TYPE.NOT_USED) {
                    int left = (x * cellSize) + startDiagramX + cellMargin;
                    int widthCell = cellSize - (cellMargin * 2);
                    int top = (startDiagramY - ((y + 1) * cellSize)) + cellMargin;
                    int heightCell = cellSize - (cellMargin * 2);
                    pdf = pdf + String.format("%d %d %d %d re\r",
                            left, top, widthCell, heightCell);
                }
            }
        }

        // Fill the empty cells
        pdf += "B\r";

        // Distance 1st line of text after diagram
        int margin = 22;

        // Set position for questions text and numbers
        int questionsFontSizeNumbers = 12;
        int questionsFontSizeText = 10;
        int questionsPosX = marginLeft;
        // The clue listing starts 22 points under the grid's bottom edge.
        int questionsPosY = startDiagramY - diagramHeight - margin;

        // Questions font size
        if (m_printSize == PRINT_SIZE.XSMALL) {
            // Clue text shrinks further only at the two smallest steps; the bold numbers printed
            // in front of clues use this same size.
            questionsFontSizeText = 9;
        } else if (m_printSize == PRINT_SIZE.XXSMALL) {
            questionsFontSizeText = 8;
        }

        // Insert the text 'Horizontaal'
        pdf = pdf + String.format("BT\r" +
                        "/F2 %d Tf\r" +
                        "%d %d Td\r" +
                        "(Horizontaal:) Tj\r" +
                        "ET\r",
                questionsFontSizeText, questionsPosX, questionsPosY);

        // Add the questions for horizontal answers
        int horizontalQuestionNumber = 1;
        questionsPosX = marginLeft;
        // The first clue line sits 16 points below the heading's baseline.
        questionsPosY = questionsPosY - 16;
        // Row-major scan that gives a number to every cell starting a horizontal or a vertical
        // answer. One counter labels both the cell and the horizontal clue that starts there, so
        // clue numbers match grid numbers.
        for (int y = 0; y < m_puzzle.GetHeight(); y++) {
            for (int x = 0; x < m_puzzle.GetWidth(); x++) {
                Cell cell = m_puzzle.GetCell(x, y);
                if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                    // Set for any start cell, so a cell starting only a vertical answer still uses
                    // up a number.
                    boolean addNumber = false;
                    int horAnswerId = cell.GetAnswerIdHorizontal();
                    int verAnswerId = cell.GetAnswerIdVertical();
                    // A negative id means the cell belongs to no horizontal answer.
                    if (horAnswerId >= 0) {
                        Answer horAnswer = m_puzzle.GetAnswerById(horAnswerId);
                        // Only the answer's start cell prints its clue, so each clue appears once
                        // even though every cell of the answer carries its id.
                        if ((horAnswer.GetPosition().x == x) && (horAnswer.GetPosition().y == y)) {
                            // Cell contains the first letter of a horizontal answer
                            addNumber = true;
                            Question horQuestion = m_puzzle.GetQuestionById(horAnswer.GetQuestionId());

                            // Add questions text, also line-breaks. Word for word is printed
                            String questionNumberString = String.format("%d ", horizontalQuestionNumber);
                            int questionNumberStringWidth = GetTextWidth(questionsFontSizeText, questionNumberString);
                            String questionText = horQuestion.GetText();
                            // Splitting on single spaces lets the clue wrap word by word. Each
                            // piece gets a trailing space so its width includes the gap; repeated
                            // spaces give empty pieces, each printed as one space.
                            String[] words = questionText.split(" ");
                            int amountOfWords = words.length;
                            for (int i = 0; i < amountOfWords; i++) {
                                String wordToPrint = words[i] + " ";
                                int wordWidth = GetTextWidth(questionsFontSizeText, wordToPrint);
                                int textWidth = wordWidth;
                                // The number and the first word are measured together, so a clue
                                // never starts with its number alone at the end of a line.
                                if (i == 0) {
                                    // First word of this question, add width of question number
                                    textWidth = textWidth + questionNumberStringWidth;
                                }

                                // Print new line if text cannot fit on line anymore
                                if (textWidth > (m_pageWidth - marginRight - questionsPosX)) {
                                    questionsPosX = marginLeft;
                                    questionsPosY = questionsPosY - questionsFontSizeText - 4;
                                }

                                if (i == 0) {
                                    // Print question number in bold
                                    pdf = pdf + String.format("BT\r" +
                                                    "/F2 %d Tf\r" +
                                                    "%d %d Td\r" +
                                                    "(%s) Tj\r" +
                                                    "ET\r",
                                            questionsFontSizeText,
                                            questionsPosX, questionsPosY,
                                            questionNumberString);
                                    // Moves x past the bold number so the first word follows it on
                                    // the same baseline.
                                    questionsPosX = questionsPosX + questionNumberStringWidth;
                                }

                                // Print the question text
                                pdf = pdf + String.format("BT\r" +
                                                "/F1 %d Tf\r" +
                                                "%d %d Td\r" +
                                                "(%s) Tj\r" +
                                                "ET\r",
                                        questionsFontSizeText,
                                        questionsPosX, questionsPosY,
                                        PlaceEscapeChars(wordToPrint));
                                // Advances by the word's width including its trailing space, ready
                                // for the next word.
                                questionsPosX += wordWidth;
                            }
                        }
                    }
                    // A vertical start counts here too, so the numbering stays aligned with the
                    // second pass; its clue is printed there.
                    if (verAnswerId >= 0) {
                        Answer verAnswer = m_puzzle.GetAnswerById(verAnswerId);
                        if ((verAnswer.GetPosition().x == x) && (verAnswer.GetPosition().y == y)) {
                            // Cell contains the first letter of a vertical answer
                            addNumber = true;
                        }
                    }

                    if (addNumber) {
                        // Cell contains first character of horizontal or vertical answer

                        // Print cell number on top-left of the cell
                        if (questionsFontSizeNumbers >= (cellSize / 3)) {
                            questionsFontSizeNumbers = (cellSize / 3);
                        }
                        posX = (x * cellSize) + startDiagramX + cellMargin;
                        // The baseline sits one font size plus the inset below the cell's upper
                        // edge, putting the number in the top-left corner.
                        posY = startDiagramY - (y * cellSize) - questionsFontSizeNumbers - cellMargin;

                        pdf = pdf + String.format("BT\r" +
                                        "/F1 %d Tf\r" +
                                        "%d %d Td\r" +
                                        "(%d) Tj\r" +
                                        "ET\r",
                                questionsFontSizeNumbers,
                                posX, posY,
                                horizontalQuestionNumber);
                        // Advances once per start cell, whether the cell starts a horizontal
                        // answer, a vertical answer or both.
                        horizontalQuestionNumber++;
                    }
                }
            }
        }

        // Add the questions for vertical answers
        // Start printing below the last question for horizontal answers
        questionsPosY = questionsPosY - questionsFontSizeText - 12;
        // The vertical heading goes one text line plus 12 points below the last horizontal clue,
        // e.g. 22 points lower at 10-point text.
        pdf = pdf + String.format("BT\r" +
                        "/F2 %d Tf\r" +
                        "%d %d Td\r" +
                        "(Verticaal:) Tj\r" +
                        "ET\r",
                questionsFontSizeText, marginLeft, questionsPosY);
        int verticalQuestionNumber = 1;
        questionsPosX = marginLeft;
        questionsPosY = questionsPosY - 16;
        // Repeats the first pass's counting rule in the same order, so verticalQuestionNumber
        // reaches the same value at each start cell and vertical clues carry the numbers already
        // drawn in the grid. Only clue text is emitted here.
        for (int y = 0; y < m_puzzle.GetHeight(); y++) {
            for (int x = 0; x < m_puzzle.GetWidth(); x++) {
                boolean addNumber = false;
                Cell cell = m_puzzle.GetCell(x, y);
                // Blocked cells are skipped before the counter is touched, exactly as in the first
                // pass.
                if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                    int horAnswerId = cell.GetAnswerIdHorizontal();
                    int verAnswerId = cell.GetAnswerIdVertical();
                    if (horAnswerId >= 0) {
                        Answer horAnswer = m_puzzle.GetAnswerById(horAnswerId);
                        if ((horAnswer.GetPosition().x == x) && (horAnswer.GetPosition().y == y)) {
                            // Cell contains the first letter of a horizontal answer
                            addNumber = true;
                        }
                    }
                    if (verAnswerId >= 0) {
                        Answer verAnswer = m_puzzle.GetAnswerById(verAnswerId);
                        if ((verAnswer.GetPosition().x == x) && (verAnswer.GetPosition().y == y)) {
                            // Cell contains the first letter of a vertical answer
                            addNumber = true;

                            // Add questions text, also line breaks. Word for word is printed
                            Question verQuestion = m_puzzle.GetQuestionById(verAnswer.GetQuestionId());
                            String questionNumberString = String.format("%d ", verticalQuestionNumber);
                            int questionNumberStringWidth = GetTextWidth(questionsFontSizeText, questionNumberString);
                            String questionText = verQuestion.GetText();
                            String[] words = questionText.split(" ");
                            int amountOfWords = words.length;
                            for (int i = 0; i < amountOfWords; i++) {
                                String wordToPrint = words[i] + " ";
                                int wordWidth = GetTextWidth(questionsFontSizeText, wordToPrint);
                                int textWidth = wordWidth;
                                if (i == 0) {
                                    // First word of this question, add width of question number
                                    textWidth = textWidth + questionNumberStringWidth;
                                }

                                // Print new line if text cannot fit on line anymore
                                if (textWidth > (m_pageWidth - marginRight - questionsPosX)) {
                                    questionsPosX = marginLeft;
                                    questionsPosY = questionsPosY - questionsFontSizeText - 4;
                                }

                                if (i == 0) {
                                    // Print question number in bold
                                    pdf = pdf + String.format("BT\r" +
                                                    "/F2 %d Tf\r" +
                                                    "%d %d Td\r" +
                                                    "(%s) Tj\r" +
                                                    "ET\r",
                                            questionsFontSizeText,
                                            questionsPosX, questionsPosY,
                                            questionNumberString);
                                    questionsPosX = questionsPosX + questionNumberStringWidth;
                                }

                                // Print the question text
                                pdf = pdf + String.format("BT\r" +
                                                "/F1 %d Tf\r" +
                                                "%d %d Td\r" +
                                                "(%s) Tj\r" +
                                                "ET\r",
                                        questionsFontSizeText,
                                        questionsPosX, questionsPosY,
                                        PlaceEscapeChars(wordToPrint));
                                questionsPosX += wordWidth;
                            }
                        }
                    }

                    // Counts cells that start only a horizontal answer as well, keeping the
                    // numbers equal to those in the grid.
                    if (addNumber) {
                        verticalQuestionNumber++;
                    }
                }
            }
        }

        // Check if all questions fit on the page
        if ((questionsPosY - questionsFontSizeText / 2) < marginBottom) {
            // All questions do not fit on the page

            // Decrease size of puzzle diagram, then redraw it (method is called recursive)
            // The cell size will be decreased or the puzzle will not be exported
            if (m_printSize == PRINT_SIZE.NORMAL) {
                // Overflow means the last baseline minus half the text size is below the 48-point
                // bottom margin. Each branch sets the next smaller step and rebuilds the whole
                // page, discarding the text built so far.
                m_printSize = PRINT_SIZE.SMALL;
                pdf = GetPdfForPagePuzzle();
            } else if (m_printSize == PRINT_SIZE.SMALL) {
                m_printSize = PRINT_SIZE.XSMALL;
                pdf = GetPdfForPagePuzzle();
            } else if (m_printSize == PRINT_SIZE.XSMALL) {
                m_printSize = PRINT_SIZE.XXSMALL;
                // After XXSMALL no smaller step exists, so the empty result tells Initialize the
                // page cannot be exported.
                pdf = GetPdfForPagePuzzle();
            } else {
                // Puzzle will not be exported
                pdf = "";
            }
        } else {
            // All questions will fit on the page
            // Draw a line just above the bottom-margin and print author and copyright text
            // in the bottom-left and bottom-right corner
            pdf = pdf + "1 w\r0.6 0.6 0.6 RG\r";
            // Gray rule along the bottom margin, from x = 72 to 523.
            pdf = pdf + String.format("%d %d m\r" +
                    "%d %d l\r", marginLeft, marginBottom, m_pageWidth - marginRight, marginBottom);
            pdf = pdf + "S\r";
            fontSize = 10;
            posX = marginLeft;

            // The footer baseline is 14 points below the rule, at 34.
            posY = marginBottom - 14;
            int textWidth = GetTextWidth(fontSize, m_puzzle.GetCopyright());
            // Print Author text
            pdf = pdf + String.format("BT\r" +
                            "/F1 %d Tf\r" +
                            "0.6 g\r" +
                            "%d %d Td\r" +
                            "(%s) Tj\r" +
                            "ET\r",
                    fontSize, posX, posY, PlaceEscapeChars(m_puzzle.GetAuthor()));
            // Print Copyright text
            pdf = pdf + String.format("BT\r" +
                            "/F1 %d Tf\r" +
                            "0.6 g\r" +
                            "%d %d Td\r" +
                            "(%s) Tj\r" +
                            "ET\r",
                    fontSize, (m_pageWidth - marginRight - textWidth), posY, PlaceEscapeChars(m_puzzle.GetCopyright()));
        }

        return pdf;
    }

    // Draw the answers on the 2nd page of the PDF document
    public String GetPdfForPageAnswers() {

        // Builds page two's content: a title, then all answers under horizontal and vertical
        // headings with the same numbers as page one, and the same footer. It has no overflow
        // check and always returns text.
        String pdf = "";
        int fontSize = 0;

        // Margins
        int marginLeft = 72;
        int marginTop = 48;
        int marginBottom = 48;
        int marginRight = 72;

        int posX = 0;
        int posY = 0;

        // Title
        String title = "Antwoorden";

        // Title font size
        fontSize = 16;

        int areaWidth = m_pageWidth - marginLeft - marginRight;

        // Position of title
        posX = marginLeft;
        posY = m_pageHeight - marginTop - fontSize;

        // Print the title "Antwoorden"
        pdf = String.format("BT\r" +
                        "/F2 %d Tf\r" +
                        "%d %d Td\r" +
                        "(%s) Tj\r" +
                        "ET\r",
                fontSize, posX, posY, title);

        fontSize = 10;
        posY = posY - 24;

        // Print the text 'Horizontaal'
        pdf = pdf + String.format("BT\r" +
                        "/F2 %d Tf\r" +
                        "%d %d Td\r" +
                        "(Horizontaal:) Tj\r" +
                        "ET\r",
                fontSize, posX, posY);

        // Add the horizontal answers
        int horizontalAnswerNumber = 1;
        posX = marginLeft;
        posY = posY - 16;
        // Counts horizontal and vertical starts exactly as page one does, so each answer's number
        // equals the number in its grid cell.
        for (int y = 0; y < m_puzzle.GetHeight(); y++) {
            for (int x = 0; x < m_puzzle.GetWidth(); x++) {
                Cell cell = m_puzzle.GetCell(x, y);
                // Blocked cells are skipped without counting, matching the puzzle page.
                if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                    boolean addAnswer = false;
                    int horAnswerId = cell.GetAnswerIdHorizontal();
                    int verAnswerId = cell.GetAnswerIdVertical();
                    if (horAnswerId >= 0) {
                        Answer answer = m_puzzle.GetAnswerById(horAnswerId);
                        if ((answer.GetPosition().x == x) && (answer.GetPosition().y == y)) {
                            // Cell contains the first letter of a horizontal answer
                            addAnswer = true;

                            String answerNumberString = String.format("%d ", horizontalAnswerNumber);
                            int answerNumberStringWidth = GetTextWidth(fontSize, answerNumberString);
                            // Each answer is printed as one unit, never split across lines, with a
                            // trailing space separating it from the next.
                            String answerText = Utils.ConvertToNormalCase(answer.GetText()) + " ";
                            int answerTextWidth = GetTextWidth(fontSize, answerText);

                            // Print new line if text cannot fit on line anymore
                            if ((answerNumberStringWidth + answerTextWidth) > (m_pageWidth - marginRight - posX)) {
                                posX = marginLeft;
                                posY = posY - fontSize - 4;
                            }

                            // Print the answer number in bold
                            pdf = pdf + String.format("BT\r" +
                                            "/F2 %d Tf\r" +
                                            "%d %d Td\r" +
                                            "(%s) Tj\r" +
                                            "ET\r",
                                    fontSize, posX, posY, answerNumberString);
                            // The answer text starts right after the bold number.
                            posX = posX + answerNumberStringWidth;

                            // Print the answer text
                            pdf = pdf + String.format("BT\r" +
                                            "/F1 %d Tf\r" +
                                            "%d %d Td\r" +
                                            "(%s) Tj\r" +
                                            "ET\r",
                                    fontSize, posX, posY, answerText);
                            posX = posX + answerTextWidth;
                        }
                    }
                    // A vertical start still counts here so the horizontal numbers stay aligned
                    // with the grid.
                    if (verAnswerId >= 0) {
                        Answer answer = m_puzzle.GetAnswerById(verAnswerId);
                        if ((answer.GetPosition().x == x) && (answer.GetPosition().y == y)) {
                            // Cell contains the first letter of a vertical answer
                            addAnswer = true;
                        }
                    }

                    // Advances once per start cell of either direction.
                    if (addAnswer) {
                        horizontalAnswerNumber++;
                    }
                }
            }
        }

        // Distance between the horizontal and the vertical answers
        int margin = 22;

        // Insert the text 'Verticaal'
        posY = posY - margin;
        // The vertical heading sits 22 points below the last horizontal answer line.
        pdf = pdf + String.format("BT\r" +
                        "/F2 %d Tf\r" +
                        "%d %d Td\r" +
                        "(Verticaal:) Tj\r" +
                        "ET\r",
                fontSize, marginLeft, posY);

        // Add the vertical answers
        int verticalAnswerNumber = 1;
        posX = marginLeft;
        posY = posY - 16;
        // The second scan uses the same counting rule, so vertical answers get their grid numbers.
        for (int y = 0; y < m_puzzle.GetHeight(); y++) {
            for (int x = 0; x < m_puzzle.GetWidth(); x++) {
                boolean addAnswer = false;
                Cell cell = m_puzzle.GetCell(x, y);
                if (cell.GetType() != Cell.CELL_TYPE.NOT_USED) {
                    int horAnswerId = cell.GetAnswerIdHorizontal();
                    int verAnswerId = cell.GetAnswerIdVertical();
                    if (horAnswerId >= 0) {
                        Answer answer = m_puzzle.GetAnswerById(horAnswerId);
                        if ((answer.GetPosition().x == x) && (answer.GetPosition().y == y)) {
                            // Cell contains the first letter of a horizontal answer
                            addAnswer = true;
                        }
                    }
                    if (verAnswerId >= 0) {
                        Answer answer = m_puzzle.GetAnswerById(verAnswerId);
                        if ((answer.GetPosition().x == x) && (answer.GetPosition().y == y)) {
                            // Cell contains the first letter of a vertical answer
                            addAnswer = true;

                            String answerNumberString = String.format("%d ", verticalAnswerNumber);
                            int answerNumberStringWidth = GetTextWidth(fontSize, answerNumberString);
                            String answerText = Utils.ConvertToNormalCase(answer.GetText()) + " ";
                            int answerTextWidth = GetTextWidth(fontSize, answerText);

                            // Print new line if text cannot fit on line anymore
                            if ((answerNumberStringWidth + answerTextWidth) > (m_pageWidth - marginRight - posX)) {
                                posX = marginLeft;
                                posY = posY - fontSize - 4;
                            }

                            // Print the answer number in bold
                            pdf = pdf + String.format("BT\r" +
                                            "/F2 %d Tf\r" +
                                            "%d %d Td\r" +
                                            "(%s) Tj\r" +
                                            "ET\r",
                                    fontSize, posX, posY, answerNumberString);
                            posX = posX + answerNumberStringWidth;

                            // Print the answer text
                            pdf = pdf + String.format("BT\r" +
                                            "/F1 %d Tf\r" +
                                            "%d %d Td\r" +
                                            "(%s) Tj\r" +
                                            "ET\r",
                                    fontSize, posX, posY, answerText);
                            posX = posX + answerTextWidth;
                        }
                    }

                    // Counts cells that start only a horizontal answer too, keeping the numbering
                    // shared.
                    if (addAnswer) {
                        verticalAnswerNumber++;
                    }
                }
            }
        }

        // Draw a line just above the bottom-margin and print author and copyright text
        // in the bottom-left and bottom-right corner
        pdf = pdf + "1 w\r0.6 0.6 0.6 RG\r";
        // Same gray footer rule as page one, from 72 to 523 at y = 48.
        pdf = pdf + String.format("%d %d m\r" +
                "%d %d l\r", marginLeft, marginBottom, m_pageWidth - marginRight, marginBottom);
        pdf = pdf + "S\r";
        fontSize = 10;
        posX = marginLeft;

        posY = marginBottom - 14;
        int textWidth = GetTextWidth(fontSize, m_puzzle.GetCopyright());
        pdf = pdf + String.format("BT\r" +
                        "/F1 %d Tf\r" +
                        "0.6 g\r" +
                        "%d %d Td\r" +
                        "(%s) Tj\r" +
                        "ET\r",
                fontSize, posX, posY, PlaceEscapeChars(m_puzzle.GetAuthor()));
        pdf = pdf + String.format("BT\r" +
                        "/F1 %d Tf\r" +
                        "0.6 g\r" +
                        "%d %d Td\r" +
                        "(%s) Tj\r" +
                        "ET\r",
                fontSize, (m_pageWidth - marginRight - textWidth), posY, PlaceEscapeChars(m_puzzle.GetCopyright()));

        // No empty result is possible here, so once page one fits, page two is always added.
        return pdf;
    }

    // Add a page
    private void AddPage(String pageText) {
        // Stream
        AddObject(PdfObject.TYPE.STREAM, pageText);

        // Length
        AddObject(PdfObject.TYPE.NUMERIC, String.format("%d", pageText.length()));
    }

    // Add a single object in the document (object, xref table)
    private void AddObject(PdfObject.TYPE type, String objectText) {
        // The number is taken before the object is built, so numbers run 1, 2, 3 in call order and
        // equal list index plus one, which WriteObject relies on for its offsets. AddPage uses
        // this: a page's stream and the numeric object holding its character count get consecutive
        // numbers such as 8 and 9.
        m_objectCounter++;
        PdfObject pdfObject = new PdfObject(m_objectCounter, type);
        pdfObject.SetContent(objectText);
        m_objectList.add(pdfObject);
    }

    // Compose the complete PDF file
    public String WriteObject() {

        // The header is the version line plus a second comment line ending in CR LF; its length is
        // the offset of object 1.
        String header = "%PDF-1.7\r" +
                "%" + (char)226 + (char)227 + (char)207 + (char)211 + "\r" + (char)10;
        String pdf = header;
        // Counts the characters of everything emitted so far and becomes each object's offset.
        int totalBytes = pdf.length();

        // Write header, objects, xref table and trailer
        int objectCount = m_objectList.size();
        for (int i = 0; i < objectCount; i++) {
            // Entry in XRef table
            m_XRefTable.SetOffset(i + 1, totalBytes);
            String objectText = m_objectList.get(i).WriteObject();
            pdf += objectText;
            totalBytes += objectText.length();
        }

        // Start of XRef table (startxref)
        int startXRefTablePos = totalBytes;
        // The table begins right after the last object, at the offset kept in startXRefTablePos,
        // which startxref reports.
        pdf += m_XRefTable.WriteObject();

        // Trailer
        pdf += String.format("trailer\r" +
                "<<\r" +
                "/Size %d\r" +
                "/Root 1 0 R\r" +
                "/Info 2 0 R\r" +
                ">>\r", m_XRefTable.GetSize());
        // In String.format, %%%% becomes %%, so the file ends with the EOF marker.
        pdf += String.format("startxref\r" +
                "%d\r" +
                "%%%%EOF\r", startXRefTablePos);

        // Offsets recorded above are character positions within this returned string.
        return pdf;
    }

    // Check if printing can take place with this puzzle
    public boolean CanBeExported(CrosswordPuzzle puzzle) {
        // Accepts only grids from 3 to 25 cells on each side, then runs Initialize, so true also
        // leaves the document built and ready for WriteObject. Null or out-of-range input returns
        // false without calling Initialize.
        boolean success = false;

        if (puzzle != null) {
            if ((puzzle.GetWidth() >= 3) && (puzzle.GetWidth() <= 25)
                    && (puzzle.GetHeight() >= 3) && (puzzle.GetHeight() <= 25)) {
                success = Initialize(puzzle);
            }
        }

        return success;
    }

    // Return date and time in the required format for info dictionary in PDF
    private String GetCurrentDateAndTime() {
        // Both formatters read the same Date, so the date and the zone offset agree.
        Date date = new Date();

        // Set up and call a format object for time zone
        SimpleDateFormat formatZ = new SimpleDateFormat("Z");
        // The Z pattern gives a sign and four digits, e.g. +0100.
        String s = String.format("%s", formatZ.format(date));

        // Set up and call a format object for date and time
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmss");
        // The result is D: followed by yyyyMMddHHmmss and the zone with an apostrophe after its
        // hours, so +0100 becomes +01'00. The substrings rely on the five-character zone form.
        return String.format("D:%s%s", formatTime.format(date), s.substring(0, 3) + "'" + s.substring(3, 5));
    }

    /**
     * Prepares text for a PDF literal string, which is delimited by parentheses and uses backslash
     * escapes. Backslashes are doubled, parentheses get a leading backslash and tabs become three
     * spaces, so a(b) becomes a\(b\); every other character passes through unchanged.
     */
    private String PlaceEscapeChars(String text) {
        String textOut = "";
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            if (text.charAt(i) == '\\') {
                textOut += "\\\\";
            } else if (text.charAt(i) == '\t') {
                textOut += "   ";
            } else if (text.charAt(i) == '(') {
                textOut += "\\(";
            } else if (text.charAt(i) == ')') {
                textOut += "\\)";
            } else {
                textOut += text.charAt(i);
            }
        }
        // Returns an empty string for empty input.
        return textOut;
    }

    /**
     * Estimates printed width in points: it sums per-character entries, which are widths at font
     * size 10, scales by fontSize / 10 and rounds. For example, entries summing to 20.0 at size 8
     * give round(16.0) = 16.
     */
    private int GetTextWidth(int fontSize, String text) {
        double textWidth = 0;
        double scaleFactor = fontSize / 10.0;
        double widthTable[] = {2.78, 2.78, 3.54, 5.55, 5.55, 8.91, 6.67, 1.91, 3.33, 3.33, 3.90, 5.84, 2.78,
                3.33, 2.78, 2.78, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 2.78, 2.78,
                5.84, 5.84, 5.84, 5.55, 10.15, 6.67, 6.67, 7.20, 7.20, 6.67, 6.00, 7.75, 7.20, 2.78, 5.00,
                6.67, 5.55, 8.33, 7.20, 7.75, 6.67, 7.75, 7.20, 6.67, 6.12, 7.20, 6.67, 9.37, 6.67, 6.67,
                6.00, 2.78, 2.78, 2.78, 4.69, 5.55, 3.33, 5.55, 5.55, 5.00, 5.55, 5.55, 2.78, 5.55, 5.55,
                2.22, 2.22, 5.00, 2.22, 8.33, 5.55, 5.55, 5.55, 5.55, 3.33, 5.00, 2.78, 5.55, 5.00, 7.20,
                5.00, 5.00, 5.00, 3.33, 2.59, 3.33, 5.84, 0, 5.55, 0, 2.22, 5.55, 3.33, 10.00, 5.55, 5.55,
                3.33, 10.00, 6.67, 3.33, 10.00, 0, 6.12, 0, 0, 2.22, 2.22, 3.33, 3.33, 3.50, 5.55, 10.00,
                3.33, 10.00, 5.00, 2.22, 9.42, 0, 5.00, 6.67, 2.78, 3.33, 5.55, 5.55, 5.55, 5.55, 2.59,
                5.55, 3.33, 7.38, 3.70, 5.55, 5.84, 0, 7.38, 3.35, 4.00, 5.84, 3.33, 3.33, 3.33, 5.77, 5.37,
                2.78, 3.33, 3.33, 3.65, 5.55, 8.33, 8.33, 8.33, 6.12, 6.67, 6.67, 6.67, 6.67, 6.67, 6.67, 10.00,
                7.20, 6.67, 6.67, 6.67, 6.67, 2.78, 2.78, 2.78, 2.78, 7.20, 7.20, 7.75, 7.75, 7.75, 7.75, 7.75,
                5.84, 7.75, 7.20, 7.20, 7.20, 7.20, 6.67, 6.67, 6.12, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 8.91,
                5.00, 5.55, 5.55, 5.55, 5.55, 2.78, 2.78, 2.78, 2.78, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55, 5.55,
                5.84, 6.12, 5.55, 5.55, 5.55, 5.55, 5.00, 5.55, 5.00};
        int widthTableSize = widthTable.length;

        // Calculate the average width for characters that are defined in the table
        double totalWidth = 0;
        // The average of the nonzero entries is used for characters outside the table; zero
        // entries are left out so they do not pull it down.
        int count = 0;
        for (double width : widthTable) {
            if (width > 0) {
                totalWidth += width;
                count++;
            }
        }
        double averageWidth = totalWidth / count;

        int textLength = text.length();
        int charIndex = 0;
        for (int i = 0; i < textLength; i++) {
            // The index is the character's UTF-16 code minus 32, so index 0 is the space. Control
            // characters give negative indexes and, like codes past the table's end, get the
            // average width and a message on standard output.
            charIndex = String.valueOf(text.charAt(i)).codePointAt(0);
            charIndex -= 32;    // Points to index 0 ('space')
            if (charIndex >= 0 && charIndex < widthTableSize) {
                textWidth += widthTable[charIndex];
            } else {
                // Character not listed in table
                System.out.format("Invalid index: %d\n", charIndex);
                textWidth += averageWidth;
            }
        }

        // Rounding happens once on the scaled total, so fractions from individual characters add
        // up before the result is cut to whole points.
        return (int)Math.round(textWidth * scaleFactor);
    }

}
