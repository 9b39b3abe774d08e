package org.tellevio.crosswordpuzzle;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PuzzleReader
{
    private static final int MAX_LENGTH_TITLE = 50;
    private static final int MAX_LENGTH_AUTHOR = 25;
    private static final int MAX_LENGTH_COPYRIGHT = 35;
    /**
     * Raw text of a text-based file; ReadSections empties it once it has parsed the sections.
     */
    private String m_content;
    /**
     * Raw bytes of a binary Across Lite file. LoadAcrossPuz drops the reference after reading the
     * clues, so the byte helpers below work only while that load is in progress.
     */
    private byte[] m_bytes;
    /**
     * Dutch message for the user about the last failed load, emptied on success. Some failure
     * paths leave it empty, such as an unsupported type in the overloads without a Context or a
     * KWP string that is rejected.
     */
    private String m_error;
    private String m_title;
    private String m_author;
    private String m_copyright;
    /**
     * Solution grid indexed as [column][row]. A '.' marks a block, and once a loader has accepted
     * the grid the other entries are upper-case letters.
     */
    private char m_grid[][];
    /**
     * Clue texts in the order AddAnswer consumes them. Entry i of the across list belongs to the
     * i-th across answer CreatePuzzle finds, and the down list is indexed by answer id minus the
     * across list size.
     */
    private List<String> m_questionsHorizontal;
    private List<String> m_questionsVertical;
    /**
     * Puzzle built by the last load. Reset sets it to null, and the loaders set it to null again
     * when CreatePuzzle reports failure.
     */
    private CrosswordPuzzle m_puzzle;
    private int m_columns;
    private int m_rows;

    /**
     * The clue lists stay null here. Every Load overload calls Reset first, which creates them, so
     * the loaders can add to them without a null check.
     */
    PuzzleReader()
    {
        m_content = "";
        m_bytes = null;
        m_error = "";
        m_title = "";
        m_author = "";
        m_copyright = "";
        m_puzzle = null;
        m_columns = 0;
        m_rows = 0;
        m_grid = null;
        m_questionsHorizontal = null;
        m_questionsVertical = null;
    }

    /**
     * Reset clears this at the start of every Load, so it returns null until some loader has
     * assigned a puzzle.
     */
    public CrosswordPuzzle GetPuzzle()
    {
        return m_puzzle;
    }

    public String GetError()
    {
        return m_error;
    }

    /**
     * Clears everything a previous load left behind and gives the loaders fresh, empty clue lists.
     * Because every Load starts with this call, one reader can be reused for several files.
     */
    private void Reset()
    {
        m_content = "";
        m_error = "";
        m_bytes = null;
        m_puzzle = null;
        m_title = "";
        m_author = "";
        m_copyright = "";
        m_columns = 0;
        m_rows = 0;
        m_grid = null;
        m_questionsHorizontal = new ArrayList<String>();
        m_questionsVertical = new ArrayList<String>();
    }

    /**
     * Loads from text already in memory; only KWP and Across Lite text are accepted here, and any
     * other type returns false without an error message.
     */
    public boolean Load(String content, FileUtils.PUZZLE_DATA_TYPE dataType)
    {
        Reset();
        if (dataType == FileUtils.PUZZLE_DATA_TYPE.KWP)
        {
            m_content = content;

            CrosswordPuzzle puzzle = new CrosswordPuzzle();
            // When CrosswordPuzzle rejects the string, m_error keeps the empty value from Reset,
            // so GetError gives no reason for this failure.
            if (!puzzle.LoadFromString(m_content))
            {
                return false;
            }
            m_puzzle = puzzle;
        }
        else if (dataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT)
        {
            m_content = content;

            if (!LoadAcrossTxt())
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        m_error = "";
        return true;
    }

    /**
     * Binary input is accepted only as Across Lite PUZ. A null array or another type returns false
     * with an empty message, while a failed parse keeps the message set by LoadAcrossPuz.
     */
    public boolean Load(byte[] content, FileUtils.PUZZLE_DATA_TYPE dataType)
    {
        Reset();
        boolean result = false;
        if (dataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_PUZ)
        {
            m_bytes = content;
            if ((m_bytes != null) && (LoadAcrossPuz()))
            {
                m_error = "";
                result = true;
            }
        }
        return result;
    }

    public boolean Load(InputStream inputStream, FileUtils.PUZZLE_DATA_TYPE dataType)
    {
        Reset();
        // Only XPF is accepted for stream input. The stream is closed here, on success and failure.
        if (dataType == FileUtils.PUZZLE_DATA_TYPE.XPF)
        {
            try (inputStream)
            {
                if (!LoadXpf(inputStream))
                {
                    return false;
                }
                inputStream.close();
            }
            catch (Exception e)
            {
                m_error = "Het bestand kan niet worden ingelezen";
                return false;
            }
            m_error = "";
            return true;
        }
        return false;
    }

    /**
     * Picks the format from the file name through FileUtils.GetPuzzleDataType, then reads the file
     * the way that format needs: text with a fixed charset, raw bytes, or a stream. An empty name
     * returns false with no message, and an unrecognised type gets the unsupported-format message.
     */
    public boolean Load(Context context, String filename)
    {
        Reset();
        if (filename.isEmpty())
        {
            return false;
        }
        FileUtils.PUZZLE_DATA_TYPE dataType = FileUtils.GetPuzzleDataType(filename);
        if (dataType == FileUtils.PUZZLE_DATA_TYPE.KWP)
        {
            // KWP and Across Lite text are read as ISO-8859-1, and an empty result is reported as
            // an unreadable file.
            m_content = FileUtils.GetFileContent(context, filename, "ISO-8859-1");
            if (m_content.isEmpty())
            {
                m_error = "Het bestand kan niet worden ingelezen";
                return false;
            }

            CrosswordPuzzle puzzle = new CrosswordPuzzle();
            if (!puzzle.LoadFromString(m_content))
            {
                return false;
            }
            m_puzzle = puzzle;
        }
        else if (dataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT)
        {
            m_content = FileUtils.GetFileContent(context, filename, "ISO-8859-1");
            if (m_content.isEmpty())
            {
                m_error = "Het bestand kan niet worden ingelezen";
                return false;
            }

            if (!LoadAcrossTxt())
            {
                return false;
            }
        }
        else if (dataType == FileUtils.PUZZLE_DATA_TYPE.ACROSS_PUZ)
        {
            // A null byte array gets no message of its own here, so m_error then stays empty; only
            // LoadAcrossPuz sets messages on this path.
            m_bytes = FileUtils.GetBinaryFileContent(filename);
            if ((m_bytes == null) || (!LoadAcrossPuz()))
            {
                return false;
            }
        }
        else if (dataType == FileUtils.PUZZLE_DATA_TYPE.XPF)
        {
            // The stream is closed on every path out of this block.
            try (InputStream inputStream = FileUtils.GetInputStream(context, filename))
            {
                if (!LoadXpf(inputStream))
                {
                    return false;
                }
                inputStream.close();
            }
            catch (Exception e)
            {
                m_error = "Het bestand kan niet worden ingelezen";
                return false;
            }
        }
        else if (dataType == FileUtils.PUZZLE_DATA_TYPE.IPUZ)
        {
            // IPUZ is read as UTF-8, unlike the ISO-8859-1 text formats above.
            m_content = FileUtils.GetFileContent(context, filename, "UTF-8");
            if (m_content.isEmpty())
            {
                m_error = "Het bestand kan niet worden ingelezen";
                return false;
            }

            if (!LoadIpuz())
            {
                return false;
            }
        }
        else
        {
            m_error = "Het bestand is geen ondersteund puzzel formaat";
            return false;
        }

        m_error = "";
        return true;
    }

    /**
     * Parses the XML format in a fixed order: it checks the header text lengths and the size,
     * builds the grid from the Grid rows, collects clues by direction and number, and then lets
     * CreatePuzzle assemble the puzzle. Malformed XML, a missing element and a non-numeric size or
     * clue number all throw. They end in the final catch, which gives the generic XPF message.
     */
    private boolean LoadXpf(InputStream inputStream)
    {
        try
        {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try
            {
                // These features stop the parser from fetching external entities and DTDs that the
                // file names, so parsing uses only the stream's own content.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // Niet elke parser ondersteunt deze instellingen
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);
            // The check matches a substring, so any root element whose name contains "Puzzles"
            // passes.
            String rootElementName = doc.getDocumentElement().getNodeName();
            if (!rootElementName.contains("Puzzles"))
            {
                m_error = "Het bestand is geen XPF Universal Crossword Puzzle formaat";
                return false;
            }
            // Only the first Puzzle element is read; any later puzzles in the same file are
            // ignored.
            NodeList nodeList = doc.getElementsByTagName("Puzzle");
            if (nodeList.getLength() <= 0)
            {
                m_error = "Het bestand is geen XPF Universal Crossword Puzzle formaat";
                return false;
            }
            Node puzzleNode = nodeList.item(0);
            if (puzzleNode.getNodeType() == Node.ELEMENT_NODE)
            {
                Element puzzleElement = (Element)puzzleNode;
                m_title = puzzleElement.getElementsByTagName("Title").item(0).getTextContent();
                m_title = Utils.RemoveTrailingSpecialCharacters(m_title);
                if (m_title.length() > MAX_LENGTH_TITLE)
                {
                    m_error = "De titel mag niet meer dan 50 tekens bevatten";
                    return false;
                }

                m_author = puzzleElement.getElementsByTagName("Author").item(0).getTextContent();
                m_author = Utils.RemoveTrailingSpecialCharacters(m_author);
                if (m_author.length() > MAX_LENGTH_AUTHOR)
                {
                    m_error = "De auteur mag niet meer dan 25 tekens bevatten";
                    return false;
                }

                m_copyright = puzzleElement.getElementsByTagName("Copyright").item(0).getTextContent();
                m_copyright = Utils.RemoveTrailingSpecialCharacters(m_copyright);
                if (m_copyright.length() > MAX_LENGTH_COPYRIGHT)
                {
                    m_error = "De copyright tekst mag niet meer dan 35 tekens bevatten";
                    return false;
                }

                // A value that is not an integer throws NumberFormatException, which the outer
                // catch turns into the generic XPF message.
                m_columns = Integer.parseInt(puzzleElement.getElementsByTagName("Cols").item(0).getTextContent());
                m_rows = Integer.parseInt(puzzleElement.getElementsByTagName("Rows").item(0).getTextContent());

                // Every loader uses the same bounds: 3 to 25 columns and 3 to 25 rows.
                if (m_columns < 3)
                {
                    m_error = "Het aantal kolommen mag niet kleiner dan drie zijn";
                    return false;
                }
                if (m_columns > 25)
                {
                    m_error = "Het aantal kolommen mag niet groter dan 25 zijn";
                    return false;
                }
                if (m_rows < 3)
                {
                    m_error = "Het aantal rijen mag niet kleiner dan drie zijn";
                    return false;
                }
                if (m_rows > 25)
                {
                    m_error = "Het aantal rijen mag niet groter dan 25 zijn";
                    return false;
                }

                // Each element child of Grid is one row, whatever its tag name. The node type
                // check skips text nodes, such as the whitespace between rows.
                Node gridNode = puzzleElement.getElementsByTagName("Grid").item(0);
                NodeList rowNodes = gridNode.getChildNodes();
                int rowCounter = 0;
                String grid = "";
                for (int index = 0; index < rowNodes.getLength(); index++)
                {
                    Node rowNode = rowNodes.item(index);
                    if (rowNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element rowElement = (Element)rowNode;
                        String row = rowElement.getTextContent().trim();
                        // Each row is trimmed before its length is checked. Whitespace around a
                        // row is allowed, but the row itself must hold exactly m_columns
                        // characters.
                        if (row.length() != m_columns)
                        {
                            m_error = "Het aantal kolommen in de <Grid> sectie is niet correct";
                            return false;
                        }
                        // The rows are joined with newlines so that one text can be tested for a
                        // solution and then split back into lines below.
                        grid = grid + row + "\n";
                        rowCounter++;
                    }
                }
                if (rowCounter != m_rows)
                {
                    m_error = "Het aantal rijen in de <Grid> sectie is niet correct";
                    return false;
                }

                // Als er helemaal geen oplossing is ingevuld laat het bestand dan niet toe.
                char lastChar = '.';
                // Letters of either case are compared with the first letter seen, and only a
                // second, different letter clears noSolution. A grid such as "XXX" / "X.X", filled
                // with one repeated letter, is refused as having no solution, while "CAT" / "A.X"
                // is accepted.
                int length = grid.length();
                boolean noSolution = true;
                for (int index = 0; index < length; index++)
                {
                    char c = grid.charAt(index);
                    if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')))
                    {
                        if (lastChar == '.')
                        {
                            lastChar = c;
                        }
                        else if (lastChar != c)
                        {
                            noSolution = false;
                            break;
                        }
                    }
                }
                if (noSolution)
                {
                    m_error = "Puzzel bestanden zonder oplossing worden niet ondersteund";
                    return false;
                }

                // Every row in grid is non-empty after the checks above, so the split gives
                // exactly m_rows lines and index is the row number.
                String[] gridlines = grid.split("\n");
                int numberGridLines = gridlines.length;
                m_grid = new char[m_columns][m_rows];
                for (int index = 0; index < numberGridLines; index++)
                {
                    gridlines[index] = gridlines[index].trim();
                    if (!gridlines[index].isEmpty())
                    {
                        int lineLength = gridlines[index].length();
                        for (int x = 0; x < lineLength; x++)
                        {
                            char c = gridlines[index].charAt(x);
                            // Only a lower-case 'y' is raised to upper case; any other lower-case
                            // letter fails the check below.
                            if (c == 'y')
                            {
                                c = 'Y';
                            }
                            if ((c != '.') && ((c < 'A') || (c > 'Z')))
                            {
                                m_error = "Er is een ongeldig teken ('" + c + "') in de <Grid> sectie gebruikt";
                                return false;
                            }
                            m_grid[x][index] = c;
                        }
                    }
                }

                // Clue elements are read in document order. The Num attribute must parse as an
                // integer, or the whole load fails through the catch.
                Node cluesNode = puzzleElement.getElementsByTagName("Clues").item(0);
                NodeList clueNodes = cluesNode.getChildNodes();

                List<Question> questionsHorizontal = new ArrayList<Question>();
                List<Question> questionsVertical = new ArrayList<Question>();

                for (int index = 0; index < clueNodes.getLength(); index++)
                {
                    Node clueNode = clueNodes.item(index);
                    if (clueNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element clueElement = (Element)clueNode;
                        String text = clueElement.getTextContent().trim();
                        int number = Integer.parseInt(clueElement.getAttribute("Num"));
                        if (text.length() > 100)
                        {
                            m_error = "Een omschrijving mag niet meer dan 100 tekens bevatten";
                            return false;
                        }
                        Question question = new Question(number, text);
                        // A clue whose Dir is neither "Across" nor "Down" is dropped without an
                        // error.
                        if (clueElement.getAttribute("Dir").equals("Across"))
                        {
                            questionsHorizontal.add(question);
                        }
                        else if (clueElement.getAttribute("Dir").equals("Down"))
                        {
                            questionsVertical.add(question);
                        }
                    }
                }

                // Clues are put in order by number, counting from 1 to columns*rows and taking the
                // first clue with each number. Duplicates after the first and numbers outside that
                // range are left out. Across clues numbered 4, 1 and 2 end up in the order 1, 2,
                // 4, which follows the row-major order in which CreatePuzzle finds answers when
                // the file numbers its clues in reading order.
                int max = m_columns * m_rows;
                for (int number = 1; number <= max; number++)
                {
                    for (Question question : questionsHorizontal)
                    {
                        if (question.GetId() == number)
                        {
                            m_questionsHorizontal.add(question.GetText());
                            break;
                        }
                    }

                    for (Question question : questionsVertical)
                    {
                        if (question.GetId() == number)
                        {
                            m_questionsVertical.add(question.GetText());
                            break;
                        }
                    }
                }
            }

            // CreatePuzzle sets its own message on failure. m_puzzle is set to null so that
            // GetPuzzle does not return a half-built puzzle.
            if (!CreatePuzzle())
            {
                m_puzzle = null;
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            m_error = "Het bestand is geen XPF Universal Crossword Puzzle formaat";
            return false;
        }
    }

    /**
     * Parses IPUZ JSON. The text must be wrapped as ipuz( ... ) and the version and kind must
     * match; the dimensions, solution and clues are then read from nested values before
     * CreatePuzzle builds the puzzle. Every exception, from malformed JSON to a missing key or a
     * failed cast, ends in the generic IPUZ message.
     */
    private boolean LoadIpuz()
    {
        try
        {
            String json = m_content.trim();
            // The wrapper must open the trimmed text: ipuz({...}) has start 0, and any text before
            // "ipuz(" fails. After the five-character prefix is cut off, the last character must
            // be ')', and it is removed to leave bare JSON.
            int start = json.indexOf("ipuz(");
            if (start != 0)
            {
                m_error = "Het bestand is geen IPUZ bestandsformaat";
                return false;
            }
            json = json.substring(5);
            if (json.charAt(json.length() - 1) != ')')
            {
                m_error = "Het bestand is geen IPUZ bestandsformaat";
                return false;
            }
            json = json.substring(0, json.length() - 1);

            JSONParser jsonParser = new JSONParser();
            // The cast needs a JSON object at the top level; a top-level array makes it throw. The
            // map is copied into a JSONObject for the key lookups below.
            Map<String, String> jsonMap = (Map)jsonParser.parse(json);
            JSONObject jsonReader = new JSONObject(jsonMap);

            String version = jsonReader.get("version").toString();
            if (!version.equalsIgnoreCase("http://ipuz.org/v1"))
            {
                m_error = "Het bestand is geen IPUZ bestandsformaat";
                return false;
            }

            // kind is matched as a substring, so any value that contains crossword#1 passes.
            String kind = jsonReader.get("kind").toString();
            if (!(kind.contains("crossword#1") || (kind.contains("crypticcrossword#1"))))
            {
                m_error = "Het bestand is geen IPUZ bestandsformaat";
                return false;
            }

            if (jsonReader.containsKey("title"))
            {
                m_title = jsonReader.get("title").toString();
                m_title = Utils.ReplaceEscapeChars(m_title);
                if (m_title.length() > MAX_LENGTH_TITLE)
                {
                    m_error = "De titel mag niet meer dan 50 tekens bevatten";
                    return false;
                }
            }

            if (jsonReader.containsKey("author"))
            {
                m_author = jsonReader.get("author").toString();
                m_author = Utils.ReplaceEscapeChars(m_author);
                if (m_author.length() > MAX_LENGTH_AUTHOR)
                {
                    m_error = "De auteur mag niet meer dan 25 tekens bevatten";
                    return false;
                }
            }

            if (jsonReader.containsKey("copyright"))
            {
                m_copyright = jsonReader.get("copyright").toString();
                m_copyright = Utils.ReplaceEscapeChars(m_copyright);
                if (m_copyright.length() > MAX_LENGTH_COPYRIGHT)
                {
                    m_error = "De copyright tekst mag niet meer dan 35 tekens bevatten";
                    return false;
                }
            }

            // Each nested value is turned back into JSON text with toString and parsed again to
            // get a typed map or array. The solution, each row and each clue below are read the
            // same way.
            String dimensions = jsonReader.get("dimensions").toString();
            JSONParser jsonParserDimensions = new JSONParser();
            Map<String, String> jsonMapDimensions = (Map)jsonParserDimensions.parse(dimensions);
            JSONObject jsonReaderDimensions = new JSONObject(jsonMapDimensions);
            m_columns = Integer.parseInt(jsonReaderDimensions.get("width").toString());
            m_rows = Integer.parseInt(jsonReaderDimensions.get("height").toString());
            if (m_columns < 3)
            {
                m_error = "Het aantal kolommen mag niet kleiner dan drie zijn";
                return false;
            }
            if (m_columns > 25)
            {
                m_error = "Het aantal kolommen mag niet groter dan 25 zijn";
                return false;
            }
            if (m_rows < 3)
            {
                m_error = "Het aantal rijen mag niet kleiner dan drie zijn";
                return false;
            }
            if (m_rows > 25)
            {
                m_error = "Het aantal rijen mag niet groter dan 25 zijn";
                return false;
            }

            // The grid is sized from the dimensions, so a solution with more rows or columns than
            // declared throws an index error and is reported as not IPUZ.
            m_grid = new char[m_columns][m_rows];
            String solution = jsonReader.get("solution").toString();
            JSONParser jsonParserSolution = new JSONParser();
            Object obj = jsonParserSolution.parse(solution);
            JSONArray arrayRows = (JSONArray)obj;
            for (int y = 0; y < arrayRows.size(); y++)
            {
                JSONParser jsonParserRow = new JSONParser();
                Object objRow = jsonParserRow.parse(arrayRows.get(y).toString());
                JSONArray arrayColumns = (JSONArray)objRow;
                for (int x = 0; x < arrayColumns.size(); x++)
                {
                    // Only the first character of each cell's text is used. '#' is the block
                    // marker and becomes '.'. Unlike the text formats, this loader does no case
                    // conversion, so lower-case letters are refused.
                    char c = arrayColumns.get(x).toString().charAt(0);
                    if (c == '#')
                    {
                        c = '.';
                    }
                    if ((c != '.') && ((c < 'A') || (c > 'Z')))
                    {
                        m_error = "Er is een ongeldig teken ('" + c + "') in het puzzel grid gebruikt";
                        return false;
                    }
                    m_grid[x][y] = c;
                }
            }

            List<Question> questionsHorizontal = new ArrayList<Question>();
            List<Question> questionsVertical = new ArrayList<Question>();
            String clues = jsonReader.get("clues").toString();
            JSONParser jsonParserClues = new JSONParser();
            Map<String, String> jsonMapClues = (Map)jsonParserClues.parse(clues);
            JSONObject jsonReaderClues = new JSONObject(jsonMapClues);

            String cluesAcross = jsonReaderClues.get("Across").toString();
            JSONParser jsonParserCluesAcross = new JSONParser();
            Object objCluesAcross = jsonParserCluesAcross.parse(cluesAcross);
            JSONArray arrayCluesAcross = (JSONArray)objCluesAcross;
            for (int i = 0; i < arrayCluesAcross.size(); i++)
            {
                JSONParser jsonParserClue = new JSONParser();
                Object objClue = jsonParserClue.parse(arrayCluesAcross.get(i).toString());
                JSONArray arrayClue = (JSONArray)objClue;
                // Each clue must be a two-element array of number and text, such as [1,
                // "Capital"]. Other shapes fail this size check, or the cast throws, as it does
                // for a clue written as an object.
                if (arrayClue.size() != 2)
                {
                    m_error = "Het bestand is geen IPUZ bestandsformaat";
                    return false;
                }
                int clueNumber = Integer.parseInt(arrayClue.get(0).toString());
                String clueText = Utils.ReplaceEscapeChars(arrayClue.get(1).toString());
                if (clueText.length() > 100)
                {
                    m_error = "Een omschrijving mag niet meer dan 100 tekens bevatten";
                    return false;
                }
                Question question = new Question(clueNumber, clueText);
                questionsHorizontal.add(question);
            }

            String cluesDown = jsonReaderClues.get("Down").toString();
            JSONParser jsonParserCluesDown = new JSONParser();
            Object objCluesDown = jsonParserCluesDown.parse(cluesDown);
            JSONArray arrayCluesDown = (JSONArray)objCluesDown;
            for (int i = 0; i < arrayCluesDown.size(); i++)
            {
                JSONParser jsonParserClue = new JSONParser();
                Object objClue = jsonParserClue.parse(arrayCluesDown.get(i).toString());
                JSONArray arrayClue = (JSONArray)objClue;
                if (arrayClue.size() != 2)
                {
                    m_error = "Het bestand is geen IPUZ bestandsformaat";
                    return false;
                }
                int clueNumber = Integer.parseInt(arrayClue.get(0).toString());
                String clueText = Utils.ReplaceEscapeChars(arrayClue.get(1).toString());
                if (clueText.length() > 100)
                {
                    m_error = "Een omschrijving mag niet meer dan 100 tekens bevatten";
                    return false;
                }
                Question question = new Question(clueNumber, clueText);
                questionsVertical.add(question);
            }

            // Clues are put in order as in LoadXpf: by number from 1 to columns*rows, taking the
            // first match for each number in each direction.
            int max = m_columns * m_rows;
            for (int number = 1; number <= max; number++)
            {
                for (Question question : questionsHorizontal)
                {
                    if (question.GetId() == number)
                    {
                        m_questionsHorizontal.add(question.GetText());
                        break;
                    }
                }
                for (Question question : questionsVertical)
                {
                    if (question.GetId() == number)
                    {
                        m_questionsVertical.add(question.GetText());
                        break;
                    }
                }
            }

            if (!CreatePuzzle())
            {
                m_puzzle = null;
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            m_error = "Het bestand is geen IPUZ bestandsformaat";
            return false;
        }
    }

    private boolean LoadAcrossPuz()
    {
        try
        {
            // Java bytes are signed, so a value of 128 or more reads as negative and is refused by
            // the lower bound check.
            m_columns = m_bytes[44];
            m_rows = m_bytes[45];
            // The clue count is a little-endian 16-bit value built by GetTwoBytesAsInt from
            // offsets 46 and 47.
            int numberOfQuestions = GetTwoBytesAsInt(46);

            if (m_columns < 3)
            {
                m_error = "Het aantal kolommen mag niet kleiner dan drie zijn";
                return false;
            }
            if (m_columns > 25)
            {
                m_error = "Het aantal kolommen mag niet groter dan 25 zijn";
                return false;
            }
            if (m_rows < 3)
            {
                m_error = "Het aantal rijen mag niet kleiner dan drie zijn";
                return false;
            }
            if (m_rows > 25)
            {
                m_error = "Het aantal rijen mag niet groter dan 25 zijn";
                return false;
            }

            m_grid = new char[m_columns][m_rows];

            int x = 0;
            int y = 0;
            // The solution grid starts right after the fixed-size header, at 0x34, which is byte
            // 52.
            int offsetGrid = 0x34;

            // Als er helemaal geen oplossing is ingevuld laat dan het bestand niet toe.
            boolean noSolution = true;
            // Here one upper-case letter anywhere in the first columns*rows bytes counts as a
            // solution, so unlike the text formats a grid of one repeated letter passes.
            for (int i = offsetGrid; i < ((m_columns * m_rows) + offsetGrid); i++)
            {
                char c = (char)m_bytes[i];
                if ((c >= 'A') && (c <= 'Z'))
                {
                    noSolution = false;
                    break;
                }
            }
            if (noSolution)
            {
                m_error = "Puzzel bestanden zonder oplossing worden niet ondersteund";
                return false;
            }

            // The grid bytes are read row by row. ':' is accepted as a second block marker and
            // stored as '.'.
            for (int i = offsetGrid; i < ((m_columns * m_rows) + offsetGrid); i++)
            {
                char c = (char)m_bytes[i];
                if ((c != '.') && (c != ':') && ((c < 'A') || (c > 'Z')))
                {
                    m_error = "Er is een ongeldig teken ('" + c + "') in het puzzel grid gebruikt";
                    return false;
                }
                if (c == ':')
                {
                    c = '.';
                }
                m_grid[x][y] = c;

                x++;
                // i - offsetGrid + 1 counts the cells read so far, so x wraps to 0 and y advances
                // after every m_columns cells. With 15 columns the wraps come after i = 66 and i =
                // 81, and so on.
                if ((i - offsetGrid + 1) % m_columns == 0)
                {
                    x = 0;
                    y++;
                }
            }

            // A second block of columns*rows bytes follows the solution and is skipped, so a 15x15
            // puzzle has its title at 52 + 450 = 502.
            int offsetTitle = offsetGrid + (m_columns * m_rows * 2);
            m_title = GetBytesAsString(offsetTitle);

            // Each string is followed by one NUL byte, so the next offset is the string's length
            // plus one. In ISO-8859-1 one character is one byte, which keeps this arithmetic
            // exact.
            int offsetAuthor = offsetTitle + m_title.length() + 1;
            m_author = GetBytesAsString(offsetAuthor);

            int offsetCopyright = offsetAuthor + m_author.length() + 1;
            m_copyright = GetBytesAsString(offsetCopyright);

            int offsetQuestions = offsetCopyright + m_copyright.length() + 1;

            // Trimming and truncating happen only after every offset has been computed from the
            // raw lengths; done earlier, they would shift the clue offset.
            m_title = Utils.RemoveTrailingSpecialCharacters(Utils.Truncate(m_title.trim(), MAX_LENGTH_TITLE));
            m_author = Utils.RemoveTrailingSpecialCharacters(Utils.Truncate(m_author.trim(), MAX_LENGTH_AUTHOR));
            m_copyright = Utils.RemoveTrailingSpecialCharacters(Utils.Truncate(m_copyright.trim(), MAX_LENGTH_COPYRIGHT));

            List<String> questions = new ArrayList<String>();
            int offsetQuestion = offsetQuestions;
            for (int i = 0; i < numberOfQuestions; i++)
            {
                String question = GetBytesAsString(offsetQuestion);
                offsetQuestion += (question.length() + 1);
                questions.add(question.trim());
            }

            // The byte array is not needed once every string has been read, so the reference is
            // dropped before the clues are handed out.
            m_bytes = null;

            // The flat clue list is handed out in cell order, row by row, with the across clue
            // taken before the down clue when one cell starts both. If there are more word starts
            // than clues, questions.get throws, and the load ends in the catch.
            int questionIndex = 0;
            for (y = 0; y < m_rows; y++)
            {
                for (x = 0; x < m_columns; x++)
                {
                    if (IsStartHorizontal(x, y))
                    {
                        m_questionsHorizontal.add(questions.get(questionIndex));
                        questionIndex++;
                    }
                    if (IsStartVertical(x, y))
                    {
                        m_questionsVertical.add(questions.get(questionIndex));
                        questionIndex++;
                    }
                }
            }

            if (!CreatePuzzle())
            {
                m_puzzle = null;
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            m_error = "Het bestand is geen Across Lite formaat";
            return false;
        }
    }

    /**
     * A cell starts an across word when it and its right neighbour are letters and it is in the
     * first column or has a block on its left. The last column is excluded, which keeps x + 1
     * inside the grid. In the row "A.BC" only x = 2 qualifies.
     */
    private boolean IsStartHorizontal(int x, int y)
    {
        return ((x == 0 && (m_grid[x][y] != '.') && (m_grid[x + 1][y] != '.')) || (x > 0 && x < m_columns - 1 && m_grid[x - 1][y] == '.' && (m_grid[x][y] != '.') && (m_grid[x + 1][y] != '.')));
    }

    /**
     * Applies the IsStartHorizontal rule down a column, using the cells above and below.
     */
    private boolean IsStartVertical(int x, int y)
    {
        return ((y == 0 && (m_grid[x][y] != '.') && (m_grid[x][y + 1] != '.')) || (y > 0 && y < m_rows - 1 && m_grid[x][y - 1] == '.' && (m_grid[x][y] != '.') && (m_grid[x][y + 1] != '.')));
    }

    /**
     * Little-endian: the bytes 0x2A and 0x01 give 42 + 1 * 256 = 298. The & 0xff masks keep each
     * byte unsigned.
     */
    private int GetTwoBytesAsInt(int offset)
    {
        int b0 = (m_bytes[offset] & 0xff);
        int b1 = (m_bytes[offset + 1] & 0xff);
        return (b1 * 256) + b0;
    }

    /**
     * Returns the ISO-8859-1 text from offset up to the next NUL byte. An empty string at offset,
     * or no NUL before the end of the array, gives "", so a caller then advances by just one byte.
     */
    private String GetBytesAsString(int offset)
    {
        int length = 0;
        for (int i = offset; i < m_bytes.length; i++)
        {
            if (m_bytes[i] == 0)
            {
                length = i - offset;
                break;
            }
        }
        if (length <= 0)
        {
            return "";
        }
        else
        {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++)
            {
                bytes[i] = m_bytes[offset + i];
            }
            try
            {
                return new String(bytes, "ISO-8859-1");
            }
            catch (Exception e)
            {
                return "";
            }
        }
    }

    /**
     * Across Lite text: ReadSections fills the shared fields, and CreatePuzzle then builds the
     * puzzle from them.
     */
    private boolean LoadAcrossTxt()
    {
        if (!ReadSections())
        {
            return false;
        }
        if (!CreatePuzzle())
        {
            m_puzzle = null;
            return false;
        }

        m_error = "";
        return true;
    }

    private boolean ReadSections()
    {
        if (m_content.isEmpty())
        {
            return false;
        }

        int startHeader = m_content.indexOf("<ACROSS PUZZLE>");
        if (startHeader < 0)
        {
            m_error = "Het bestand is geen Across Lite tekst formaat";
            return false;
        }

        int startTitle = m_content.indexOf("<TITLE>");
        if (startTitle < 0)
        {
            m_error = "De sectie <TITLE> ontbreekt";
            return false;
        }
        if (startTitle < startHeader)
        {
            m_error = "De sectie <TITLE> hoort na <ACROSS PUZZLE> te komen";
            return false;
        }

        int startAuthor = m_content.indexOf("<AUTHOR>");
        if (startAuthor < 0)
        {
            m_error = "De sectie <AUTHOR> ontbreekt";
            return false;
        }
        if (startAuthor < startTitle)
        {
            m_error = "De sectie <AUTHOR> hoort na de sectie <TITLE> te komen";
            return false;
        }

        int startCopyright = m_content.indexOf("<COPYRIGHT>");
        if (startCopyright < 0)
        {
            m_error = "De sectie <COPYRIGHT> ontbreekt";
            return false;
        }
        if (startCopyright < startAuthor)
        {
            m_error = "De sectie <COPYRIGHT> hoort na de sectie <AUTHOR> te komen";
            return false;
        }

        int startSize = m_content.indexOf("<SIZE>");
        if (startSize < 0)
        {
            m_error = "De sectie <SIZE> ontbreekt";
            return false;
        }
        if (startSize < startCopyright)
        {
            m_error = "De sectie <SIZE> hoort na de sectie <COPYRIGHT> te komen";
            return false;
        }

        int startGrid = m_content.indexOf("<GRID>");
        if (startGrid < 0)
        {
            m_error = "De sectie <GRID> ontbreekt";
            return false;
        }
        if (startGrid < startSize)
        {
            m_error = "De sectie <GRID> hoort na de sectie <SIZE> te komen";
            return false;
        }

        int startAcross = m_content.indexOf("<ACROSS>");
        if (startAcross < 0)
        {
            m_error = "De sectie <ACROSS> ontbreekt";
            return false;
        }
        if (startAcross < startGrid)
        {
            m_error = "De sectie <ACROSS> hoort na de sectie <GRID> te komen";
            return false;
        }

        int startDown = m_content.indexOf("<DOWN>");
        if (startDown < 0)
        {
            m_error = "De sectie <DOWN> ontbreekt";
            return false;
        }
        if (startDown < startAcross)
        {
            m_error = "De sectie <DOWN> hoort na de sectie <ACROSS> te komen";
            return false;
        }

        int startNotepad = m_content.indexOf("<NOTEPAD>");
        if ((startNotepad >= 0) && (startNotepad < startDown))
        {
            m_error = "De sectie <NOTEPAD> hoort na de sectie <DOWN> te komen";
            return false;
        }

        m_title = m_content.substring(startTitle + 7, startAuthor);
        m_title = m_title.trim();
        if (m_title.length() > MAX_LENGTH_TITLE)
        {
            m_error = "De titel mag niet meer dan 50 tekens bevatten";
            return false;
        }

        m_author = m_content.substring(startAuthor + 8, startCopyright);
        m_author = m_author.trim();
        if (m_author.length() > MAX_LENGTH_AUTHOR)
        {
            m_error = "De auteur mag niet meer dan 25 tekens bevatten";
            return false;
        }

        m_copyright = m_content.substring(startCopyright + 11, startSize);
        m_copyright = m_copyright.trim();
        if (m_copyright.length() > MAX_LENGTH_COPYRIGHT)
        {
            m_error = "De copyright tekst mag niet meer dan 35 tekens bevatten";
            return false;
        }

        String size = m_content.substring(startSize + 6, startGrid);
        size = size.trim();
        // The size must be written as "<columns>x<rows>", for example "15x15". Spaces around the
        // numbers, or other text, make it a syntax error.
        int pos = size.indexOf('x');
        if (pos < 0)
        {
            m_error = "De syntax of de <SIZE> sectie is niet correct";
            return false;
        }
        // "15x15" splits into two numbers. "15x" loses its empty trailing part and "15x15x3" gives
        // three parts, so both fail the count check; an upper-case 'X' already fails the indexOf
        // check.
        String[] numbers = size.split("x");
        int numberOfItems = numbers.length;
        if (numberOfItems != 2)
        {
            m_error = "De syntax of de <SIZE> sectie is niet correct";
            return false;
        }
        try
        {
            m_columns = Integer.parseInt(numbers[0]);
            m_rows = Integer.parseInt(numbers[1]);
        }
        catch (NumberFormatException e)
        {
            m_error = "De syntax of de <SIZE> sectie is niet correct";
            return false;
        }
        if (m_columns < 3)
        {
            m_error = "Het aantal kolommen mag niet kleiner dan drie zijn";
            return false;
        }
        if (m_columns > 25)
        {
            m_error = "Het aantal kolommen mag niet groter dan 25 zijn";
            return false;
        }
        if (m_rows < 3)
        {
            m_error = "Het aantal rijen mag niet kleiner dan drie zijn";
            return false;
        }
        if (m_rows > 25)
        {
            m_error = "Het aantal rijen mag niet groter dan 25 zijn";
            return false;
        }

        String grid = m_content.substring(startGrid + 6, startAcross);
        // Uses the same test as LoadXpf: the grid passes only once two different letters have been
        // seen.
        char lastChar = '.';
        int length = grid.length();
        boolean noSolution = true;
        for (int index = 0; index < length; index++)
        {
            char c = grid.charAt(index);
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')))
            {
                if (lastChar == '.')
                {
                    lastChar = c;
                }
                else if (lastChar != c)
                {
                    noSolution = false;
                    break;
                }
            }
        }
        if (noSolution)
        {
            m_error = "Puzzel bestanden zonder oplossing worden niet ondersteund";
            return false;
        }

        // The line break right after the GRID tag gives an empty first line, which the isEmpty
        // check skips.
        String[] gridlines = grid.split("\n");
        int numberGridLines = gridlines.length;
        m_grid = new char[m_columns][m_rows];
        int rowCounter = 0;
        for (int index = 0; index < numberGridLines; index++)
        {
            gridlines[index] = gridlines[index].trim();
            if (!gridlines[index].isEmpty())
            {
                // The row count is checked before storing so that an extra line cannot write past
                // the last row of m_grid.
                if (rowCounter >= m_rows)
                {
                    m_error = "Het aantal rijen in de <GRID> sectie is niet correct";
                    return false;
                }

                int lineLength = gridlines[index].length();
                // The trimmed line must hold exactly m_columns characters; a "15x15" size needs
                // rows of 15 characters.
                if (lineLength != m_columns)
                {
                    m_error = "Het aantal kolommen in de <GRID> sectie is niet correct";
                    return false;
                }
                for (int x = 0; x < lineLength; x++)
                {
                    char c = gridlines[index].charAt(x);
                    // As in LoadXpf, only a lower-case 'y' is raised to upper case, and other
                    // lower-case letters are refused.
                    if (c == 'y')
                    {
                        c = 'Y';
                    }
                    if ((c != '.') && ((c < 'A') || (c > 'Z')))
                    {
                        m_error = "Er is een ongeldig teken ('" + c + "') in de <GRID> sectie gebruikt";
                        return false;
                    }
                    m_grid[x][rowCounter] = c;
                }
                rowCounter++;
            }
        }
        if (rowCounter != m_rows)
        {
            m_error = "Het aantal rijen in de <GRID> sectie is niet correct";
            return false;
        }

        // Every non-empty trimmed line between the ACROSS and DOWN tags is one clue. The text has
        // no clue numbers, so only the order of the lines links each clue to its answer.
        String across = m_content.substring(startAcross + 8, startDown);
        String[] questionsHorizontal = across.split("\n");
        int countQuestionsHorizontal = questionsHorizontal.length;
        for (int i = 0; i < countQuestionsHorizontal; i++)
        {
            questionsHorizontal[i] = questionsHorizontal[i].trim();
            if (!questionsHorizontal[i].isEmpty())
            {
                if (questionsHorizontal[i].length() > 100)
                {
                    m_error = "Een omschrijving mag niet meer dan 100 tekens bevatten";
                    return false;
                }
                m_questionsHorizontal.add(questionsHorizontal[i]);
            }
        }
        // An ACROSS section with no clue lines is refused here, before CreatePuzzle and AddAnswer
        // run.
        if (m_questionsHorizontal.size() <= 0)
        {
            m_error = "Geen omschrijvingen gevonden in de <ACROSS> sectie";
            return false;
        }

        // The DOWN section runs to the end of the text, and a line holding only <NOTEPAD> ends it,
        // so notepad text is not read as clues.
        String down = m_content.substring(startDown + 6);
        String[] questionsVertical = down.split("\n");
        int countQuestionsVertical = questionsVertical.length;
        for (int i = 0; i < countQuestionsVertical; i++)
        {
            questionsVertical[i] = questionsVertical[i].trim();
            if (!questionsVertical[i].isEmpty())
            {
                if (questionsVertical[i].equals("<NOTEPAD>"))
                {
                    break;
                }
                if (questionsVertical[i].length() > 100)
                {
                    m_error = "Een omschrijving mag niet meer dan 100 tekens bevatten";
                    return false;
                }
                m_questionsVertical.add(questionsVertical[i]);
            }
        }

        if (m_questionsVertical.size() <= 0)
        {
            m_error = "Geen omschrijvingen gevonden in de <DOWN> sectie";
            return false;
        }

        // The raw text is released once every section has been copied out.
        m_content = "";
        return true;
    }

    /**
     * Builds the puzzle from m_grid and the clue lists. Across words are collected first, row by
     * row, and then down words in row-major order of their top cells, all numbered by one counter
     * that starts at 0. Each word goes to AddAnswer, which fails when the clues run out; a single
     * letter between blocks is not a word.
     */
    private boolean CreatePuzzle()
    {
        // An imported puzzle gets the highest difficulty level, the same one that AddAnswer gives
        // its answers.
        m_puzzle = new CrosswordPuzzle(m_columns, m_rows, Answer.DIFFICULTY_LEVEL_MAX);
        int answerCounter = 0;

        m_puzzle.SetTitle(m_title);
        m_puzzle.SetAuthor(m_author);
        m_puzzle.SetCopyright(m_copyright);

        // Horizontal
        for (int y = 0; y < m_rows; y++)
        {
            // text collects the letters of the current run and posX remembers where the run began.
            // The row "AB.CDE" gives "AB" at x = 0 and "CDE" at x = 3.
            String text = "";
            int posX = 0;
            for (int x = 0; x < m_columns; x++)
            {
                if (m_grid[x][y] == '.')
                {
                    if (text.length() > 1)
                    {
                        if (!AddAnswer(answerCounter, text, posX, y, Answer.DIRECTION.HORIZONTAL))
                        {
                            return false;
                        }
                        answerCounter++;
                    }
                    text = "";
                }
                else
                {
                    if (text.length() == 0)
                    {
                        posX = x;
                    }
                    text += m_grid[x][y];
                }
            }
            // A word that runs to the right edge has no closing block, so it is added after the
            // loop.
            if (text.length() > 1)
            {
                if (!AddAnswer(answerCounter, text, posX, y, Answer.DIRECTION.HORIZONTAL))
                {
                    return false;
                }
                answerCounter++;
            }
        }

        // Vertical
        for (int y = 0; y < m_rows; y++)
        {
            int posY = y;
            for (int x = 0; x < m_columns; x++)
            {
                String text = "";
                // A down word can start only in the top row or below a block; from there the
                // column is walked down to the next block or the bottom edge. In a column holding
                // "A", ".", "B", "C", the run at row 0 is a single letter and is dropped, and the
                // run from row 2 gives "BC".
                if ((y == 0 && m_grid[x][y] != '.') || (y > 0 && m_grid[x][y - 1] == '.'))
                {
                    for (int row = y; row < m_rows; row++)
                    {
                        if (m_grid[x][row] != '.')
                        {
                            if (text.length() == 0)
                            {
                                posY = y;
                            }
                            text += m_grid[x][row];
                        }
                        else
                        {
                            if (text.length() > 1)
                            {
                                if (!AddAnswer(answerCounter, text, x, posY, Answer.DIRECTION.VERTICAL))
                                {
                                    return false;
                                }
                                answerCounter++;
                            }
                            text = "";
                            break;
                        }
                    }
                    if (text.length() > 1)
                    {
                        if (!AddAnswer(answerCounter, text, x, posY, Answer.DIRECTION.VERTICAL))
                        {
                            return false;
                        }
                        answerCounter++;
                    }
                }
            }
        }

        // A grid with no word of two or more letters is refused with the same message as a file
        // without a solution.
        if (answerCounter <= 0)
        {
            m_error = "Puzzel bestanden zonder oplossing worden niet ondersteund";
            return false;
        }

        // Niet gebruikte vakjes instellen
        for (int x = 0; x < m_columns; x++)
        {
            for (int y = 0; y < m_rows; y++)
            {
                if (m_puzzle.GetCell(x, y).GetType() == Cell.CELL_TYPE.EMPTY)
                {
                    m_puzzle.GetCell(x, y).SetType(Cell.CELL_TYPE.NOT_USED);
                }
            }
        }

        return true;
    }

    /**
     * Adds one answer with its clue and writes its letters into the grid cells. The id comes from
     * the shared counter in CreatePuzzle: an across answer uses it directly as the clue index, and
     * a down answer subtracts the across clue count first.
     */
    private boolean AddAnswer(int id, String text, int x, int y, Answer.DIRECTION direction)
    {
        String questionText = "";

        int questionIndex = id;

        if (direction == Answer.DIRECTION.HORIZONTAL)
        {
            if ((questionIndex < 0) || (questionIndex >= m_questionsHorizontal.size()))
            {
                m_error = "Te weinig omschrijvingen gevonden in de <ACROSS> sectie";
                return false;
            }
            questionText = m_questionsHorizontal.get(questionIndex);
        }
        else if (direction == Answer.DIRECTION.VERTICAL)
        {
            // With 20 across clues, the first down answer has id 20 and takes down clue 0. Down
            // clues line up with down answers only when there is exactly one across clue per
            // across answer.
            questionIndex = id - m_questionsHorizontal.size();
            if ((questionIndex < 0) || (questionIndex >= m_questionsVertical.size()))
            {
                m_error = "Te weinig omschrijvingen gevonden in de <DOWN> sectie";
                return false;
            }
            questionText = m_questionsVertical.get(questionIndex);
        }
        else
        {
            return false;
        }

        // The id is passed twice to Answer's constructor and reused as the Question id, so the
        // answer and its question share one number.
        Answer answer = new Answer(id, id, text, Answer.DIFFICULTY_LEVEL_MAX);
        answer.SetDirection(direction);
        answer.SetPosition(x, y);
        m_puzzle.AddAnswer(answer);

        Question question = new Question(id, Utils.MakeFirstLetterUpperCase(questionText));
        m_puzzle.AddQuestion(question);

        // The letters are written into the cells from the start position, moving right or down.
        // Each cell records the answer id for that direction, so a cell where two words cross
        // carries both ids.
        int answerLength = text.length();
        for (int i = 0; i < answerLength; i++)
        {
            if (direction == Answer.DIRECTION.HORIZONTAL)
            {
                m_puzzle.GetCell(x + i, y).SetPuzzleChar(answer.GetText().charAt(i));
                m_puzzle.GetCell(x + i, y).SetAnswerIdHorizontal(answer.GetId());
            }
            else
            {
                m_puzzle.GetCell(x, y + i).SetPuzzleChar(answer.GetText().charAt(i));
                m_puzzle.GetCell(x, y + i).SetAnswerIdVertical(answer.GetId());
            }
        }
        return true;
    }
}
