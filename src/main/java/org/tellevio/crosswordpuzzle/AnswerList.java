/*
 * Holds the answers parsed from CRLF-separated, semicolon-delimited text and writes them back in
 * the same form. Parsing keeps only answers within the requested difficulty and length range.
 * Answers with exactly three fields are also indexed under both alternating-letter hash keys, so
 * GetMatchesByFilter can find words that fit a pattern of fixed and open cells. GetMatchesByLength
 * instead scans the whole list.
 */
package org.tellevio.crosswordpuzzle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerList
{
	private List<Answer> m_answerList = new ArrayList<Answer>( );
	/**
	 * Maps a pattern such as "H.U.E" to every indexed answer that produces it as either hash key.
	 */
	private HashMap<String,MatchList> m_answerMap = new HashMap<String,MatchList>( );
	private int m_minAnswerLength = 0;
	private int m_maxAnswerLength = 0;
	
	AnswerList( )
	{
	}

	/**
	 * The min and max lengths passed in are stored and reported later as the usable bounds,
	 * whatever lengths are actually read.
	 */
	public void ReadObject( String data, int difficultyLevel, int minAnswerLength, int maxAnswerLength )
	{
	   	Answer answer;
	   	int answerId = 0;
	   	
	   	// Store the user specified length:
        m_minAnswerLength = minAnswerLength;
        m_maxAnswerLength = maxAnswerLength;
	   	
	   	String [] text = data.split( "\r\n" );
	   	for ( String line: text )
	   	{
	   		String [] item = line.split( ";" );
	   		int n = item.length;
	   		// Lines with fewer than three fields, such as an empty trailing line, are skipped.
	   		if ( n >= 3 )
	   		{
	   			String sAnswerText = item [ 1 ];
	   			int nAnswerLength = sAnswerText.length();
	   			// A difficulty level of 2 accepts answers of difficulty 1 and 2; a non-numeric
	   			// field throws NumberFormatException.
	   			if ( Integer.parseInt( item [ 2 ] ) <= difficultyLevel && nAnswerLength >= minAnswerLength && nAnswerLength <= maxAnswerLength )
	   			{
	   				answer = new Answer( answerId, Integer.parseInt( item [ 0 ] ), sAnswerText, Integer.parseInt( item [ 2 ] ) );
	   				if ( n >= 4 )
	   				{
	   					Answer.DIRECTION dir = Answer.DIRECTION.HORIZONTAL;
	   					// Any fourth field without "VERTICAL" in it becomes HORIZONTAL.
	   					if ( item [ 3 ].contains( "VERTICAL" ) ) dir = Answer.DIRECTION.VERTICAL;
	   					answer.SetDirection( dir );
	   				}
	   				if ( n >= 6 )
	   				{
	   					answer.SetPosition( Integer.parseInt( item [ 4 ] ), Integer.parseInt( item [ 5 ] ) );
	   				}
	   				if ( n >= 7 )
	   				{
	   					answer.SetId( Integer.parseInt( item [ 6 ] ) );
	   				}
	   				Add( answer );
	   				// The default id counts accepted answers only; a seventh field overrides it.
	   				answerId++;

	   				// Fill the hashmap for solving the Crossword puzzle automatically:
	   				if ( n == 3 )
	   				{
		   				// Only plain three-field entries are indexed, so answers loaded with
		   				// direction or position data are left out of the pattern map.
		   				String hashKey1 = answer.GetHashkey1( );
		   				String hashKey2 = answer.GetHashkey2( );
		   				MatchList matchList1;
		   				MatchList matchList2;
		   				
		   				// Gets the existing list for the key or starts a new one, so each answer
		   				// is added under both of its keys.
		   				if ( m_answerMap.containsKey( hashKey1 ) ) matchList1 = m_answerMap.get( hashKey1 );
		   				else matchList1 = new MatchList( );
		   				
		   				if ( m_answerMap.containsKey( hashKey2 ) ) matchList2 = m_answerMap.get( hashKey2 );
		   				else matchList2 = new MatchList( );

		   				matchList1.Add( answer );
		   				m_answerMap.put( hashKey1, matchList1 );
		   				matchList2.Add( answer );
		   				m_answerMap.put( hashKey2, matchList2 );
	   				}
	   			}
	   		}
	   	}
	}

	public String WriteObject( )
	{
		String sText = "";
		for ( Answer answer: m_answerList )
		{
			sText += answer.WriteObject( );
		}
		return sText;
	}
	
	public void Add( Answer answer )
	{
		m_answerList.add( answer );
	}

	public Answer Get( int index )
	{
		return m_answerList.get( index );
	}

	public Answer GetById( int id )
	{
		for ( Answer answer: m_answerList )
		{
			if ( answer.GetId( ) == id ) return answer;
		}
		return null;
	}

	public MatchList GetMatchesByLength( int length )
	{
		// A new list is built on each call by scanning every answer.
		MatchList matchList = new MatchList( );
		for ( Answer answer: m_answerList )
		{
			if ( answer.GetLength( ) == length ) matchList.Add( answer );
		}
		return matchList;
	}
	
	public MatchList GetMatchesByFilter( String filter )
	{
		// Returns null when no indexed answer has exactly this pattern, including its length.
		return m_answerMap.get( filter );
	}

	public int Count( )
	{
		return m_answerList.size( );
	}
	
	public void Clear( )
	{
		m_answerList.clear( );
		m_answerMap.clear( );
		m_minAnswerLength = 0;
		m_maxAnswerLength = 0;
	}	

	public int GetShortestUsableAnswer()
	{
		// Returns the bound given to ReadObject, not the shortest answer actually loaded.
		return m_minAnswerLength;
	}

	public int GetLongestUsableAnswer()
	{
		return m_maxAnswerLength;
	}	
}
