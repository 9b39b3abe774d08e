/*
 * Models one grid square: whether it is empty, blocked or filled, the solution letter, the
 * player's letter, and the ids of the horizontal and vertical answers that cross it. Setting a
 * type or the special characters '.' and '#' resets the letters and ids together, so type and
 * characters stay consistent. WriteObject writes the cell as one semicolon-separated CRLF line.
 */
package org.tellevio.crosswordpuzzle;

public class Cell
{
	public enum CELL_TYPE
	{
	    /**
	     * EMPTY cells use '.', NOT_USED cells use '#', and FILLED cells hold a solution letter.
	     */
	    EMPTY, NOT_USED, FILLED,
	}

	// Private members:
    private int m_x;
    private int m_y;
    private CELL_TYPE m_type;
    private char m_PuzzleChar;
    private char m_UserChar;
    /**
     * -1 means no answer runs through the cell in that direction.
     */
    private int m_answerIdHorizontal;
    private int m_answerIdVertical;

    // Constructor:
    Cell( int x, int y )
    {
    	// Validate constructor arguments:
    	if ( x < 0 || y < 0 ) throw new IllegalArgumentException( "invalid argument!" );
    	
    	// Store in member variables:
    	m_x = x;
    	m_y = y;
    	
    	// Initialize some member variables:
    	m_type = CELL_TYPE.EMPTY;
    	m_PuzzleChar = '.';
    	m_UserChar = '.';
    	m_answerIdHorizontal = -1;
    	m_answerIdVertical = -1;
    }

    public String WriteObject( )
    {
    	// Fields are x;y;type;puzzleChar;userChar;horizontalId;verticalId.
    	return String.format( "%d;%d;%s;%c;%c;%d;%d\r\n", m_x, m_y, m_type.toString( ), m_PuzzleChar, m_UserChar, m_answerIdHorizontal, m_answerIdVertical );
    } 

    public int GetX( )
    {
    	return m_x;
    }

    public int GetY( )
    {
    	return m_y;
    }

	public void SetType( CELL_TYPE type )
	{
		// EMPTY and NOT_USED reset both letters and both answer ids; FILLED leaves the current
		// letters and ids unchanged.
		m_type = type;
		if ( m_type == CELL_TYPE.EMPTY )
		{
			m_PuzzleChar = '.';
			m_UserChar = '.';
			m_answerIdHorizontal = -1;
			m_answerIdVertical = -1;
		}
		else if ( m_type == CELL_TYPE.NOT_USED )
		{
			m_PuzzleChar = '#';
			m_UserChar = '#';
			m_answerIdHorizontal = -1;
			m_answerIdVertical = -1;
		}
	}

    public CELL_TYPE GetType( )
    {
    	return m_type;
    }

    /**
     * Only 'A' to 'Z' set a solution letter, and that keeps the player's letter and the ids;
     * lowercase or any other character returns false and changes nothing.
     */
    public boolean SetPuzzleChar( char c )
    {
    	boolean bSuccess = true;
    	
    	if ( c >= 'A' && c <= 'Z' )
    	{
    		m_PuzzleChar = c;
    		m_type = CELL_TYPE.FILLED;
    	}
    	else if ( c == '.' )
    	{
    		m_PuzzleChar = c;
    		m_UserChar = c;
    		m_type = CELL_TYPE.EMPTY;
			m_answerIdHorizontal = -1;
			m_answerIdVertical = -1;
    	}
    	else if ( c == '#' )
    	{
    		m_PuzzleChar = c;
    		m_UserChar = c;
    		m_type = CELL_TYPE.NOT_USED;
			m_answerIdHorizontal = -1;
			m_answerIdVertical = -1;
    	}
    	else
    	{	
        	bSuccess = false;
    	}
    		
    	return bSuccess;
    }

    public char GetPuzzleChar( )
    {
    	return m_PuzzleChar;
    }

    /**
     * Fails on blocked cells and on anything other than an uppercase letter, leaving the previous
     * letter in place.
     */
    public boolean SetUserChar( char c )
    {
    	boolean bSuccess = false;
    	
    	if ( m_type != CELL_TYPE.NOT_USED && c >= 'A' && c <= 'Z' )
    	{
    		m_UserChar = c;
    		bSuccess = true;
    	}
    	
    	return bSuccess;
    }

    public char GetUserChar( )
    {
    	return m_UserChar;
    }

    /**
     * Returns false when there is no letter to clear, such as on a '.' or '#' cell.
     */
    public boolean ClearUserChar( )
    {
    	boolean bSuccess = false;

    	if ( m_UserChar >= 'A' && m_UserChar <= 'Z' )
    	{
    		m_UserChar = '.';
    		bSuccess = true;
    	}
    	
    	return bSuccess;
    }

    public boolean IsUserCharPresent( )
    {
    	// The setters only ever store '.', '#' or an uppercase letter here, so this is true
    	// exactly when the player has entered a letter.
    	return ( m_UserChar != '.' && m_UserChar != '#' );
    }

    public boolean IsSolved( )
    {
    	// Blocked cells always count as solved; other cells need matching uppercase letters in
    	// both fields.
    	return ( m_type == CELL_TYPE.NOT_USED || ( m_UserChar >= 'A' && m_UserChar <= 'Z' && m_PuzzleChar >= 'A' && m_PuzzleChar <= 'Z' && m_UserChar == m_PuzzleChar ) );
    }

    public boolean IsFilledIn( )
    {
    	// True for blocked cells, or for any entered letter, whether or not it is correct.
    	return ( m_type == CELL_TYPE.NOT_USED || ( m_UserChar >= 'A' && m_UserChar <= 'Z' ) );
    }

    public boolean IsJunction( )
    {
    	// A junction is a cell where both a horizontal and a vertical answer have been assigned.
    	return ( m_answerIdHorizontal >= 0 && m_answerIdVertical >= 0 );
    }

    public int GetAnswerIdHorizontal( )
    {
    	return m_answerIdHorizontal;
	}

	public void SetAnswerIdHorizontal( int id )
    {
        m_answerIdHorizontal = id;
	}

    public int GetAnswerIdVertical( )
    {
    	return m_answerIdVertical;
	}

	public void SetAnswerIdVertical( int id )
    {
        m_answerIdVertical = id;
	}

}
