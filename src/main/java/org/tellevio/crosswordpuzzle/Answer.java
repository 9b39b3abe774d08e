/*
 * Holds one answer word with its question id and difficulty level, and once placed, its direction,
 * grid position and junction count. WriteObject turns it into one semicolon-separated line in the
 * field order that AnswerList.ReadObject parses. The two hash keys split the word into alternating
 * letter and dot patterns, which AnswerList uses to look up candidate words.
 */
package org.tellevio.crosswordpuzzle;

public class Answer
{
	public enum DIRECTION
	{
	    /**
	     * UNKNOWN is the value until a direction is set or read from stored data.
	     */
	    HORIZONTAL, VERTICAL,
		UNKNOWN,
	}
	
	/**
	 * x and y stay at -1 until SetPosition is called.
	 */
	public class POSITION
	{
		public int x = -1;
		public int y = -1;

		POSITION()
		{
		}
	}
	
	public final static int DIFFICULTY_LEVEL_MIN = 1;
	public final static int DIFFICULTY_LEVEL_MAX = 3;

    // Private members:
	private int m_id;
	private int m_questionId;
	private String m_text;
	private int m_difficultyLevel;
	private int m_length = 0;
    private DIRECTION m_direction = DIRECTION.UNKNOWN;
    private POSITION m_position = new POSITION();
    private int m_junctionCount = 0;

    // Constructor:
	Answer( int id, int questionId, String text, int difficultyLevel )
	{
		if ( m_position == null ) throw new NullPointerException( "object creation failed!" );
		
		// Negative ids, empty text and a difficulty outside 1 to 3 are rejected; null text fails
		// on the length call with a NullPointerException.
		if ( id < 0 ) throw new IllegalArgumentException( "invalid argument!" );
		if ( questionId < 0 ) throw new IllegalArgumentException( "invalid argument!" );
		if ( text.length() <= 0 ) throw new IllegalArgumentException( "invalid argument!" );
		if ( difficultyLevel < DIFFICULTY_LEVEL_MIN || difficultyLevel > DIFFICULTY_LEVEL_MAX ) throw new IllegalArgumentException( "invalid argument!" );
		
		m_id = id;
		m_questionId = questionId;
		m_text = text;
		m_difficultyLevel = difficultyLevel;
		// The length is cached once, because the text cannot change after construction.
		m_length = m_text.length();
		
		if ( m_length <= 0 ) throw new IllegalArgumentException( "invalid argument!" );
	}

    public String WriteObject()
    {
    	// Fields are questionId;text;difficulty;direction;x;y;id, and each record ends with CRLF,
    	// which is what ReadObject splits on.
    	return String.format( "%d;%s;%d;%s;%d;%d;%d\r\n", m_questionId, m_text, m_difficultyLevel, m_direction.toString( ), m_position.x, m_position.y, m_id );
    }

	public static Answer Copy( Answer source )
	{
		// Only the id, question id, text and difficulty carry over; the copy starts with direction
		// UNKNOWN, position -1,-1 and zero junctions.
		return new Answer( source.GetId( ), source.GetQuestionId( ), source.GetText( ), source.GetDifficultyLevel( ) );
	}

	public int GetId()
	{
		return m_id;
	}

	public void SetId( int id )
	{
		m_id = id;
	}

	public int GetQuestionId()
	{
		return m_questionId;
	}

	public String GetText()
	{
		return m_text;
	}

	public int GetLength()
	{
		return m_length;
	}

	public int GetDifficultyLevel()
	{
		return m_difficultyLevel;
	}

	public void SetDirection( DIRECTION direction )
	{
		m_direction = direction;
	}
	
	public DIRECTION GetDirection()
	{
		return m_direction;
	}

	public void SetPosition( int x, int y )
	{
		m_position.x = x;
		m_position.y = y;
	}
	
	public POSITION GetPosition()
	{
		// The live POSITION object is returned, so writing to its fields moves this answer.
		return m_position;
	}

    public void IncreaseNumberOfJunctions()
    {
    	m_junctionCount++;
    }

    public int GetNumberOfJunctions()
    {
    	return m_junctionCount;
    }

    /**
     * Keeps the letters at even indexes and puts dots at odd ones; the ++i in the body skips every
     * second index, so "HOUSE" gives "H.U.E".
     */
    public String GetHashkey1( )
    {
    	String sHashkey = "";
    	for ( int i = 0; i < m_length; i++ )
    	{
    		sHashkey += m_text.charAt( i );
    		if ( ++i < m_length ) sHashkey += ".";
    	}
    	return sHashkey;
    }

    /**
     * The opposite pattern to GetHashkey1: dots at even indexes and letters at odd ones, so
     * "HOUSE" gives ".O.S.".
     */
    public String GetHashkey2( )
    {
    	String sHashkey = "";
    	for ( int i = 0; i < m_length; i++ )
    	{
    		sHashkey += ".";
    		if ( ++i < m_length ) sHashkey += m_text.charAt( i );
    	}
    	return sHashkey;
    }

}
