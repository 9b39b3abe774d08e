/*
 * Builds a crossword grid of a requested size by running several worker threads that each generate
 * random candidate puzzles from a questions resource and an answers resource. Create loads and
 * filters both lists, derives a horizontal threshold from how many answers each question has, then
 * starts threads that all execute run() on this same object. Each attempt fills alternate rows
 * with horizontal answers, then every other column with vertical answers that fit the letters
 * already placed, and usable results go into a shared list under this object's monitor. Create
 * polls that shared state until a goal or time budget is reached, calls Stop, and returns a puzzle
 * with the lowest penalty and fewest unused cells.
 */
package org.tellevio.crosswordpuzzle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/************************************************************************************************************************

    Class CrosswordPuzzleFactory

 ************************************************************************************************************************/

public class CrosswordPuzzleFactory implements Runnable {

    /**
     * Action string of every intent sent by SendProgress; a receiver must register for this exact
     * value to see progress.
     */
    public static final String PROGRESS_BROADCAST_ID = "KruiswoordpuzzelTopperProgress";
    /**
     * Grid size bounds checked at the start of Create; a width or height outside them makes Create
     * return null before anything is loaded.
     */
    private static final int MIN_WIDTH = 3;
    private static final int MAX_WIDTH = 25;
    private static final int MIN_HEIGHT = 3;
    private static final int MAX_HEIGHT = 25;

    private Context m_context;
    private Random m_randomGenerator;
    private int m_width;
    private int m_height;
    private int m_difficultyLevel;
    /**
     * Answer-count cutoff set by CollectQuestionStats; only answers whose question has fewer
     * answers than this pass CanBeUsedHorizontally.
     */
    private int m_horizontalThreshold;
    private QuestionList m_questionList;
    private AnswerList m_answerList;
    /**
     * Accepted puzzles; worker threads add to it inside synchronized(this), and GetBestPuzzle
     * reads it after Create has called Stop.
     */
    private List<CrosswordPuzzle> m_puzzleList;
    /**
     * Stop flag and live thread count shared by Create, Stop and every worker; all reads and
     * writes happen inside synchronized(this).
     */
    private boolean m_stopGeneration = false;
    private int m_numberOfRunningThreads = 0;
    /**
     * Penalty of the best accepted puzzle so far; Create resets it to 1000 so the first usable
     * puzzle with a penalty up to that value is accepted.
     */
    private int m_lowestPenalty;
    private int m_numberOfCoresUsed;
    /**
     * Attempts made by all threads, including ones GeneratePuzzle rejected; used as the divisor of
     * the usable percentage.
     */
    private long m_generatedCounter;
    /**
     * Attempts that passed GeneratePuzzle, whether or not they were added to the list.
     */
    private long m_isUsableCounter;
    private long m_acceptedCounter;
    /**
     * Accepted puzzles with penalty zero; any positive value ends the foreground wait and adds 20
     * points per puzzle to the progress bar.
     */
    private long m_addedWithPenaltyZero;
    /**
     * Report text built by Create and GetBestPuzzle and returned by GetGenerationResult; null
     * until the first Create call.
     */
    private String m_generationResult;


    /************************************************************************************************************************

     CrosswordPuzzleFactory( )

     ************************************************************************************************************************/

    CrosswordPuzzleFactory( Context context )
    {
        m_context = context;
        m_puzzleList = new ArrayList< CrosswordPuzzle >( );
        // One generator seeded from the clock is shared by every worker thread; java.util.Random
        // serializes its own state updates, so concurrent use does not corrupt it.
        m_randomGenerator = new Random( System.currentTimeMillis( ) );
    }


    /************************************************************************************************************************

     GetContentFileQuestions( )

     ************************************************************************************************************************/

    private String GetContentFileQuestions( )
    {
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        StringWriter stringWriter;
        String ContentFile = "";
        int c;

        try
        {
            // openRawResource throws when the resource cannot be opened; the empty string returned
            // then makes Create give up and return null.
            inputStream = m_context.getResources( ).openRawResource( R.raw.questions );
        }
        catch( Exception e )
        {
            return ContentFile;
        }

        try
        {
            // Decodes the resource as UTF-8 one character at a time into a StringWriter; an
            // exception anywhere in reading discards the partial text and yields an empty string.
            inputStreamReader = new InputStreamReader( inputStream, "UTF8" );
            stringWriter = new StringWriter( );
            if( inputStream != null && inputStreamReader != null && stringWriter != null )
            {
                c = inputStreamReader.read( );
                while( c != -1 )
                {
                    stringWriter.write( c );
                    c = inputStreamReader.read( );
                }
                stringWriter.close( );
                inputStreamReader.close( );
                inputStream.close( );
                ContentFile = stringWriter.toString( );
            }
        }
        catch( Exception e )
        {
            ContentFile = "";
        }

        return ContentFile;
    }


    /************************************************************************************************************************

     GetContentFileAnswers( )

     ************************************************************************************************************************/

    private String GetContentFileAnswers( )
    {
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        StringWriter stringWriter;
        String ContentFile = "";
        int c;

        try
        {
            inputStream = m_context.getResources( ).openRawResource( R.raw.answers );
        }
        catch( Exception e )
        {
            return ContentFile;
        }

        try
        {
            inputStreamReader = new InputStreamReader( inputStream, "UTF8" );
            stringWriter = new StringWriter( );
            if( inputStream != null && inputStreamReader != null && stringWriter != null )
            {
                c = inputStreamReader.read( );
                while( c != -1 )
                {
                    // Turns ASCII lowercase into uppercase by subtracting 0x20, e.g. 'k' (107)
                    // becomes 'K' (75), so all answer text reaches AnswerList in capitals.
                    if (c >= 'a' && c <= 'z')
                    { 	c = c - 0x20;
                    }
                    // Keeps only A to Z, digits, ';' and line breaks; any other character,
                    // including accented letters, is dropped and printed to standard output, so
                    // "café" is stored as "CAF".
                    if( ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) || c == ';' || c == '\r' || c == '\n' )
                    {
                        stringWriter.write(c);
                    }
                    else
                    {	System.out.format("Invalid character detected in answers file: %d ('%c')\n", c, (char)c );
                    }
                    c = inputStreamReader.read( );
                }
                stringWriter.close( );
                inputStreamReader.close( );
                inputStream.close( );
                ContentFile = stringWriter.toString( );
            }
        }
        catch( Exception e )
        {
            ContentFile = "";
        }
        return ContentFile;
    }


    /************************************************************************************************************************

     Create( )

     ************************************************************************************************************************/

    public CrosswordPuzzle Create( int width, int height, int difficultyLevel, boolean background )
    {
        String content;
        int minAnswerLength, maxAnswerLength;
        long timeMillis, timeDelta, maxRunningTime;
        int progressBar, penaltyThreshold;
        Log.d("Puzzle", "CrosswordPuzzleFactory.Create(" + width + "x" + height + "x" + difficultyLevel + ", background: " + background + ") - enter" );

        // Clear puzzle:
        m_generationResult = "";
        if( width < MIN_WIDTH || width > MAX_WIDTH )
        {   return null;
        }
        if( height < MIN_HEIGHT || height > MAX_HEIGHT )
        {   return null;
        }
        // These fields are read by the worker threads; they are set before Thread.start, which
        // makes the values visible to the new threads.
        m_width = width;
        m_height = height;
        m_difficultyLevel = difficultyLevel;

        // Create question and answer lists:
        m_questionList = new QuestionList( );
        // Fresh lists on every call, so questions and answers from an earlier Create are not mixed
        // into this one.
        m_answerList = new AnswerList( );

        // Clear list of generated puzzles:
        m_puzzleList.clear( );
        // Reset together with the cleared puzzle list so penalties from an earlier Create cannot
        // block acceptance now.
        m_lowestPenalty = 1000;

        // Check lists and random generator:
        if( m_questionList == null || m_answerList == null || m_randomGenerator == null )
        {	return null;
        }

        // Read questions:
        content = GetContentFileQuestions( );
        // A missing or unreadable questions resource ends generation with null before any thread
        // starts.
        if( content.isEmpty( ) )
        {   return null;
        }

        // Retrieve questions:
        m_questionList.ReadObject(content );

        // Read answers:
        content = GetContentFileAnswers( );
        if( content.isEmpty( ) )
        {   return null;
        }

        // Retrieve answers:
        minAnswerLength = 3;
        // Answers may be 3 up to the larger grid side long, e.g. a 7x12 grid loads answers of 3 to
        // 12 characters, further filtered by difficulty inside ReadObject.
        maxAnswerLength = m_width;
        if (m_height > maxAnswerLength) {
            maxAnswerLength = m_height;
        }

        // CollectQuestionStats runs right after this because it counts answers per question and
        // needs both lists loaded.
        m_answerList.ReadObject(content, m_difficultyLevel, minAnswerLength, maxAnswerLength);

        // Determine horizontal threshold:
        CollectQuestionStats( );

        // Print question/answer statistics:
        Log.d("Puzzle", "- Number of questions: " + m_questionList.Count( ) );
        Log.d("Puzzle", "- Number of answers: " + m_answerList.Count( ) );

        // Statistics:
        m_generatedCounter = 0;
        // Counters are zeroed before the threads start so the report covers only this run.
        m_isUsableCounter = 0;
        m_acceptedCounter = 0;
        m_addedWithPenaltyZero = 0;

        // Create/start threads:
        m_numberOfCoresUsed = Runtime.getRuntime().availableProcessors();
        // At least two threads are used even on a single-core device; background mode halves the
        // count with a floor of one, e.g. 8 cores give 4 threads and 1 core gives 1.
        if (m_numberOfCoresUsed <= 1)
        {	m_numberOfCoresUsed = 2;
        }
        if( background )
        {	m_numberOfCoresUsed = m_numberOfCoresUsed / 2;
            if( m_numberOfCoresUsed < 1 )
            {	m_numberOfCoresUsed = 1;
            }
        }
        Log.d("Puzzle", "- m_numberOfCoresUsed = " + m_numberOfCoresUsed );
        m_generationResult += String.format("Number of cores = %d\n", m_numberOfCoresUsed );
        // Flags are reset under the lock before threads start; a true m_stopGeneration left by an
        // earlier Stop would make each new thread quit after its first attempt.
        synchronized( this )
        {	m_stopGeneration = false;
            m_numberOfRunningThreads = 0;
        }
        // Each thread runs run() on this same instance, so they share the lists, the random
        // generator and all counters.
        for( int nCount = 0; nCount < m_numberOfCoresUsed; nCount++ )
        {	new Thread( this ).start( );
        }

        // Wait for solution:
        timeMillis = System.currentTimeMillis( );
        // Time budget: 10 s, 12 s when both sides exceed 9, and 300 s in background mode, where
        // large grids also accept a best penalty of 2 instead of 0.
        maxRunningTime = 10000;

        if (m_width > 9 && m_height > 9)
        {	maxRunningTime = 12000;
        }
        penaltyThreshold = 0;
        if( background )
        {	maxRunningTime = 300000;
            if (m_width > 9 && m_height > 9)
            {	penaltyThreshold = 2;
            }
        }
        // Polls the shared state every 250 ms; an interrupt only shortens one sleep.
        do
        {
            try {
                Thread.sleep(250);
            }
            catch( InterruptedException e )
            {}

            synchronized (this)
            {
                // m_stopGeneration can only be true here if Stop was called from another thread
                // during the wait; generation is then abandoned and no puzzle is chosen.
                if (m_stopGeneration)
                {
                    Log.d("Puzzle", "CrosswordPuzzleFactory.Create( ) - exit ( m_stopGeneration == true )");
                    return null;
                }

                // Background goals: grids with both sides below 9 wait for one penalty-zero
                // puzzle; any other grid, e.g. 9x9 with threshold 0 or 12x12 with threshold 2,
                // ends once the lowest penalty reaches the threshold.
                if (background)
                {
                    if (m_width < 9 && m_height < 9)
                    {
                        if (m_addedWithPenaltyZero > 0)
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (m_lowestPenalty <= penaltyThreshold)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    // In the foreground the first penalty-zero puzzle ends the wait and the bar is
                    // sent as full.
                    if (m_addedWithPenaltyZero > 0)
                    {
                        m_generationResult += String.format("Added %d puzzles with a penalty of zero!\n", m_addedWithPenaltyZero);
                        SendProgress(100, 100);
                        break;
                    }
                }
            }

            timeDelta = System.currentTimeMillis() - timeMillis;
            // Each penalty-zero puzzle gives 20 points and elapsed time fills a share of the rest,
            // e.g. none found after 5000 of 10000 ms gives 0 + 100 * 5000 / 10000 = 50.
            progressBar = (int)(m_addedWithPenaltyZero * 20);
            progressBar += (int)( (100 - progressBar) * timeDelta / maxRunningTime );
            if (!background)
            {
                SendProgress(progressBar, 100);
            }
        } while( timeDelta < maxRunningTime );
        // Sets the stop flag and waits up to about a second for the workers to finish their
        // current attempts before the list is read.
        Stop( );

        // Statistics:
        m_generationResult += String.format("Generated puzzles = %d\n", m_generatedCounter );
        // Usable share of all attempts as a percentage, e.g. 200 usable out of 8000 generated
        // prints 2.50%.
        m_generationResult += String.format("Usable puzzles = %d (%.02f%%)\n", m_isUsableCounter, m_isUsableCounter / ( m_generatedCounter / 100.0 ) );
        m_generationResult += String.format("Accepted puzzles = %d\n\n", m_acceptedCounter );

        // Done:
        Log.d("Puzzle", "CrosswordPuzzleFactory.Create( ) - exit" );
        // Null when no puzzle was accepted within the budget.
        return GetBestPuzzle( );
    }


    /************************************************************************************************************************

     Stop( )

     ************************************************************************************************************************/

    public void Stop( )
    {	int startTime;
        boolean waitForSolution;

        Log.d("Puzzle", "CrosswordPuzzleFactory.Stop( ) - enter" );
        // Counts 50 ms polls; after 20 polls, roughly one second, Stop returns even if threads are
        // still running.
        startTime = 0;
        waitForSolution = true;
        // Workers test this flag only after finishing an attempt, so each completes the puzzle it
        // is building before leaving.
        synchronized( this )
        {	m_stopGeneration = true;
        }
        do
        {	try
        {	Thread.sleep( 50 );
        }
        catch( InterruptedException e )
        {
        }
            synchronized( this )
            {	if( m_numberOfRunningThreads <= 0 )
            {	waitForSolution = false;
                Log.d("Puzzle", "- m_numberOfRunningThreads = " + m_numberOfRunningThreads );
            }
            }
            startTime++;
            if( startTime >= 20 )
            {	waitForSolution = false;
                Log.d("Puzzle", "- Time-out while stopping generation threads!" );
            }
        } while( waitForSolution );
        Log.d("Puzzle", "CrosswordPuzzleFactory.Stop( ) - exit" );
    }


    /************************************************************************************************************************

     SendProgress( )

     ************************************************************************************************************************/

    private void SendProgress( int progressBar, int maxProgressBar )
    {
        // Sends the position and maximum as strings under the keys "position" and "max"; a
        // position above the maximum is clamped, e.g. 130 of 100 is sent as 100.
        Intent intent = new Intent( PROGRESS_BROADCAST_ID );
        Bundle bundle = new Bundle( );
        if( intent != null && bundle != null )
        {	if( progressBar < maxProgressBar )
        {	bundle.putString( "position", Integer.toString( progressBar ) );
        }
        else
        {	bundle.putString( "position", Integer.toString( maxProgressBar ) );
        }
            bundle.putString( "max", Integer.toString( maxProgressBar ) );
            intent.putExtras( bundle );
            m_context.sendBroadcast( intent );
        }
    }


    /************************************************************************************************************************

     run( )

     ************************************************************************************************************************/

    @Override
    public void run( )
    {	boolean keepGeneration;
        Log.d("Puzzle", "CrosswordPuzzleFactory.run( ) - enter" );

        // Registered on entry so Stop can wait for this thread; the matching decrement happens
        // after the loop ends.
        synchronized( this )
        {	m_numberOfRunningThreads++;
            Log.d("Puzzle", "- m_numberOfRunningThreads = " + m_numberOfRunningThreads );
        }
        do
        {	CrosswordPuzzle puzzle = new CrosswordPuzzle( m_width, m_height, m_difficultyLevel );
            if( GeneratePuzzle( puzzle ) == true )
            {	int penalty = puzzle.GetPenalty( );
                synchronized( this )
                {	if( penalty <= m_lowestPenalty )
                {	m_lowestPenalty = penalty;
                    m_puzzleList.add( puzzle );
                    if( penalty == 0 ) m_addedWithPenaltyZero++;
                    m_acceptedCounter++;
                }
                    // Counted for every puzzle that passed GeneratePuzzle, accepted or not.
                    m_isUsableCounter++;
                }
            }
            keepGeneration = true;
            // The stop flag is read in the same locked block that counts the attempt, after the
            // attempt has completed.
            synchronized( this )
            {	m_generatedCounter++;
                if( m_stopGeneration == true )
                {	keepGeneration = false;
                    Log.d("Puzzle", "- m_stopGeneration = " + m_stopGeneration );
                }
            }
        }
        while( keepGeneration == true );
        // Lets Stop see that this thread has left the generation loop.
        synchronized( this )
        {	m_numberOfRunningThreads--;
            Log.d("Puzzle", "- m_numberOfRunningThreads = " + m_numberOfRunningThreads );
        }
        Log.d("Puzzle", "CrosswordPuzzleFactory.run( ) - exit" );
    }


    /************************************************************************************************************************

     GetBestPuzzle( )

     ************************************************************************************************************************/

    private CrosswordPuzzle GetBestPuzzle( )
    {	int nCount, nLowestNumberOfUnusedCells, nSelectionCounter;
        CrosswordPuzzle puzzle = null;

        int puzzleCount = m_puzzleList.size( );
        // No accepted puzzle gives null and a note in the report.
        if( puzzleCount <= 0 )
        {	m_generationResult += "No accepted puzzles!\n";
            return puzzle;
        }

        // A single accepted puzzle is returned directly; being the first accepted, its penalty is
        // the lowest one.
        if( puzzleCount == 1 )
        {	m_generationResult += "Only one puzzle is accepted!\n";
            return m_puzzleList.get( 0 );
        }

        // Search puzzles with the lowest penalty:
        List< CrosswordPuzzle> puzzleListLowPenalty = new ArrayList< CrosswordPuzzle >( );
        // The list may still hold puzzles whose penalty was beaten later, so only those equal to
        // the final lowest penalty are kept; 1000 exceeds the 625 cells of the largest 25x25 grid,
        // so any count lowers it.
        nLowestNumberOfUnusedCells = 1000;
        for( nCount = 0; nCount < puzzleCount; nCount++ )
        {	int penalty = m_puzzleList.get( nCount ).GetPenalty( );
            if( penalty == m_lowestPenalty )
            {	puzzleListLowPenalty.add( m_puzzleList.get( nCount ) );
                int nNumberOfUnusedCells = m_puzzleList.get( nCount ).GetNumberOfUnusedCells( );
                if( nNumberOfUnusedCells < nLowestNumberOfUnusedCells )
                {	nLowestNumberOfUnusedCells = nNumberOfUnusedCells;
                }
            }
        }

        // Search puzzles with the lowest number of unused cells:
        List< CrosswordPuzzle> puzzleListLowNumberOfUnusedCells = new ArrayList< CrosswordPuzzle >( );
        int numberOfPuzzlesLowPenalty = puzzleListLowPenalty.size( );
        m_generationResult += String.format("Number of puzzles with lowest penalty of %d = %d\n", m_lowestPenalty, numberOfPuzzlesLowPenalty );
        // Second pass keeps only the lowest-penalty puzzles that also have the smallest number of
        // unused cells.
        for( nCount = 0; nCount < numberOfPuzzlesLowPenalty; nCount++ )
        {	int nNumberOfUnusedCells = puzzleListLowPenalty.get( nCount ).GetNumberOfUnusedCells( );
            if( nNumberOfUnusedCells == nLowestNumberOfUnusedCells )
            {	puzzleListLowNumberOfUnusedCells.add( puzzleListLowPenalty.get( nCount ) );
            }
        }
        int numberOfPuzzlesWithLittleUnusedCells = puzzleListLowNumberOfUnusedCells.size( );
        m_generationResult += String.format("Number of puzzles with lowest number of unused cells of %d = %d\n\n", nLowestNumberOfUnusedCells, numberOfPuzzlesWithLittleUnusedCells );

        // Select puzzle:
        if( numberOfPuzzlesWithLittleUnusedCells == 1 )
        {	puzzle = puzzleListLowNumberOfUnusedCells.get( 0 );
        }
        else
        {	nSelectionCounter = GetRandomNumber( 0, numberOfPuzzlesWithLittleUnusedCells - 1 );
            puzzle = puzzleListLowNumberOfUnusedCells.get( nSelectionCounter );
        }

        return puzzle;
    }


    /************************************************************************************************************************

     GetGenerationResult( )

     ************************************************************************************************************************/

    public String GetGenerationResult( )
    {
        // Holds the report of the most recent Create call, including partial text when it returned
        // early.
        return m_generationResult;
    }


    /************************************************************************************************************************

     CollectQuestionStats( )

     ************************************************************************************************************************/

    private void CollectQuestionStats( )
    {
        int questionCount = m_questionList.Count( );
        int answerCount = m_answerList.Count( );
        int[] counterArray;
        Answer answer;

        // With either list empty nothing is computed and m_horizontalThreshold keeps its previous
        // value.
        if( questionCount > 0 && answerCount > 0 )
        {
            // Count the number of possible answers per question:
            counterArray = new int[ questionCount + 1];
            for( int nCount = 0; nCount < questionCount + 1; nCount++ )
            {
                counterArray[ nCount ] = 0;
            }
            for( int nCount = 0; nCount < answerCount; nCount++ )
            {
                int questionId = 0;
                answer = m_answerList.Get( nCount );
                questionId = answer.GetQuestionId( );
                if( questionId >= 0 && questionId < questionCount + 1 )
                {
                    counterArray[ questionId ]++;
                }
            }

            // Set answer count:
            for( int nCount = 0; nCount < questionCount; nCount++ )
            {
                // Stores each question's answer count, looking questions up by ids 1 to
                // questionCount.
                m_questionList.GetById( nCount + 1 ).SetAnswerCount( counterArray[ nCount + 1 ] );
            }

            // Sort the answer counts of the questions:
            counterArray = new int [ questionCount ];
            // Copies the counts and bubble-sorts them ascending; questionCount + 1 passes are more
            // than enough to finish the sort, so the last element is the maximum.
            for( int nCount = 0; nCount < questionCount; nCount++ )
            {
                counterArray[ nCount ] = m_questionList.Get( nCount ).GetAnswerCount( );
            }
            for( int n = 0; n <= questionCount; n++ )
            {
                for( int nCount = 0; nCount < questionCount - 1; nCount++ )
                {
                    if( counterArray[ nCount ] > counterArray[ nCount + 1 ] )
                    {
                        int counter = counterArray[ nCount + 1 ];
                        counterArray[ nCount + 1 ] = counterArray[ nCount ];
                        counterArray[ nCount ] = counter;
                    }
                }
            }

            // Determine horizontal threshold:
            int averageNumberOfAnswers = answerCount / questionCount;
            // The largest number of answers any single question has.
            int maxNumberOfAnswers = counterArray[ questionCount - 1 ];
            // Threshold halfway between that maximum and the integer average, e.g. 100 answers
            // over 20 questions give average 5, and maximum 13 gives 13 - (13 - 5) / 2 = 9.
            m_horizontalThreshold = maxNumberOfAnswers - ( maxNumberOfAnswers - averageNumberOfAnswers ) / 2;
        }
    }


    /************************************************************************************************************************

     GeneratePuzzle( )

     ************************************************************************************************************************/

    private boolean GeneratePuzzle( CrosswordPuzzle puzzle )
    {	int y, valid;
        // Starting column for vertical answers; stays 0 unless the coin flip below moves it to 1.
        int x = 0;

        // Determine first row:
        y = 0;
        // Answer rows alternate with fully unused rows; heights 3 and 5 always start with an
        // answer row, others may start with an unused one, e.g. height 7 gives answer rows 0, 2,
        // 4, 6 or 1, 3, 5.
        if( m_height != 3 && m_height != 5 && GetRandomBool( ) == 1 )
        {	SetRowAsUnused( puzzle, y );
            y++;
        }

        // Generate all rows:
        while( y < m_height )
        {	valid = GenerateRow( puzzle, y );
            if( valid <= 0 )
            {	return false;
            }
            y++;
            if( y < m_height )
            {	SetRowAsUnused( puzzle, y );
                y++;
            }
        }

        // Determine first column:
        if( m_width != 3 && m_width != 5 && GetRandomBool( ) == 1 )
        {	x = 1;
        }

        // Generate all vertical columns:
        while( x < m_width )
        {	CleanupColumn( puzzle, x );
            // A column without any vertical answer fails the attempt.
            valid = GenerateColumn( puzzle, x );
            if( valid <= 0 )
            {	return false;
            }
            x += 2;
        }

        // Set not-used cells:
        SetEmptyCellsAsUnused( puzzle );

        // Validate puzzle:
        if( puzzle.HasAnswersEnoughJunctions( ) == false )
        {	return false;
        }
        // After leftover EMPTY cells become NOT_USED, the puzzle must pass both of its own
        // structural checks or run() discards it.
        if( puzzle.HasNoIslands( ) == false )
        {	return false;
        }
        return true;
    }


    /************************************************************************************************************************

     GenerateRow( )

     ************************************************************************************************************************/

    private int GenerateRow( CrosswordPuzzle puzzle, int y )
    {	int answerCount, answerLength, x;
        // invalidChars serves as the next column index and availableChars as the cells left to its
        // right; their sum stays m_width.
        int availableChars = m_width;
        int invalidChars = 0;
        answerCount = 0;

        // Fill the row with answers, separated by unused cells:
        do
        {
            // Every word except one starting at column 0 is preceded by a NOT_USED separator cell.
            if( availableChars != m_width )
            {
                puzzle.GetCell( invalidChars, y ).SetType( Cell.CELL_TYPE.NOT_USED );
                invalidChars++;
                availableChars--;
            }

            // Determine word length:
            answerLength = GetRandomAnswerLength( availableChars );
            // If the space left after this word plus a separator would be shorter than any usable
            // answer, the word is stretched to the row end when that fits, e.g. width 10, start 0,
            // shortest 3, longest 10, length 8 gives 10 - 9 = 1 < 3, so length 10.
            if( m_width - ( answerLength + invalidChars + 1  ) < m_answerList.GetShortestUsableAnswer( ) && m_width - invalidChars <= m_answerList.GetLongestUsableAnswer( ) )
            {	answerLength = m_width - invalidChars;
            }
            // When no answer fits, the cursor still moves past answerLength cells without filling
            // them; a length of 0, returned when too few cells remain, makes each pass place one
            // separator until the row ends.
            Answer answer = GetAnswerByLength( puzzle, answerLength );
            if( answer != null )
            {
                answer.SetDirection( Answer.DIRECTION.HORIZONTAL );
                answer.SetPosition( invalidChars, y );
                puzzle.AddAnswer( answer );
                Question question = m_questionList.GetById( answer.GetQuestionId( ) );
                if( question != null )
                {
                    puzzle.AddQuestion( question );
                }
                // Writes the letters and the horizontal answer id into each cell; these letters
                // later form the filters of the vertical answers.
                for( int nCount = 0; nCount < answerLength; nCount++ )
                {   puzzle.GetCell( invalidChars + nCount, y ).SetPuzzleChar( answer.GetText( ).charAt( nCount ) );
                    puzzle.GetCell( invalidChars + nCount, y ).SetAnswerIdHorizontal( answer.GetId( ) );
                }
                answerCount++;
            }
            for( x = 0; x < answerLength; x++ )
            {
                invalidChars++;
                availableChars--;
            }
        }
        while( availableChars > 0 );
        // Zero means nothing was placed in this row, which GeneratePuzzle treats as failure.
        return answerCount;
    }


    /************************************************************************************************************************

     CleanupColumn( )

     ************************************************************************************************************************/

    private void CleanupColumn( CrosswordPuzzle puzzle, int x )
    {	int y;

        // Cells of this column in unused rows are made EMPTY so vertical answers can cross them.
        for( y = 0; y < m_height; y++ )
        {	if( puzzle.IsRowUsed( y ) == false )
        {	puzzle.GetCell( x, y ).SetType( Cell.CELL_TYPE.EMPTY );
        }
        }

        // A NOT_USED cell in this column becomes EMPTY again when its horizontal neighbours, or
        // its single neighbour at the edge, are also NOT_USED; a width of at least 3 keeps x + 1
        // and x - 1 inside the grid.
        for( y = 0; y < m_height; y++ )
        {	if( puzzle.GetCell( x, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED )
        {	if( x == 0 )
        {	if( puzzle.GetCell( x + 1, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED )
        {	puzzle.GetCell( x, y ).SetType( Cell.CELL_TYPE.EMPTY );
        }
        }
        else if( x == m_width - 1 )
        {	if( puzzle.GetCell( x - 1, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED )
        {	puzzle.GetCell( x, y ).SetType( Cell.CELL_TYPE.EMPTY );
        }
        }
        else
        {	if( puzzle.GetCell( x + 1, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED && puzzle.GetCell( x - 1, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED )
        {	puzzle.GetCell( x, y ).SetType( Cell.CELL_TYPE.EMPTY );
        }
        }
        }
        }
    }


    /************************************************************************************************************************

     GenerateColumn( )

     ************************************************************************************************************************/

    private int GenerateColumn( CrosswordPuzzle puzzle, int x )
    {	int answerCount, answerLength, length, y, nCount;
        boolean startedRow;
        answerCount = 0;

        y = 0;
        while( y < m_height )
        {
            // Vertical answers start only in non-NOT_USED cells of answer rows, or in the first or
            // last row.
            if( puzzle.GetCell( x, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED || ( puzzle.IsRowUsed( y ) == false && y != 0 && y != m_height - 1 ) )
            {	y++;
                continue;
            }
            // Counts free cells downward from y; lengths are then tried from this maximum down to
            // the shortest usable answer.
            answerLength = GetAvailableVerticalChars( puzzle, x, y );
            length = answerLength;
            while( length >= m_answerList.GetShortestUsableAnswer( ) )
            {
                // A length is skipped when the cell just after it is FILLED, and the next shorter
                // length is tried.
                if( IsUsableVerticalSpace( puzzle, x, y, length ) == false )
                {	length--;
                    continue;
                }
                String filter = "";
                startedRow = false;
                // The filter is the column's current characters over the tried span, so letters
                // from horizontal answers constrain which vertical answer GetMatchesByFilter
                // returns.
                for( nCount = y; nCount < y + length; nCount++ )
                {   char c = puzzle.GetCell(x, nCount).GetPuzzleChar();
                    filter = filter + c;
                }
                Answer answer = GetAnswerByFilter( puzzle, filter, Answer.DIRECTION.VERTICAL );
                if( answer != null )
                {	answer.SetDirection( Answer.DIRECTION.VERTICAL );
                    answer.SetPosition( x, y );
                    puzzle.AddAnswer( answer );
                    startedRow = true;
                    Question question = m_questionList.GetById( answer.GetQuestionId( ) );
                    if( question != null )
                    {	puzzle.AddQuestion( question );
                    }
                    for( nCount = 0; nCount < length; nCount++ )
                    {	puzzle.GetCell( x, y + nCount ).SetPuzzleChar( answer.GetText( ).charAt( nCount ) );
                        puzzle.GetCell( x, y + nCount ).SetAnswerIdVertical( answer.GetId( ) );
                    }
                    // The cell right after the word becomes NOT_USED so the word ends there and
                    // the next scan skips it.
                    if( y + length < m_height )
                    {	puzzle.GetCell( x, y + length ).SetType( Cell.CELL_TYPE.NOT_USED );
                    }
                    answerCount++;
                }
                // Continue behind the placed answer:
                if( startedRow )
                {	y = y + length - 1;
                    length = 0;
                }
                length--;
            }
            y++;
        }
        // Zero means no vertical answer fit anywhere in this column.
        return answerCount;
    }


    /************************************************************************************************************************

     GetAvailableVerticalChars( )

     ************************************************************************************************************************/

    private int GetAvailableVerticalChars( CrosswordPuzzle puzzle, int x, int y )
    {	int charCount;

        // Counts cells from y down to the first NOT_USED cell or the bottom edge, e.g. height 7
        // with NOT_USED at row 5 gives 4 from row 1.
        charCount = 0;
        while( y < m_height )
        {
            if( puzzle.GetCell( x, y ).GetType( ) == Cell.CELL_TYPE.NOT_USED )
            {	return charCount;
            }
            charCount++;
            y++;
        }
        return charCount;
    }


    /************************************************************************************************************************

     IsUsableVerticalSpace( )

     ************************************************************************************************************************/

    private boolean IsUsableVerticalSpace( CrosswordPuzzle puzzle, int x, int y, int answerLength )
    {
        // A word reaching the bottom edge has no following cell and is always usable.
        if( y + answerLength < m_height )
        {
            Cell.CELL_TYPE type = puzzle.GetCell( x, y + answerLength ).GetType( );
            if( type == Cell.CELL_TYPE.FILLED )
            {	return false;
            }
        }
        return true;
    }


    /************************************************************************************************************************

     SetRowAsUnused( )

     ************************************************************************************************************************/

    private void SetRowAsUnused( CrosswordPuzzle puzzle, int y )
    {
        // Marks every cell of row y as NOT_USED; CleanupColumn later reopens the cells in vertical
        // answer columns.
        for( int nCount = 0; nCount < m_width; nCount++ )
        {	puzzle.GetCell( nCount, y ).SetType( Cell.CELL_TYPE.NOT_USED );
        }
    }


    /************************************************************************************************************************

     SetEmptyCellsAsUnused( )

     ************************************************************************************************************************/

    private void SetEmptyCellsAsUnused( CrosswordPuzzle puzzle )
    {
        // Run after all columns, so every cell left EMPTY becomes a block before the puzzle checks
        // its junctions and islands.
        for( int nCountX = 0; nCountX < m_width; nCountX++ )
        {	for( int nCountY = 0; nCountY < m_height; nCountY++ )
            {
                if( puzzle.GetCell( nCountX, nCountY ).GetType( ) == Cell.CELL_TYPE.EMPTY )
                {	puzzle.GetCell( nCountX, nCountY ).SetType( Cell.CELL_TYPE.NOT_USED );
                }
            }
        }
    }


    /************************************************************************************************************************

     GetAnswerByLength( )

     ************************************************************************************************************************/

    private Answer GetAnswerByLength( CrosswordPuzzle puzzle, int answerLength )
    {	MatchList matchList;
        Answer candidate;
        int selectionCounter, matchCount;
        Answer answer = null;
        // A length of 0, returned by GetRandomAnswerLength when too few cells remain, yields null
        // without searching.
        if( answerLength > 0 )
        {
            matchList = m_answerList.GetMatchesByLength( answerLength );
            if( matchList != null )
            {
                matchCount = matchList.Count( );
                if( matchCount > 0 )
                {
                    MatchList selectedMatchList = new MatchList( );
                    for( int nCount = 0; nCount < matchCount; nCount++ )
                    {
                        candidate = matchList.Get( nCount );
                        // Candidates must pass the horizontal threshold and must not reuse a
                        // question or an answer already in this puzzle.
                        if( CanBeUsedHorizontally( candidate ) == false )
                        {   continue;
                        }
                        if( puzzle.IsQuestionAlreadyUsed( candidate.GetQuestionId( ) ) == true )
                        {   continue;
                        }
                        if( puzzle.IsAnswerAlreadyUsed( candidate ) == true )
                        {   continue;
                        }
                        selectedMatchList.Add( candidate );
                    }
                    matchCount = selectedMatchList.Count( );
                    if( matchCount > 0 )
                    {	selectionCounter = 0;
                        if( matchCount > 1 )
                        {	selectionCounter = GetRandomNumber( 0, matchCount - 1 );
                        }
                        // The chosen candidate goes through Answer.Copy before the caller sets its
                        // direction and position.
                        answer = Answer.Copy(selectedMatchList.Get(selectionCounter));
                    }
                }
            }
        }
        return answer;
    }


    /************************************************************************************************************************

     GetAnswerByFilter( )

     ************************************************************************************************************************/

    private Answer GetAnswerByFilter(CrosswordPuzzle puzzle, String filter, Answer.DIRECTION direction)
    {
        MatchList matchList;
        Answer candidate;
        int nSelectionCounter, matchCount;
        Answer answer = null;

        // Unlike GetAnswerByLength, no horizontal threshold is applied, so answers of any question
        // may be placed vertically.
        matchList = m_answerList.GetMatchesByFilter(filter);
        if (matchList == null)
            return answer;

        matchCount = matchList.Count();
        if (matchCount <= 0)
            return answer;

        MatchList selectedMatchList = new MatchList();
        for (int nCount = 0; nCount < matchCount; nCount++)
        {
            candidate = matchList.Get(nCount);
            // Rejects a question or answer already used in this puzzle, so no clue appears twice.
            if (puzzle.IsQuestionAlreadyUsed(candidate.GetQuestionId()) == true)
                continue;
            if (puzzle.IsAnswerAlreadyUsed(candidate) == true)
                continue;
            selectedMatchList.Add(candidate);
        }

        matchCount = selectedMatchList.Count();
        if (matchCount <= 0)
            return answer;
        nSelectionCounter = 0;
        if (matchCount > 1)
            nSelectionCounter = GetRandomNumber(0, matchCount - 1);

        // A random candidate among the remaining ones is passed through Answer.Copy before it is
        // positioned.
        answer = Answer.Copy(selectedMatchList.Get(nSelectionCounter));

        return answer;
    }


    /************************************************************************************************************************

     CanBeUsedHorizontally( )

     ************************************************************************************************************************/

    private boolean CanBeUsedHorizontally( Answer answer )
    {
        if( answer == null )
        {   throw new IllegalArgumentException( "invalid argument!" );
        }
        // Only questions with fewer answers than the threshold qualify, e.g. with threshold 9 a
        // question with 8 answers passes and one with 9 does not.
        int numberOfAnswers = m_questionList.GetById( answer.GetQuestionId( ) ).GetAnswerCount( );
        if( numberOfAnswers < m_horizontalThreshold )
        {	return true;
        }
        return false;
    }


    /************************************************************************************************************************

     GetRandomAnswerLength( )

     ************************************************************************************************************************/

    private int GetRandomAnswerLength( int availableChars )
    {	int randomLength;

        int minLength = m_answerList.GetShortestUsableAnswer( );
        int maxLength = availableChars;
        // Returns 0 when fewer cells remain than the shortest usable answer, otherwise a length
        // between the shortest and min(available, longest), e.g. available 7, shortest 3, longest
        // 12 gives 3 to 7.
        if( availableChars < m_answerList.GetShortestUsableAnswer( ) )
        {	randomLength = 0;
        }
        else
        {	if( maxLength > m_answerList.GetLongestUsableAnswer( ) )
            {	maxLength = m_answerList.GetLongestUsableAnswer( );
            }
            randomLength = GetRandomNumber( minLength, maxLength );
        }
        return  randomLength;
    }


    /************************************************************************************************************************

     GetRandomNumber( )

     ************************************************************************************************************************/

    private int GetRandomNumber( int minNumber, int maxNumber )
    {	int randomNumber;

        // Both bounds are inclusive, e.g. (3, 7) calls nextInt(5), giving 0 to 4, plus 3;
        // maxNumber must not be less than minNumber or nextInt throws IllegalArgumentException.
        randomNumber = m_randomGenerator.nextInt( maxNumber + 1 - minNumber ) + minNumber;
        return randomNumber;
    }


    /************************************************************************************************************************

     GetRandomBool( )

     ************************************************************************************************************************/

    private int GetRandomBool( )
    {	int randomNumber, bitMask;
        int randomBool = 0;

        // Tests one randomly chosen bit of a random 16-bit number, e.g. 0x0005 with bit 2 (mask 4)
        // gives 1, so 1 and 0 are equally likely.
        randomNumber = GetRandomNumber( 0, 0xffff );
        bitMask = (int)Math.pow( 2.0, GetRandomNumber( 0, 15 ) );
        if( ( randomNumber & bitMask ) == bitMask )
        {	randomBool = 1;
        }
        return randomBool;
    }
}
