/*
 * Holds a rectangular crossword grid as a row-major list of cells, together with its answer and
 * question lists, and converts the whole puzzle to and from a sectioned text format that has a
 * CRC-protected grid. LoadFromString splits the text into GRID, QUESTIONS, ANSWERS and FILE parts
 * and validates the FILE part against the grid. It then fills the cells and delegates the other
 * two parts to the list classes. Once a layout exists, HasAnswersEnoughJunctions, HasNoIslands,
 * GetPenalty and GetCoverage judge its quality, and the IsSolved, IsCompleted and IsEmpty checks
 * report the player's progress cell by cell. Every grid lookup goes through GetCell's
 * width-times-row index, so the cell list must stay in row-major order.
 */
package org.tellevio.crosswordpuzzle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CrosswordPuzzle
{
    private int m_width;
    private int m_height;
    private int m_difficultyLevel;
    private String m_title = "Kruiswoordpuzzel Topper";
    private String m_author = "www.puzzles.example";
    private String m_copyright = "Copyright © " + Utils.GetCurrentYear() + " Jan Pieters";
    /**
     * Cells in row-major order (index = width * y + x); Reset and ReadObject both append in that
     * order, and GetCell depends on it.
     */
    List<Cell> m_cellList;
    AnswerList m_answerList;
    QuestionList m_questionList;
    /**
     * Scratch map used only during HasNoIslands; it is keyed by answer id so each answer is
     * visited once, and it is emptied before that method returns. Only the three-argument
     * constructor creates it.
     */
    HashMap<Integer, Answer> m_connectedAnswers;
    /**
     * Size bounds that are forwarded unchanged to AnswerList.ReadObject when answers are loaded.
     */
    private static final int MIN_SIZE = 0;
    private static final int MAX_SIZE = 25;

    /**
     * Leaves the cell, answer and question lists null, so Reset or LoadFromString must run before
     * any method that walks them.
     */
    CrosswordPuzzle()
    {
        m_width = 0;
        m_height = 0;
        m_difficultyLevel = 0;
    }

    CrosswordPuzzle(int width, int height, int difficultyLevel)
    {
        m_width = 0;
        m_height = 0;
        // Reset creates the empty lists and the width-by-height cells, so a puzzle made here can
        // be queried at once.
        Reset(width, height);
        m_difficultyLevel = difficultyLevel;
        m_connectedAnswers = new HashMap<Integer, Answer>();
    }

    public void SetTitle(String title)
    {
        m_title = title;
    }

    public String GetTitle()
    {
        return m_title;
    }

    public void SetAuthor(String author)
    {
        m_author = author;
    }

    public String GetAuthor()
    {
        return m_author;
    }

    public void SetCopyright(String copyright)
    {
        m_copyright = copyright;
    }

    public String GetCopyright()
    {
        return m_copyright;
    }

    /**
     * Discards all cells, answers and questions, then builds a blank grid of width * height cells.
     * The y-outer, x-inner loop order produces the row-major layout that GetCell expects; for
     * example, a 3x2 grid gets cells (0,0),(1,0),(2,0),(0,1),(1,1),(2,1).
     */
    public void Reset(int width, int height)
    {
        m_width = width;
        m_height = height;

        // The old lists are cleared before their references are dropped, so any other holder of
        // the same list objects also sees them emptied.
        if (m_cellList != null)
        {
            m_cellList.clear();
            m_cellList = null;
        }

        if (m_answerList != null)
        {
            m_answerList.Clear();
            m_answerList = null;
        }

        if (m_questionList != null)
        {
            m_questionList.Clear();
            m_questionList = null;
        }

        m_cellList = new ArrayList<Cell>();
        m_answerList = new AnswerList();
        m_questionList = new QuestionList();

        if (m_cellList == null)
        {
            m_width = 0;
            m_height = 0;
        }
        else
        {
            for (int y = 0; y < m_height; y++)
            {
                for (int x = 0; x < m_width; x++)
                {
                    Cell cell = new Cell(x, y);
                    m_cellList.add(cell);
                }
            }
        }
    }

    /**
     * Returns true only when every section is present and in order, the FILE part passes
     * ValidateFile, and the loaded grid is at least 3x3. A false result can still leave the lists
     * replaced or partly filled, because the old data is discarded before parsing starts.
     */
    public boolean LoadFromString(String content)
    {
        boolean result = false;

        // An empty string leaves the existing puzzle untouched and returns false.
        if (!content.isEmpty())
        {
            m_width = 0;
            m_height = 0;

            if (m_cellList != null)
            {
                m_cellList.clear();
                m_cellList = null;
            }

            if (m_answerList != null)
            {
                m_answerList.Clear();
                m_answerList = null;
            }

            if (m_questionList != null)
            {
                m_questionList.Clear();
                m_questionList = null;
            }

            m_cellList = new ArrayList<Cell>();
            m_answerList = new AnswerList();
            m_questionList = new QuestionList();

            // Split in file content and file information part:
            int startFileInfo = content.indexOf("[FILE]");

            // Requiring a positive index means a text that starts with [FILE] is rejected, because
            // there must be content before the file information.
            if (startFileInfo > 0)
            {
                String fileContent = content.substring(0, startFileInfo);
                String fileInfo = content.substring(startFileInfo);

                // Check if file content has all needed parts:
                int startGrid = fileContent.indexOf("[GRID]");
                if (startGrid >= 0)
                {
                    int startQuestions = fileContent.indexOf("[QUESTIONS]");
                    // Each section marker must appear after the previous one; GRID, QUESTIONS and
                    // ANSWERS in any other order fail the load.
                    if ((startQuestions > 0) && (startQuestions > startGrid))
                    {
                        int startAnswers = fileContent.indexOf("[ANSWERS]");
                        if ((startAnswers > 0) && (startAnswers > startQuestions))
                        {
                            // Get file content parts:
                            String contentGrid = fileContent.substring(startGrid + "[GRID]\r\n".length(), startQuestions);
                            String contentQuestions = fileContent.substring(startQuestions + "[QUESTIONS]\r\n".length(), startAnswers);
                            String contentAnswers = fileContent.substring(startAnswers + "[ANSWERS]\r\n".length());

                            // We now have all separate parts. Continue:
                            if (ValidateFile(contentGrid, fileInfo))
                            {
                                // The grid must be read first, because ReadObject sets
                                // m_difficultyLevel from the grid header and that value is then
                                // passed to the answer list.
                                ReadObject(contentGrid);
                                m_questionList.ReadObject(contentQuestions);
                                m_answerList.ReadObject(contentAnswers, m_difficultyLevel, MIN_SIZE, MAX_SIZE);

                                // The width and height come from the grid header that ReadObject
                                // just parsed, so a missing or short header leaves them at 0 and
                                // the load fails.
                                if ((m_width >= 3) && (m_height >= 3))
                                {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean ValidateFile(String gridContent, String fileInfo)
    {
        boolean result = true;

        if (fileInfo.length() <= 0)
        {
            result = false;
        }
        else
        {
            // Splitting on CRLF matches the separators that GetPuzzleAsString writes into the FILE
            // part.
            String lines[] = fileInfo.split("\r\n");

            // Check number of lines:
            int numberOfLines = lines.length;

            // Check version number:
            String[] fileVersion = lines[1].split("=");
            if (fileVersion.length != 2)
            {
                result = false;
            }
            else
            {
                String version = fileVersion[1].trim();

                // Only formats 1.0 and 1.1 are accepted; any other version string leads to
                // rejection.
                if ((version.equals("1.0")) || (version.equals("1.1")))
                {
                    // Check validity:
                    String[] fileChecksum = lines[2].split("=");
                    if (fileChecksum.length != 2)
                    {
                        result = false;
                    }
                    else
                    {
                        // The checksum text is parsed as a base-10 long; text that is not numeric
                        // throws NumberFormatException here instead of making the method return
                        // false.
                        long checksum = Long.parseLong(fileChecksum[1].trim(), 10);
                        // The grid text is compared against its stored CRC before the line count
                        // is checked, so a grid edited by hand fails even when the FILE part is
                        // well formed.
                        if (Utils.GetChecksum(gridContent) != checksum)
                        {
                            result = false;
                        }
                        else
                        {
                            // Version 1.0 carries only the header, format and CRC lines (3 lines),
                            // while 1.1 adds three metadata lines (6 lines); any other count is
                            // rejected.
                            if ((version.equals("1.0")) && (numberOfLines != 3))
                            {
                                result = false;
                            }
                            else if ((version.equals("1.1")) && (numberOfLines != 6))
                            {
                                result = false;
                            }
                            else
                            {
                                if (version.equals("1.1"))
                                {
                                    String[] title = lines[3].split("=");
                                    if (title.length != 2)
                                    {
                                        return false;
                                    }
                                    // Metadata fields are assigned one at a time, so a failure on
                                    // a later field returns false after the earlier fields have
                                    // already been overwritten.
                                    m_title = title[1].trim();
                                    String[] author = lines[4].split("=");
                                    if (author.length != 2)
                                    {
                                        return false;
                                    }
                                    m_author = author[1].trim();
                                    String[] copyright = lines[5].split("=");
                                    if (copyright.length != 2)
                                    {
                                        return false;
                                    }
                                    m_copyright = copyright[1].trim();
                                }
                            }
                        }
                    }
                }
                else
                {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Builds the same four-section text that LoadFromString parses, always declaring format 1.1.
     * The CRC is computed over the grid text including its trailing CRLF, because that is the
     * exact substring the loader extracts between [GRID]\r\n and [QUESTIONS].
     */
    public String GetPuzzleAsString()
    {
        String content = "[GRID]" + "\r\n";

        String grid = WriteObject() + "\r\n";
        content += grid;

        long checksum = Utils.GetChecksum(grid);

        content += "[QUESTIONS]" + "\r\n";
        content += m_questionList.WriteObject();
        content += "\r\n";

        content += "[ANSWERS]" + "\r\n";
        content += m_answerList.WriteObject();
        content += "\r\n";

        content += "[FILE]" + "\r\n";
        content += "Format = 1.1" + "\r\n";
        content += "CRC32 = " + checksum + "\r\n";
        content += "Title = " + m_title + "\r\n";
        content += "Author = " + m_author + "\r\n";
        // The last line has no trailing CRLF, so splitting the FILE part on CRLF gives exactly the
        // 6 lines that ValidateFile requires for version 1.1.
        content += "Copyright = " + m_copyright;

        return content;
    }

    /**
     * Parses the grid section. The first line is "width;height;difficulty", and every later line
     * is one cell as "x;y;type;puzzleChar;userChar;horizontalId;verticalId". Cells are appended in
     * file order, so the file must list them row-major for GetCell to find the right one. A type
     * field that is not NOT_USED gives a FILLED cell.
     */
    private void ReadObject(String content)
    {
        String lines[] = content.split("\r\n");
        int numberOfLines = lines.length;

        for( int i = 0; i < numberOfLines; i++ )
        {
            String items[] = lines[i].split(";");
            int numberOfItems = items.length;
            if (i == 0) {
                // A header with fewer than 3 fields is ignored, which leaves width and height at 0
                // and makes LoadFromString fail its 3x3 check.
                if (numberOfItems >= 3)
                {
                    m_width = Integer.parseInt(items[0]);
                    m_height = Integer.parseInt(items[1]);
                    m_difficultyLevel = Integer.parseInt(items[2]);
                }
            }
            else if (i > 0)
            {
                // Cell lines with fewer than 7 fields are skipped silently, which shifts every
                // later cell to a lower index in the list.
                if (numberOfItems >= 7) {
                    int x = Integer.parseInt(items[0]);
                    int y = Integer.parseInt(items[1]);
                    Cell.CELL_TYPE type = Cell.CELL_TYPE.FILLED;
                    if ("NOT_USED".equals(items[2])) {
                        type = Cell.CELL_TYPE.NOT_USED;
                    }
                    // Only the first character of each char field is kept; an empty field makes
                    // charAt throw StringIndexOutOfBoundsException.
                    char puzzleChar = items[3].charAt(0);
                    char userChar = items[4].charAt(0);
                    int answerIdHorizontal = Integer.parseInt(items[5]);
                    int answerIdVertical = Integer.parseInt(items[6]);

                    Cell cell = new Cell(x, y);
                    cell.SetType(type);
                    cell.SetPuzzleChar(puzzleChar);
                    cell.SetUserChar(userChar);
                    cell.SetAnswerIdHorizontal(answerIdHorizontal);
                    cell.SetAnswerIdVertical(answerIdVertical);

                    if (cell != null)
                    {
                        m_cellList.add(cell);
                    }
                }
            }
        }
    }

    /**
     * Writes the "width;height;difficulty" header that ReadObject expects, followed by each cell's
     * own serialised text in list order, which keeps the row-major order on a reload.
     */
    private String WriteObject()
    {
        String content = String.format("%d;%d;%d\r\n", m_width, m_height, m_difficultyLevel);

        int count = m_cellList.size();

        for (int i = 0; i < count; i++)
        {
            Cell cell = m_cellList.get(i);
            content += cell.WriteObject();
        }

        return content;
    }

    public int GetDifficultyLevel()
    {
        return m_difficultyLevel;
    }

    /**
     * Maps (x, y) to the row-major index and returns null only when that index falls outside the
     * list. The column itself is not bounds-checked, so with width 5 the call GetCell(5, 0)
     * returns cell (0, 1), and callers must keep x below the width.
     */
    public Cell GetCell(int x, int y)
    {
        Cell res = null;

        int count = m_cellList.size();

        int index = (m_width * y) + x;

        if ((index >= 0) && (index < count))
        {
            res = m_cellList.get(index);
        }

        return res;
    }

    public Question GetQuestionById(int id)
    {
        return m_questionList.GetById(id);
    }

    public Answer GetAnswerById(int id)
    {
        return m_answerList.GetById(id);
    }

    /**
     * Counts NOT_USED cells over the whole list; this is the same quantity GetCoverage counts
     * through GetCell.
     */
    public int GetNumberOfUnusedCells()
    {
        int count = 0;

        int numberOfCells = m_cellList.size();
        for (int i = 0; i < numberOfCells; i++)
        {
            Cell cell = m_cellList.get(i);
            if (cell.GetType() == Cell.CELL_TYPE.NOT_USED)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Adds one junction to each answer for every junction cell it passes through, then checks each
     * answer against a minimum that depends on its length. Answers of up to 3 letters need 2
     * junctions (1 on a 3x3 grid), 4- or 5-letter answers need 2, and longer ones need 3. For
     * example, a 6-letter answer crossed twice makes the method return false. The counts are added
     * to whatever the answers already hold, and this is the only method in this class that raises
     * them.
     */
    public boolean HasAnswersEnoughJunctions()
    {
        boolean result = false;

        // Calculate number of junctions in answers:
        int numberOfCells = m_cellList.size();
        for (int i = 0; i < numberOfCells; i++)
        {
            Cell cell = m_cellList.get(i);

            if (cell.IsJunction())
            {
                int horizontalAnswerId = cell.GetAnswerIdHorizontal();
                int verticalAnswerId = cell.GetAnswerIdVertical();

                // A negative id means no answer runs in that direction through the cell, so there
                // is nothing to credit.
                if (horizontalAnswerId >= 0)
                {
                    m_answerList.GetById(horizontalAnswerId).IncreaseNumberOfJunctions();
                }
                if (verticalAnswerId >= 0)
                {
                    m_answerList.GetById(verticalAnswerId).IncreaseNumberOfJunctions();
                }
            }
        }

        int count = m_answerList.Count();
        for (int i = 0; i < count; i++)
        {
            Answer answer = m_answerList.Get(i);

            int length = answer.GetLength();
            int junctionCount = answer.GetNumberOfJunctions();

            // Length is 3 or less?
            if (length <= 3)
            {
                // On the smallest 3x3 grid a 3-letter answer can only be crossed once per crossing
                // word, so a single junction is accepted there.
                if ((m_width == 3) && (m_height == 3))
                {
                    // We accept one junction only:
                    if (junctionCount < 1)
                    {
                        return result;
                    }
                }
                else
                {
                    // Must have at least 2 junctions:
                    if (junctionCount < 2)
                    {
                        return result;
                    }
                }
            }
            // Length is 4 or 5?
            else if ((length > 3) && (length <= 5))
            {
                // Must have at least 2 junctions:
                if (junctionCount < 2)
                {
                    return result;
                }
            }
            // Length is higher than 5?
            else if (length > 5)
            {
                // Must have at least 3 junctions:
                if (junctionCount < 3)
                {
                    return result;
                }
            }
        }

        result = true;
        return result;
    }

    /**
     * Checks that every answer can be reached from the first one by crossing at junctions. The
     * answers reached are gathered in m_connectedAnswers, and the result is true when that count
     * equals the list size. With no answers the puzzle counts as connected. The map is cleared
     * before returning so the next call starts empty.
     */
    public boolean HasNoIslands()
    {
        boolean result = false;

        int count = m_answerList.Count();
        if (count > 0)
        {
            // The starting answer is put into the map before the walk begins, so a crossing that
            // leads back to it is recognised as already visited.
            Answer answer = m_answerList.Get(0);

            // Add first answer in this island:
            m_connectedAnswers.put(answer.GetId(), answer);

            // Add all answers which are connected to this one, via junctions:
            AddConnectedAnswers(answer);

            // Check if all answers are connected:
            int connectedSize = m_connectedAnswers.size();
            m_connectedAnswers.clear();

            if (count == connectedSize)
            {
                result = true;
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Depth-first walk over the cells an answer covers, starting at its first letter. At each
     * junction it follows the answer running the other way: a horizontal answer picks up vertical
     * ids and a vertical answer picks up horizontal ids. The recursion ends because each id is
     * added to the map before its answer is walked, so no answer is expanded twice.
     */
    private void AddConnectedAnswers(Answer answer)
    {
        // Start at first letter:
        int posX = answer.GetPosition().x;
        int posY = answer.GetPosition().y;

        if (answer.GetDirection() == Answer.DIRECTION.HORIZONTAL)
        {
            for (int x = posX; x < (answer.GetLength() + posX); x++)
            {
                Cell cell = GetCell(x, posY);

                if (cell.IsJunction())
                {
                    int id = cell.GetAnswerIdVertical();
                    Answer connectedAnswer = m_answerList.GetById(id);
                    if (!m_connectedAnswers.containsKey(id))
                    {
                        m_connectedAnswers.put(id, connectedAnswer);

                        // Continue with the new answer:
                        AddConnectedAnswers(connectedAnswer);
                    }
                }
            }
        }
        else if (answer.GetDirection() == Answer.DIRECTION.VERTICAL)
        {
            for (int y = posY; y < (answer.GetLength() + posY); y++)
            {
                Cell cell = GetCell(posX, y);

                if (cell.IsJunction())
                {
                    int id = cell.GetAnswerIdHorizontal();
                    Answer connectedAnswer = m_answerList.GetById(id);
                    if (!m_connectedAnswers.containsKey(id))
                    {
                        m_connectedAnswers.put(id, connectedAnswer);

                        // Continue with the new answer:
                        AddConnectedAnswers(connectedAnswer);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the question list's Contains with the id as given.
     */
    public boolean IsQuestionAlreadyUsed(int questionId)
    {
        return m_questionList.Contains(questionId);
    }

    /**
     * Compares answer texts with String.equals, so the match is exact and case-sensitive; the
     * first match ends the scan.
     */
    public boolean IsAnswerAlreadyUsed(Answer answer)
    {
        boolean result = false;

        int count = m_answerList.Count();
        for (int i = 0; i < count; i++)
        {
            if (m_answerList.Get(i).GetText().equals(answer.GetText()))
            {
                result = true;
                return result;
            }
        }

        return result;
    }

    /**
     * Only horizontal answers count, and a row is used when one starts on it; vertical answers
     * that pass through the row are ignored.
     */
    public boolean IsRowUsed(int row)
    {
        boolean result = false;

        int count = m_answerList.Count();
        for (int i = 0; i < count; i++)
        {
            Answer answer = m_answerList.Get(i);
            if (answer.GetDirection() == Answer.DIRECTION.HORIZONTAL)
            {
                if (answer.GetPosition().y == row)
                {
                    result = true;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Stores the given Answer object itself, so later changes the caller makes to it, such as
     * junction counts, show up in this puzzle.
     */
    public void AddAnswer(Answer answer)
    {
        if (answer == null)
        {
            throw new NullPointerException("argument is null!");
        }
        m_answerList.Add(answer);
    }

    public void AddQuestion(Question question)
    {
        if (question == null)
        {
            throw new NullPointerException("argument is null!");
        }
        // Stores the result of Question.Copy rather than the caller's object.
        m_questionList.Add(Question.Copy(question));
    }

    /**
     * Scores layout flaws, where a higher total is worse. The checks are long runs of unused cells
     * in rows and columns, rows or columns that are almost empty, answers with too few junctions,
     * too few answers on 5x5 and 7x7 grids, and coverage below a size-dependent threshold.
     * Junction counts are read from the answers as they stand, so they reflect whatever
     * HasAnswersEnoughJunctions has already added.
     */
    public int GetPenalty()
    {
        int penalty = 0;

        final int penaltyForThreeLetterAnswerWithOneJunction = 1;
        final int penaltyForTooLittleAnswers = 1;
        final int penaltyForTooMuchUnused = 1;
        final int penaltyForTooLittleJunctionsInLongAnswers = 2;
        final int penaltyForTooLittleCharsOnLine = 4;
        final int penaltyForLongLineOfUnused = 3;

        // Check horizontal lines for not allowed lengths of unused space:
        for(int y = 0; y < m_height; y++)
        {
            boolean previousWasNotUsed = false;
            int count = 0;

            for(int x = 0; x < m_width; x++)
            {
                if (GetCell(x, y).GetType() == Cell.CELL_TYPE.NOT_USED)
                {
                    count++;
                    // The penalty is added once per run, at the moment the run reaches exactly the
                    // limit. On a grid narrower than 9, a run of 4 unused cells therefore costs 3
                    // once, and a second run on the same row costs 3 again.
                    if (previousWasNotUsed)
                    {
                        // Is gap allowed?
                        if (m_width < 9)
                        {
                            if (count == 3) // No gaps of 3 and more in x direction:
                            {
                                penalty += penaltyForLongLineOfUnused;
                            }
                        }
                        else
                        {
                            if (count == 5) // No gaps of 5 and more in x direction:
                            {
                                penalty += penaltyForLongLineOfUnused;
                            }
                        }
                    }
                    previousWasNotUsed = true;
                }
                else
                {
                    // A used cell ends the current run, so gaps are measured only between used
                    // cells or the grid edges.
                    count = 0;
                    previousWasNotUsed = false;
                }
            }
        }

        // Check vertical lines for not allowed lengths of unused space:
        for(int x = 0; x < m_width; x++)
        {
            boolean previousWasNotUsed = false;
            int count = 0;

            for(int y = 0; y < m_height; y++)
            {
                if (GetCell(x, y).GetType() == Cell.CELL_TYPE.NOT_USED)
                {
                    count++;
                    if (previousWasNotUsed)
                    {
                        // Is gap allowed?
                        if (m_height < 9)
                        {
                            if (count == 3) // No gaps of 3 and more in y direction:
                            {
                                penalty += penaltyForLongLineOfUnused;
                            }
                        }
                        else
                        {
                            if (count == 5) // No gaps of 5 and more in y direction:
                            {
                                penalty += penaltyForLongLineOfUnused;
                            }
                        }
                    }
                    previousWasNotUsed = true;
                }
                else
                {
                    count = 0;
                    previousWasNotUsed = false;
                }
            }
        }

        // Check left and right lines for texts that are too extremely positioned:
        // This should be allowed for minimum puzzle size:
        if ((m_height > 3) || (m_width > 3))
        {
            // Check for lines that have for example only one character on the first position:
            for (int y = 0; y < m_height; y++)
            {
                int count = 0;
                for (int x = 0; x < m_width; x++)
                {
                    if (GetCell(x, y).GetType() != Cell.CELL_TYPE.NOT_USED)
                    {
                        count++;
                    }
                }

                // A row with at most one used cell costs 4 on the top or bottom edge and 8 in the
                // interior, since a near-empty interior line splits the grid more visibly.
                if (count <= 1)
                {
                    if ((y == 0) || (y == m_height - 1))
                    {
                        penalty += penaltyForTooLittleCharsOnLine;
                    }
                    else
                    {
                        penalty += 2 * penaltyForTooLittleCharsOnLine;
                    }
                }

                // Special case for width 9:
                if (m_width == 9)
                {
                    if (count <= 2)
                    {
                        penalty += penaltyForTooLittleCharsOnLine;
                    }
                }
            }
            for (int x = 0; x < m_width; x++)
            {
                int count = 0;
                for (int y = 0; y < m_height; y++)
                {
                    if (GetCell(x, y).GetType() != Cell.CELL_TYPE.NOT_USED)
                    {
                        count++;
                    }
                }

                if (count <= 1)
                {
                    if ((x == 0) || (x == m_width - 1))
                    {
                        penalty += penaltyForTooLittleCharsOnLine;
                    }
                    else
                    {
                        penalty += 2 * penaltyForTooLittleCharsOnLine;
                    }
                }
            }
        }

        int numberOfAnswers = m_answerList.Count();

        // Check these special cases for puzzles that do not have a default layout:
        if ((m_height > 3) || (m_width > 3))
        {
            for (int i = 0; i < numberOfAnswers; i++)
            {
                Answer answer = m_answerList.Get(i);

                // Check for three-letter-answer with too little junctions:
                if (answer.GetLength() == 3)
                {
                    if (answer.GetNumberOfJunctions() <= 1)
                    {
                        penalty += penaltyForThreeLetterAnswerWithOneJunction; // Three-letter-answer has only one (or zero) junction(s)
                    }
                }
                // Check for answers with five letters and up with too little junctions:
                else if ((answer.GetLength() >= 5) && (answer.GetLength() < 9))
                {
                    if (answer.GetNumberOfJunctions() < 3)
                    {
                        penalty += penaltyForTooLittleJunctionsInLongAnswers; // Answer with five letters and up has too little junctions
                    }
                }
                // Check for answers with nine letters and up with too little junctions:
                else if ((answer.GetLength() >= 9) && (answer.GetLength() < 11))
                {
                    if (answer.GetNumberOfJunctions() < 4)
                    {
                        penalty += penaltyForTooLittleJunctionsInLongAnswers; // Answer with nine letters and up has too little junctions
                    }
                }
                // Check for answers with eleven letters and up with too little junctions:
                else if (answer.GetLength() >= 11)
                {
                    if (answer.GetNumberOfJunctions() < 5)
                    {
                        penalty += penaltyForTooLittleJunctionsInLongAnswers; // Answer with eleven letters and up has too little junctions
                    }
                }
            }
        }

        // Check aspect dimensions for too little answers:
        if ((m_height == 5) && (m_width == 5))
        {
            if (numberOfAnswers < 5)
            {
                penalty += penaltyForTooLittleAnswers;
            }
        }
        else if ((m_height == 7) && (m_width == 7))
        {
            if (numberOfAnswers < 7)
            {
                penalty += penaltyForTooLittleAnswers;
            }
        }

        int coverage = GetCoverage();
        // The minimum coverage is 65 percent on 9x9, 63 percent on other grids with a side over 7,
        // and 70 percent otherwise. For example, a 5x5 grid with 8 unused cells has 68 percent
        // coverage and costs 1.
        if ((m_height > 7) || (m_width > 7))
        {
            if ((m_height == 9) && (m_width == 9))
            {
                if (coverage < 65)
                {
                    penalty += penaltyForTooMuchUnused;
                }
            }
            else
            {
                if (coverage < 63)
                {
                    penalty += penaltyForTooMuchUnused;
                }
            }
        }
        else
        {
            if (coverage < 70)
            {
                penalty += penaltyForTooMuchUnused;
            }
        }

        return penalty;
    }

    /**
     * Returns the percentage of cells in use, rounded to the nearest integer. For example, 6
     * unused cells in 5x5 gives round((1 - 6/25) * 100) = 76. For a 0x0 grid the division in
     * double gives NaN, and Math.round of NaN yields 0.
     */
    public int GetCoverage()
    {
        int cellCount = m_width * m_height;
        int cellCountUnused = 0;

        for(int y = 0; y < m_height; y++)
        {
            for(int x = 0; x < m_width; x++)
            {
                if (GetCell(x, y).GetType() == Cell.CELL_TYPE.NOT_USED)
                {
                    cellCountUnused++;
                }
            }
        }

        return (int) Math.round((1.0 - ((double) cellCountUnused / cellCount)) * 100);
    }

    /**
     * Scans column by column and returns false at the first cell whose own IsSolved check fails; a
     * 0x0 grid counts as solved.
     */
    public boolean IsSolved()
    {
        for(int x = 0; x < m_width; x++)
        {
            for(int y = 0; y < m_height; y++)
            {
                Cell cell = GetCell(x, y);
                if (! cell.IsSolved())
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same scan as IsSolved, but it asks each cell only whether it has been filled in, not whether
     * the letter is correct.
     */
    public boolean IsCompleted()
    {
        for(int x = 0; x < m_width; x++)
        {
            for(int y = 0; y < m_height; y++)
            {
                Cell cell = GetCell(x, y);
                if (! cell.IsFilledIn())
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True unless some cell holds a player character, so a grid of zero size is empty; the scan
     * stops at the first cell with user input.
     */
    public boolean IsEmpty()
    {
        boolean result = true;

        for(int x = 0; x < m_width; x++)
        {
            for (int y = 0; y < m_height; y++)
            {
                Cell cell = GetCell(x, y);
                if (cell.IsUserCharPresent())
                {
                    return false;
                }
            }
        }
        return result;
    }

    public int GetWidth()
    {
        return m_width;
    }

    public int GetHeight()
    {
        return m_height;
    }
}
