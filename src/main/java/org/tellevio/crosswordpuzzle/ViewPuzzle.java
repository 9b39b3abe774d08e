/*
 * Implements a custom Android view that draws a crossword grid, the clue for the selected answer,
 * a status line and an on-screen QWERTY keyboard, and handles the player's touches on it. Each
 * onDraw recomputes the whole layout from the view size, paints the parts in a fixed order and
 * rebuilds m_touchObjectList with one rectangle per key and per used cell. onTouchDown hit-tests
 * that list, so touches always use the geometry of the last draw. Cell touches move the cursor
 * through OnCell, and key touches write letters through OnKey. The public Show/Erase methods
 * change the user letters held in the CrosswordPuzzle's cells. Every path that changes letters
 * then recomputes m_status and calls invalidate.
 */
package org.tellevio.crosswordpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import org.tellevio.crosswordpuzzle.Cell.CELL_TYPE;

import java.util.ArrayList;
import java.util.List;

public class ViewPuzzle extends View
{

	private static final int 	m_colorBackground	= 0xFF19C6AB;
	private static final int 	m_colorControls		= 0xFFAFFFF0;
	private static final int 	m_colorSelected		= 0xFFFFC373;
	/**
	 * Holds the pressed-key value meaning no key is down; it is the reset value of m_selectedKey.
	 */
	private static final char 	m_charNoKey			= ' ';
	/**
	 * Sentinel char that the wide key labelled m_textBackspace registers as its key code; OnKey
	 * treats it as delete-and-step-back.
	 */
	private static final char 	m_charBackspace		= '<';
	/**
	 * Label of the wide erase key; DrawButton matches this exact string to give it the
	 * m_charBackspace key code and highlight.
	 */
	private static final String m_textBackspace		= "WIS";

	public enum DIRECTION      {HORIZONTAL, VERTICAL};
	public enum STATUS		   {PUZZLING, SOLVED, INCORRECT};
	
	private CrosswordPuzzle 	m_crosswordPuzzle	= null;
	private Paint 				m_paint				= null;
	private int					m_lineWidth			= 3;
	private boolean				m_smallScreen		= false;
	private Context				m_context;

	private int 	m_viewWidth;
	private int 	m_marginX;
	private int 	m_diagramWidth;
	private int 	m_diagramHeight;
	private int 	m_diagramMargin;
	private int 	m_diagramTop;
	private int 	m_diagramBottom;
	private int 	m_cellSize;
	private int 	m_cellMargin;
	/**
	 * Cursor cell in grid coordinates; -1 in either means no cell has been chosen yet.
	 */
	private int 	m_selectedCellX    = -1;
	private int 	m_selectedCellY    = -1;
	/**
	 * Answer id of the highlighted word, compared against cells' horizontal or vertical ids
	 * depending on m_selectedDirection; -1 means none, and DrawQuestion then shows
	 * m_textNotSelected.
	 */
	private int 	m_selectedAnswer   = -1;
	
	private DIRECTION    m_selectedDirection  = DIRECTION.HORIZONTAL;
	/**
	 * Key currently held down, used only to paint that button in m_colorSelected; onTouchDown sets
	 * it and onTouchUp clears it.
	 */
	private char         m_selectedKey 	   = m_charNoKey;
	private STATUS		 m_status			   = STATUS.PUZZLING;
	
	/**
	 * Keyboard geometry in pixels, computed in onDraw and read by DrawKeyboard, DrawStatus and
	 * DrawButton.
	 */
	private int 		 m_keyboardTop;
	private int 		 m_buttonWidth;
	private int 		 m_buttonHeight;
	private int 		 m_buttonMargin;
	private int 		 m_buttonMarginSides;
	/**
	 * Hit-test regions rebuilt on every draw: keys are added first (during DrawKeyboard), then
	 * cells, so onTouchDown checks keys before cells.
	 */
	private List<TouchObject> m_touchObjectList;

	private String		 m_textNotSelected;
	private String		 m_textStatusSolved;
	private String		 m_textStatusIncorrect;
	
	/**
	 * True only when the last touch-down landed on a used grid cell. A touch that misses, or that
	 * hits a key, leaves it false.
	 */
	private boolean		 m_isLastTouchOnCell = false;
	
	public ViewPuzzle(Context context, CrosswordPuzzle crosswordPuzzle)
	{
		super(context);
		m_crosswordPuzzle = crosswordPuzzle;
		
		m_paint = new Paint();
		
		m_context = context;
		
		m_touchObjectList = new ArrayList<TouchObject>();
		
		// If resources are unavailable, the three texts stay null.
		Resources resources = getResources();
		if (resources != null)
		{
			m_textNotSelected = resources.getString(R.string.puzzle_text_initial);

			m_textStatusSolved = resources.getString(R.string.puzzle_text_solved);
			m_textStatusIncorrect = resources.getString(R.string.puzzle_text_incorrect);
		}		

		// m_context must be assigned before this call, because IsSmallScreen reads the display
		// metrics through it.
		m_smallScreen = IsSmallScreen();
		
		// Derives the starting status from any letters already present in the puzzle.
		OnUpdateStatus();
	}

	/**
	 * Returns true only if the cursor is inside the grid and on a cell whose type is not NOT_USED.
	 * The Show/Erase helpers use it as their guard.
	 */
	public boolean IsCellSelected()
	{
		if ( (m_selectedCellX >= 0  &&  m_selectedCellX < m_crosswordPuzzle.GetWidth() )  &&  (m_selectedCellY >= 0  &&  m_selectedCellY < m_crosswordPuzzle.GetHeight() )  &&  ( m_crosswordPuzzle.GetCell ( m_selectedCellX, m_selectedCellY ).GetType() != CELL_TYPE.NOT_USED ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Scans the cursor's row or column for cells of the selected answer. It returns false at the
	 * first one holding a user letter. With no selection it returns true.
	 */
	public boolean IsSelectedAnswerEmpty()
	{
		if ( IsCellSelected() )
		{
			if (m_selectedDirection == DIRECTION.HORIZONTAL)
			{
				for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(x, m_selectedCellY).GetAnswerIdHorizontal())
					{
						if ( m_crosswordPuzzle.GetCell(x, m_selectedCellY).IsUserCharPresent() )
							return false;
					}
				}
			}
			else if (m_selectedDirection == DIRECTION.VERTICAL)
			{
				for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(m_selectedCellX, y).GetAnswerIdVertical())
					{
						if ( m_crosswordPuzzle.GetCell(m_selectedCellX, y).IsUserCharPresent() )
							return false;
					}
				}
			}
		}
		
		return true;
	}

	public STATUS GetStatus()
	{
		return m_status;
	}

	/**
	 * Sets SOLVED or INCORRECT only once the puzzle reports itself complete; otherwise PUZZLING.
	 * DrawStatus shows text only for the first two.
	 */
	private void OnUpdateStatus()
	{
		if ( m_crosswordPuzzle.IsCompleted() )
		{
			if ( m_crosswordPuzzle.IsSolved() )
				m_status = STATUS.SOLVED;
			else
				m_status = STATUS.INCORRECT;
		}
		else
		{
			m_status = STATUS.PUZZLING;
		}
	}
	
	public boolean IsLastTouchOnCell()
	{
		return m_isLastTouchOnCell;
	}
	
	/**
	 * Touch coordinates are rounded to whole pixels. Only the first region containing the point is
	 * handled, and keys win because they sit ahead of cells in the list. Before the first draw the
	 * list is empty and the touch only triggers a redraw.
	 */
	public void onTouchDown(float touchX, float touchY)
	{
		int x = Math.round(touchX);
		int y = Math.round(touchY);

		// Both flags are reset first, so a touch that hits nothing leaves no key highlighted and
		// reports no cell touch.
		m_selectedKey = m_charNoKey;
		m_isLastTouchOnCell = false;

		for (TouchObject touchObject : m_touchObjectList)
		{
			if ( touchObject.Contains(x, y) )
			{
				if ( touchObject.GetType() == TouchObject.TYPE.KEY )
				{
					m_selectedKey = touchObject.GetChar();
					OnKey();

					// Only key presses can change letters here, so status is recomputed only on
					// this branch.
					OnUpdateStatus();
				}
				else if ( touchObject.GetType() == TouchObject.TYPE.CELL )
				{
					OnCell( touchObject.GetCellX(), touchObject.GetCellY() );
				}
				break;
			}
		}
		
		invalidate();
	}	
	
	public void onTouchUp()
	{
		m_selectedKey = m_charNoKey;
		
		invalidate();
	}	

	/**
	 * Touches outside the grid or on NOT_USED cells are ignored entirely. Touching the current
	 * cell again swaps direction, but only at a junction. Touching a different cell keeps the
	 * current answer when the cell belongs to it. Otherwise the answer is chosen from the cell's
	 * ids.
	 */
	private void OnCell(int x, int y)
	{
		if ( (x >= 0  &&  x < m_crosswordPuzzle.GetWidth() )  &&  (y >= 0  &&  y < m_crosswordPuzzle.GetHeight() )  &&  ( m_crosswordPuzzle.GetCell(x, y).GetType() != CELL_TYPE.NOT_USED ) )
		{
			if (m_selectedCellX == x  &&  m_selectedCellY == y)
			{
				if ( m_crosswordPuzzle.GetCell(x, y).IsJunction() )
				{
					if (m_selectedDirection == DIRECTION.HORIZONTAL)
					{
						m_selectedDirection = DIRECTION.VERTICAL;
						m_selectedAnswer    = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical();
					}
					else
					{
						m_selectedDirection = DIRECTION.HORIZONTAL;
						m_selectedAnswer    = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal();
					}
				}
			}
			else
			{
				// The negated test means a new answer is picked only when no answer is selected or
				// the cell lies outside it. For example, moving along the highlighted across word
				// changes only the cursor.
				if ( !(m_selectedAnswer >= 0  &&  (m_selectedAnswer == m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal()  ||  m_selectedAnswer == m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical() ) ) )
				{
					// A cell in both an across and a down answer keeps the current direction. A
					// cell in only one answer forces the direction to match it.
					if (m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0  &&  m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical() >= 0)
					{
						if (m_selectedDirection == DIRECTION.HORIZONTAL)
						{
							m_selectedAnswer = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal();
						}
						else if (m_selectedDirection == DIRECTION.VERTICAL)
						{
							m_selectedAnswer = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical();
						}
					}
					else if (m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0)
					{
						m_selectedAnswer    = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal();
						m_selectedDirection = DIRECTION.HORIZONTAL;
					}
					else if (m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical() >= 0)
					{
						m_selectedAnswer    = m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical();
						m_selectedDirection = DIRECTION.VERTICAL;
					}
				}
				
				m_selectedCellX = x;
				m_selectedCellY = y;
			}
			
			m_isLastTouchOnCell = true;
		}
	}
	
	/**
	 * Does nothing until a cell has been chosen. Backspace clears the cursor cell and steps back
	 * one cell when the previous cell in the current direction is in the grid and used. Any other
	 * key stores the letter and steps forward. At the end of a word it jumps to another unfilled
	 * answer.
	 */
	private void OnKey()
	{
		if ( (m_selectedCellX >= 0)  &&  (m_selectedCellY >= 0) )
		{
			if (m_selectedKey == m_charBackspace)
			{
				m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).ClearUserChar();
				
				if (m_selectedDirection == DIRECTION.HORIZONTAL)
				{
					if (m_selectedCellX - 1 >= 0  &&  m_crosswordPuzzle.GetCell(m_selectedCellX - 1, m_selectedCellY).GetType() != CELL_TYPE.NOT_USED)
					{
						m_selectedCellX--;
					}
				}
				else if (m_selectedDirection == DIRECTION.VERTICAL)
				{
					if (m_selectedCellY - 1 >= 0  &&  m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY - 1).GetType() != CELL_TYPE.NOT_USED)
					{
						m_selectedCellY--;
					}
				}
			}
			else
			{
				m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).SetUserChar(m_selectedKey);
				
				if (m_selectedDirection == DIRECTION.HORIZONTAL)
				{
					// A step forward is possible only when the next cell to the right exists and
					// is used. Otherwise the word has ended and the search below runs.
					if ((m_selectedCellX + 1) < m_crosswordPuzzle.GetWidth() && m_crosswordPuzzle.GetCell(m_selectedCellX + 1, m_selectedCellY).GetType() != CELL_TYPE.NOT_USED)
					{
						m_selectedCellX++;
					}
					else
					{
						// jump to the next cell, wrapping around, of another horizontal answer that is not filled in
						int id = m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).GetAnswerIdHorizontal();

						int startX = m_selectedCellX;
						int startY = m_selectedCellY;

						boolean stop = false;

						// Scans row by row from the cursor to the end of the grid, then once more
						// from (0,0). The first hit is a used cell whose across id is valid,
						// differs from the current word's id and for which IsFilledIn is false.
						// For example, at the right edge of row 2 the scan skips the rest of row
						// 2's own word, then tries row 3 from x = 0 onward. If nothing matches in
						// both passes, the cursor stays put.
						for (int repeat = 0; repeat <= 1; repeat++)
						{
							for (int y = startY; y < m_crosswordPuzzle.GetHeight(); y++)
							{
								for (int x = startX; x < m_crosswordPuzzle.GetWidth(); x++)
								{
									if (m_crosswordPuzzle.GetCell(x, y).GetType() != CELL_TYPE.NOT_USED && m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal() >= 0 && m_crosswordPuzzle.GetCell(x, y).GetAnswerIdHorizontal() != id && !m_crosswordPuzzle.GetCell(x, y).IsFilledIn())
									{
										m_selectedCellX = x;
										m_selectedCellY = y;
										m_selectedAnswer = m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).GetAnswerIdHorizontal();
										stop = true;
										break;
									}
								}
								if (stop)
									break;
								// Rows after the starting one are scanned from their first column.
								startX = 0;
							}

							if (stop)
								break;
							startY = 0;
						}

						if (stop)
							return;
					}
				}
				else if (m_selectedDirection == DIRECTION.VERTICAL)
				{
					if ((m_selectedCellY + 1) < m_crosswordPuzzle.GetHeight() && m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY + 1).GetType() != CELL_TYPE.NOT_USED)
					{
						m_selectedCellY++;
					}
					else
					{
						// jump to the next cell, wrapping around, of another vertical answer that is not filled in
						int id = m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).GetAnswerIdVertical();

						int startX = m_selectedCellX;
						int startY = m_selectedCellY;

						boolean stop = false;

						// Same wrap-around search as the horizontal case, but column by column,
						// top to bottom, comparing vertical answer ids.
						for (int repeat = 0; repeat <= 1; repeat++)
						{
							for (int x = startX; x < m_crosswordPuzzle.GetWidth(); x++)
							{
								for (int y = startY; y < m_crosswordPuzzle.GetHeight(); y++)
								{
									if (m_crosswordPuzzle.GetCell(x, y).GetType() != CELL_TYPE.NOT_USED && m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical() >= 0 && m_crosswordPuzzle.GetCell(x, y).GetAnswerIdVertical() != id && !m_crosswordPuzzle.GetCell(x, y).IsFilledIn())
									{
										m_selectedCellX = x;
										m_selectedCellY = y;
										m_selectedAnswer = m_crosswordPuzzle.GetCell(m_selectedCellX, m_selectedCellY).GetAnswerIdVertical();
										stop = true;
										break;
									}
								}
								if (stop)
									break;
								startY = 0;
							}

							if (stop)
								break;
							startX = 0;
						}

						if (stop)
							return;
					}
				}
			}
		}		
	}
	
	/**
	 * Copies the solution letter into the cursor cell only; status and redraw are skipped when
	 * nothing is selected.
	 */
	public void ShowLetter()
	{
		if ( IsCellSelected() )
		{
			char charPuzzle = m_crosswordPuzzle.GetCell( m_selectedCellX, m_selectedCellY ).GetPuzzleChar();

			m_crosswordPuzzle.GetCell( m_selectedCellX, m_selectedCellY ).SetUserChar(charPuzzle);
			
			OnUpdateStatus();
			
			invalidate();
		}
	}
	
	/**
	 * Fills every cell of the selected answer along the cursor's row or column with its solution
	 * letter.
	 */
	public void ShowAnswer()
	{
		if ( IsCellSelected() )
		{
			if (m_selectedDirection == DIRECTION.HORIZONTAL)
			{
				for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(x, m_selectedCellY).GetAnswerIdHorizontal())
					{
						char charPuzzle = m_crosswordPuzzle.GetCell( x, m_selectedCellY ).GetPuzzleChar();
						
						m_crosswordPuzzle.GetCell( x, m_selectedCellY ).SetUserChar(charPuzzle);
					}
				}
			}
			else if (m_selectedDirection == DIRECTION.VERTICAL)
			{
				for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(m_selectedCellX, y).GetAnswerIdVertical())
					{
						char charPuzzle = m_crosswordPuzzle.GetCell( m_selectedCellX, y ).GetPuzzleChar();
						
						m_crosswordPuzzle.GetCell( m_selectedCellX, y ).SetUserChar(charPuzzle);
					}
				}
			}
		}
		
		OnUpdateStatus();
		
		invalidate();
	}
	
	/**
	 * Reveals the whole grid by copying each used cell's puzzle letter into its user letter.
	 */
	public void ShowSolution()
	{
		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				if ( m_crosswordPuzzle.GetCell( x, y ).GetType() != CELL_TYPE.NOT_USED )
				{
					char charPuzzle = m_crosswordPuzzle.GetCell( x, y ).GetPuzzleChar();

					m_crosswordPuzzle.GetCell( x, y ).SetUserChar(charPuzzle);
				}
			}
		}
		
		OnUpdateStatus();

		invalidate();
	}
	
	public void EraseLetter()
	{
		if ( IsCellSelected() )
		{
			m_crosswordPuzzle.GetCell( m_selectedCellX, m_selectedCellY ).ClearUserChar();
			
			OnUpdateStatus();

			invalidate();
		}
	}
	
	/**
	 * Clears only the cells of the selected word, located by matching answer ids along the
	 * cursor's row or column.
	 */
	public void EraseAnswer()
	{
		if ( IsCellSelected() )
		{
			if (m_selectedDirection == DIRECTION.HORIZONTAL)
			{
				for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(x, m_selectedCellY).GetAnswerIdHorizontal())
					{
						m_crosswordPuzzle.GetCell( x, m_selectedCellY ).ClearUserChar();
					}
				}
			}
			else if (m_selectedDirection == DIRECTION.VERTICAL)
			{
				for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
				{
					if (m_selectedAnswer == m_crosswordPuzzle.GetCell(m_selectedCellX, y).GetAnswerIdVertical())
					{
						m_crosswordPuzzle.GetCell( m_selectedCellX, y ).ClearUserChar();
					}
				}
			}
		}
		
		OnUpdateStatus();

		invalidate();
	}
	
	public void EraseAllAnswers()
	{
		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				if ( m_crosswordPuzzle.GetCell( x, y ).GetType() != CELL_TYPE.NOT_USED )
				{
					m_crosswordPuzzle.GetCell( x, y ).ClearUserChar();
				}
			}
		}

		OnUpdateStatus();

		invalidate();
	}
	
	/**
	 * Clears every used cell whose user letter differs from the solution, so empty cells are
	 * cleared again too.
	 */
	public void EraseWrongLetters()
	{
		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				Cell cell = m_crosswordPuzzle.GetCell( x, y );
				
				if ( cell.GetType() != CELL_TYPE.NOT_USED )
				{
					if (cell.GetUserChar() != cell.GetPuzzleChar() )
					{
						cell.ClearUserChar();
					}
				}
			}
		}

		OnUpdateStatus();

		invalidate();
	}
	
	/**
	 * Linear search for the largest text size whose bounds fit the width between the side margins
	 * and a third of the space above the grid. It returns 0 when even size 1 does not fit, and
	 * m_diagramTop / 3 if size 512 still fits. onDraw must set m_viewWidth and m_diagramTop first.
	 */
	private int GetQuestionFontSize(String text)
	{
		Rect rect = new Rect();
		
		int availableWidth  = m_viewWidth - m_marginX * 2;
		int availableHeight = m_diagramTop / 3;

		for (int n = 1; n <= 512; n++)
		{
			m_paint.setTextSize(n);
			m_paint.getTextBounds(text, 0, text.length(), rect);
			
			if (rect.width() > availableWidth || rect.height() > availableHeight)
				return n - 1;
		}
		
		return m_diagramTop / 3;
	}
	
	private void DrawQuestion(Canvas canvas)
	{
		// Falls back to m_textNotSelected when no answer is selected, the answer or question
		// lookup fails, or the question text is empty.
		String text = m_textNotSelected;

		if (m_selectedAnswer >= 0)
		{
			Answer answer = m_crosswordPuzzle.GetAnswerById( m_selectedAnswer );

			if (answer != null)
			{
				Question question = m_crosswordPuzzle.GetQuestionById( answer.GetQuestionId() );

				if (question != null)
				{
					text = question.GetText();
					if (text.length() <= 0)
						text = m_textNotSelected;
				}
			}
		}
		
		m_paint.setAntiAlias(true);

		m_paint.setStyle(Style.FILL);

		m_paint.setColor(0xFFFFFFFF);

		// Texts over 50 characters are drawn as two centred lines, and anything past 100
		// characters is cut off first.
		if ( text.length() > 50 )
		{
			if ( text.length() > 100)
			{
				text = text.substring(0, 100);
				Log.d("Puzzle", "ViewPuzzle.DrawQuestion( ) - Question text is too long!");
			}
			
			String[] words = text.split(" ");
			String line1 = "";
			String line2 = "";
			int n, index = 0;
			int count = words.length;
			// Words are appended with a trailing space until line1 passes 50 characters, and the
			// rest go to line2. For example, with ten-letter words, line1 reaches 44 characters
			// after four words and 55 after five, so five words go on line1. Line2 is empty if
			// only the last word crosses the limit.
			for (n = 0; n < count; n++)
			{
				line1 += words[n];
				line1 += " ";
				if (line1.length() > 50)
				{
					index = n + 1;
					break;
				}
			}
			line1 = line1.trim();
			for (n = index; n < count; n++)
			{
				line2 += words[n];
				line2 += " ";
			}
			line2 = line2.trim();
			
			// The size is fitted to the first line only and capped at 32 dp.
			int fontSize = GetQuestionFontSize(line1);
			
			fontSize = ClipPixelSize(fontSize, 32);

			Rect rect1 = new Rect();
			Rect rect2 = new Rect();
			
			m_paint.setTextSize( fontSize );
			m_paint.getTextBounds(line1, 0, line1.length(), rect1);
			m_paint.getTextBounds(line2, 0, line2.length(), rect2);

			// A fifth of the space left above the grid after both lines, capped at 20 dp, is the
			// gap between lines.
			int lineSpacing = (m_diagramTop - (rect1.height() + rect2.height())) / 5;

			lineSpacing = ClipPixelSize(lineSpacing, 20);

			// y1 is the top of the two-line block, which is centred in the space above the grid.
			// Each drawText y is a baseline, so line1's baseline is y1 plus its own height.
			int y1 = (m_diagramTop - (rect1.height() + rect2.height() + lineSpacing)) / 2;
			
			int x = (m_viewWidth - rect1.width()) / 2;
			int y = y1 + rect1.height();
			canvas.drawText(line1, x, y, m_paint);
			x = (m_viewWidth - rect2.width()) / 2;
			y = y1 + lineSpacing + (rect1.height() + rect2.height());
			canvas.drawText(line2, x, y, m_paint);
		}
		else
		{
			int fontSize = GetQuestionFontSize(text);
			
			fontSize = ClipPixelSize(fontSize, 32);

			Rect rect = new Rect();
			
			m_paint.setTextSize( fontSize );
			m_paint.getTextBounds(text, 0, text.length(), rect);
			
			int x = (m_viewWidth - rect.width()) / 2;
			// Centres the single line vertically in the space above the grid by putting its
			// baseline half its height below the midpoint.
			int y = (m_diagramTop + rect.height()) / 2;
			canvas.drawText(text, x, y, m_paint);
		}

		m_paint.setAntiAlias(false);
	}
	
	private void DrawPuzzleMatrixBackground(Canvas canvas)
	{
		m_paint.setColor(0xFFFFFFFF);
		m_paint.setStyle(Style.FILL);
		
		canvas.drawRect(m_diagramMargin, m_diagramTop, m_diagramMargin + m_diagramWidth, m_diagramTop + m_diagramHeight, m_paint);
	}
	
	/**
	 * Finds the largest text size at which a capital X is at most a third of size wide. For a 78
	 * px cell, X may be up to 26 px wide.
	 */
	private int GetMaxFontSize(int size)
	{
		Rect rect = new Rect();
		
		String text = "X";

		for (int n = 1; n <= 512; n++)
		{
			m_paint.setTextSize(n);
			m_paint.getTextBounds(text, 0, text.length(), rect);
			
			if (rect.width() > size / 3)
				return n - 1;
		}
		
		return size / 3;
	}
	
	/**
	 * Each letter is centred in its cell and nudged left by textSize / 20. posY is a baseline, so
	 * adding half the glyph height centres it vertically.
	 */
	private void DrawPuzzleLetters(Canvas canvas)
	{
		int textSize = GetMaxFontSize( m_cellSize );
		
		m_paint.setStyle(Style.FILL);
		m_paint.setColor(0xFF000000);
		m_paint.setTextSize( textSize );

		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				if ( m_crosswordPuzzle.GetCell( x, y ).IsUserCharPresent() )
				{
					Rect rect = new Rect();

					String text = String.format("%c", m_crosswordPuzzle.GetCell( x, y ).GetUserChar() );

					m_paint.setAntiAlias(true);
					m_paint.getTextBounds(text, 0, text.length(), rect);
					
					int posX = m_diagramMargin + x * m_cellSize + (m_cellSize - rect.width()) / 2 - textSize / 20;
					int posY = m_diagramTop    + y * m_cellSize + (m_cellSize + rect.height()) / 2;

					canvas.drawText(text, posX, posY, m_paint);
					
					m_paint.setAntiAlias(false);
				}
			}
		}
	}

	/**
	 * Lines are spaced one cell apart and include the outer border, because the loops end
	 * inclusive at top + height and margin + width.
	 */
	private void DrawPuzzleMatrix(Canvas canvas)
	{
		m_paint.setColor(0xFF000000);
		m_paint.setStyle(Style.STROKE);
		m_paint.setStrokeWidth(m_lineWidth);

		for (int y = m_diagramTop; y <= m_diagramTop + m_diagramHeight; y += m_cellSize)
		{
			canvas.drawLine(m_diagramMargin, y, m_diagramMargin + m_diagramWidth, y, m_paint);
		}

		for (int x = m_diagramMargin; x <= m_diagramMargin + m_diagramWidth; x += m_cellSize)
		{
			canvas.drawLine(x, m_diagramTop, x, m_diagramTop + m_diagramHeight, m_paint);
		}
	}
	
	/**
	 * Must run after DrawKeyboard has added the keys, so cell regions end up behind the key
	 * regions in the list. NOT_USED cells get no region.
	 */
	private void SetCellTouchRegions()
	{
		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				if ( m_crosswordPuzzle.GetCell( x, y ).GetType() != CELL_TYPE.NOT_USED )
				{
					int posX = m_diagramMargin + x * m_cellSize;
					int posY = m_diagramTop    + y * m_cellSize;
					
					TouchObject touchObject = new TouchObject(posX, posY, m_cellSize, m_cellSize);
					touchObject.SetTypeAsCell(x, y);
					
					m_touchObjectList.add(touchObject);
				}
			}
		}
	}
	
	/**
	 * Fills a black square inset by m_cellMargin on every side, leaving a band of the white grid
	 * background visible around it.
	 */
	private void DrawUnusedCell(Canvas canvas, int x, int y)
	{
		if ( (x >= 0  &&  x < m_crosswordPuzzle.GetWidth() )  &&  (y >= 0  &&  y < m_crosswordPuzzle.GetHeight() ) )
		{
			m_paint.setColor(0xFF000000);
			m_paint.setStyle(Style.FILL);

			int left = m_diagramMargin + x * m_cellSize;
			int top  = m_diagramTop    + y * m_cellSize;
			canvas.drawRect(left + m_cellMargin, top + m_cellMargin, left + m_cellSize - m_cellMargin, top + m_cellSize - m_cellMargin, m_paint);
		}
	}
	
	private void DrawUnusedCells(Canvas canvas)
	{
		for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
		{
			for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
			{
				if ( m_crosswordPuzzle.GetCell( x, y ).GetType() == CELL_TYPE.NOT_USED )
				{
					DrawUnusedCell( canvas, x, y );
				}
			}
		}
	}

	/**
	 * Paints a whole cell in the highlight colour, with the cursor cell in m_colorSelected. It
	 * runs after the blocks and before the letters and grid lines, so those stay visible on top.
	 */
	private void DrawSelectedCell(Canvas canvas, int x, int y)
	{
		if ( (x >= 0  &&  x < m_crosswordPuzzle.GetWidth() )  &&  (y >= 0  &&  y < m_crosswordPuzzle.GetHeight() )  &&  ( m_crosswordPuzzle.GetCell ( x, y ).GetType() != CELL_TYPE.NOT_USED ) )
		{
			m_paint.setColor(m_colorControls);
			m_paint.setStyle(Style.FILL);
			
			if (m_selectedCellX == x && m_selectedCellY == y)
			{
				m_paint.setColor(m_colorSelected);
			}

			int left = m_diagramMargin + x * m_cellSize;
			int top  = m_diagramTop    + y * m_cellSize;
			canvas.drawRect(left, top, left + m_cellSize, top + m_cellSize, m_paint);
		}
	}

	/**
	 * Highlights every cell along the cursor's row or column whose id in the current direction
	 * equals m_selectedAnswer.
	 */
	private void DrawSelectedCells(Canvas canvas)
	{
		if (m_selectedCellX >= 0 && m_selectedCellY >= 0)
		{
			if (m_selectedDirection == DIRECTION.HORIZONTAL)
			{
				for (int x = 0; x < m_crosswordPuzzle.GetWidth(); x++)
				{
					if (m_crosswordPuzzle.GetCell(x, m_selectedCellY).GetAnswerIdHorizontal() == m_selectedAnswer)
					{
						DrawSelectedCell(canvas, x, m_selectedCellY);
					}
				}
			}
			else if (m_selectedDirection == DIRECTION.VERTICAL)
			{
				for (int y = 0; y < m_crosswordPuzzle.GetHeight(); y++)
				{
					if (m_crosswordPuzzle.GetCell(m_selectedCellX, y).GetAnswerIdVertical() == m_selectedAnswer)
					{
						DrawSelectedCell(canvas, m_selectedCellX, y);
					}
				}
			}
		}
	}
	
	/**
	 * Draws the solved/incorrect text centred horizontally and midway between the grid bottom and
	 * the keyboard top; nothing is drawn while PUZZLING.
	 */
	private void DrawStatus(Canvas canvas)
	{
		if ( (m_status == STATUS.SOLVED)  ||  (m_status == STATUS.INCORRECT) )
		{
			String text;
			
			if ( m_status == STATUS.SOLVED)
			{
				text = m_textStatusSolved;
			}
			else
			{
				text = m_textStatusIncorrect;
			}
			
			int fontSize = GetQuestionFontSize(text);
			
			fontSize = ClipPixelSize(fontSize, 32);

			Rect rect = new Rect();
			
			m_paint.setStyle(Style.FILL);

			m_paint.setColor(0xFFFFFFFF);
			
			m_paint.setTextSize( fontSize );

			m_paint.setAntiAlias(true);

			m_paint.getTextBounds(text, 0, text.length(), rect);
			
			int x = (m_viewWidth   - rect.width() )  / 2;
			int y = (m_keyboardTop - m_diagramBottom) / 2 + m_diagramBottom + rect.height() / 2;
			canvas.drawText(text, x, y, m_paint);
			
			m_paint.setAntiAlias(false);
		}
	}
	
	/**
	 * Draws a filled key with a black outline and a centred label, then registers its rectangle
	 * for hit-testing. Single-letter labels use their char as the key code, and the
	 * m_textBackspace label uses m_charBackspace.
	 */
	private void DrawButton(Canvas canvas, String text, int x, int y, int width, int height)
	{
		m_paint.setColor(m_colorControls);
		m_paint.setStyle(Style.FILL);
		
		if ( (text.length() == 1)  &&  (m_selectedKey == text.charAt(0) ) )
		{
			m_paint.setColor(m_colorSelected);
		}
		else if ( (m_selectedKey == m_charBackspace)  &&  text.equals( m_textBackspace ) )
		{
			m_paint.setColor(m_colorSelected);
		}
		
		canvas.drawRect(x, y, x + width, y + height, m_paint);

		m_paint.setColor    ( 0xFF000000              );
		m_paint.setStyle    ( Style.STROKE            );
		m_paint.setStrokeWidth( m_lineWidth           );
		
		canvas.drawRect(x, y, x + width, y + height, m_paint);

		// Label size is derived from the key height with the same one-third-width rule used for
		// grid letters.
		int fontSize = GetMaxFontSize( height );
		
		m_paint.setColor  ( 0xFF000000 );
		m_paint.setStyle  ( Style.FILL );
		m_paint.setTextSize( fontSize    );
		
		m_paint.setAntiAlias(true);
		
		Rect rect = new Rect();
		m_paint.getTextBounds(text, 0, text.length(), rect);
		
		int posX = x + (width - rect.width()) / 2 - fontSize / 20;
		int posY = y + (height + rect.height()) / 2;
		
		canvas.drawText(text, posX, posY, m_paint);
		
		m_paint.setAntiAlias(false);
		
		TouchObject touchObject = new TouchObject(x, y, width, height);
		
		if (text.length() == 1)
		{
			touchObject.SetTypeAsKey( text.charAt(0) );
		}
		else if ( text.equals( m_textBackspace ) )
		{
			touchObject.SetTypeAsKey(m_charBackspace);
		}

		m_touchObjectList.add(touchObject);
	}
	
	private void DrawKeyboard(Canvas canvas)
	{
		int x = m_buttonMarginSides;
		int y = m_keyboardTop;
		
		DrawButton(canvas, "Q", x + (m_buttonWidth + m_buttonMargin) * 0, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "W", x + (m_buttonWidth + m_buttonMargin) * 1, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "E", x + (m_buttonWidth + m_buttonMargin) * 2, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "R", x + (m_buttonWidth + m_buttonMargin) * 3, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "T", x + (m_buttonWidth + m_buttonMargin) * 4, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "Y", x + (m_buttonWidth + m_buttonMargin) * 5, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "U", x + (m_buttonWidth + m_buttonMargin) * 6, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "I", x + (m_buttonWidth + m_buttonMargin) * 7, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "O", x + (m_buttonWidth + m_buttonMargin) * 8, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "P", x + (m_buttonWidth + m_buttonMargin) * 9, y, m_buttonWidth, m_buttonHeight);

		// The second row starts half a button plus half a gap further right than the first. Its
		// nine keys are staggered between the first row's keys.
		x = m_buttonWidth + m_buttonMargin / 2 + x - m_buttonWidth / 2;
		y = m_buttonHeight + y + m_buttonMargin;

		DrawButton(canvas, "A", x + (m_buttonWidth + m_buttonMargin) * 0, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "S", x + (m_buttonWidth + m_buttonMargin) * 1, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "D", x + (m_buttonWidth + m_buttonMargin) * 2, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "F", x + (m_buttonWidth + m_buttonMargin) * 3, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "G", x + (m_buttonWidth + m_buttonMargin) * 4, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "H", x + (m_buttonWidth + m_buttonMargin) * 5, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "J", x + (m_buttonWidth + m_buttonMargin) * 6, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "K", x + (m_buttonWidth + m_buttonMargin) * 7, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "L", x + (m_buttonWidth + m_buttonMargin) * 8, y, m_buttonWidth, m_buttonHeight);
		
		// The third row starts one key slot in, and its last key spans two slots plus the gap
		// between them. It therefore ends level with the first row's tenth key.
		x = m_buttonMarginSides + m_buttonWidth + m_buttonMargin;
		y = m_buttonHeight + y + m_buttonMargin;
		
		DrawButton(canvas, "Z", x + (m_buttonWidth + m_buttonMargin) * 0, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "X", x + (m_buttonWidth + m_buttonMargin) * 1, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "C", x + (m_buttonWidth + m_buttonMargin) * 2, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "V", x + (m_buttonWidth + m_buttonMargin) * 3, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "B", x + (m_buttonWidth + m_buttonMargin) * 4, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "N", x + (m_buttonWidth + m_buttonMargin) * 5, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, "M", x + (m_buttonWidth + m_buttonMargin) * 6, y, m_buttonWidth, m_buttonHeight);
		DrawButton(canvas, m_textBackspace, x + (m_buttonWidth + m_buttonMargin) * 7, y, m_buttonWidth * 2 + m_buttonMargin, m_buttonHeight);
	}
	
	/**
	 * Rebuilds the grid size from m_cellSize, centres the grid horizontally and picks the inset
	 * for black cells. For a 40 px cell the inset is 4 px, or 5 px when either side is 15 or more
	 * cells, or 8 px in that case on a small screen.
	 */
	private void RecalculateDiagram(int puzzleWidth, int puzzleHeight)
	{
		m_diagramWidth  = m_cellSize * puzzleWidth;
		m_diagramHeight = m_cellSize * puzzleHeight;

		m_diagramMargin = (m_viewWidth - m_diagramWidth) / 2;
		
		m_cellMargin    = m_cellSize / 10;
		
		if (puzzleWidth >= 15  ||  puzzleHeight >= 15)
		{
			m_cellMargin = m_cellSize / 8;
			
			if (m_smallScreen)
			{
				m_cellMargin = m_cellSize / 5;
			}
		}
	}
	
	/**
	 * Recomputes the full layout on every pass before drawing, because the helpers and touch
	 * handling read these fields. Example: 1080×1800 view, 12×10 puzzle, normal screen. Margin is
	 * 72, cell 78, grid 936×780, keys 85 px with 9 px gaps. The keyboard top is 1491 and the grid
	 * top is 355.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int puzzleWidth  = m_crosswordPuzzle.GetWidth();
		int puzzleHeight = m_crosswordPuzzle.GetHeight();
		
		int viewHeight = getHeight();
		m_viewWidth  = getWidth();
		
		m_marginX      = m_viewWidth / 15;
		
		if (m_smallScreen)
		{
			m_marginX = m_viewWidth / 25;
		}

		// The longer side of the puzzle is fitted to the view width minus both margins. The cell
		// size comes from that side, and RecalculateDiagram then derives the other dimension.
		if (puzzleWidth >= puzzleHeight)
		{
			m_diagramMargin = m_marginX;
			m_diagramWidth  = m_viewWidth - m_diagramMargin * 2;
			m_cellSize      = m_diagramWidth / puzzleWidth;
		}
		else
		{
			m_diagramMargin = m_marginX;
			m_diagramHeight = m_viewWidth - m_diagramMargin * 2;
			m_cellSize      = m_diagramHeight / puzzleHeight;
		}
		
		RecalculateDiagram(puzzleWidth, puzzleHeight);

		int keyboardBottomMargin;

		if ( !m_smallScreen)
		{
			int keyboardWidth = m_viewWidth - m_marginX * 2;
			m_buttonMarginSides = m_marginX;
			m_buttonWidth  = keyboardWidth / 11;
			m_buttonHeight = m_buttonWidth;
			// Ten buttons sit in keyboardWidth with nine gaps; the buttons use 10/11 of the width,
			// and the rest, divided by 9, is each gap.
			m_buttonMargin = (keyboardWidth - m_buttonWidth * 10) / 9;
			keyboardBottomMargin = m_marginX / 2;
		}
		else
		{
			m_buttonMarginSides = 4;
			m_buttonMargin = 4;
			// On small screens the gaps and side margins start at 4 px. The leftover width is then
			// split evenly into the side margins, centring the ten-key row.
			m_buttonWidth  = (m_viewWidth - m_buttonMargin * 9 - m_buttonMarginSides * 2) / 10;
			m_buttonHeight = m_buttonWidth;
			m_buttonMarginSides = (m_viewWidth - m_buttonWidth * 10 - m_buttonMargin * 9) / 2;
			keyboardBottomMargin = m_buttonMarginSides;
		}
		
		// Three rows of keys with two gaps between them, plus keyboardBottomMargin below them, sit
		// at the bottom of the view.
		m_keyboardTop = viewHeight - keyboardBottomMargin - m_buttonHeight * 3 - m_buttonMargin * 2;
		
		// keyboardHeight covers everything from the keyboard top to the bottom of the view,
		// including its bottom margin.
		int keyboardHeight = viewHeight - m_keyboardTop;
		
		int textHeight = viewHeight - m_diagramHeight - keyboardHeight;

        // The space left for clue and status must be at least two thirds of the keyboard height.
        // Otherwise the grid height, and with it the cell size, is reduced to make room.
        int minTextHeight = keyboardHeight / 3 * 2;
		
		if (textHeight < minTextHeight)
		{
			m_diagramHeight = viewHeight - keyboardHeight - minTextHeight;
			
			m_cellSize = m_diagramHeight / puzzleHeight;
			
			RecalculateDiagram(puzzleWidth, puzzleHeight);
		}
		
		// For a tall or square grid, the grid plus keyboard block is centred vertically. A wide
		// grid is first placed as if square, then shifted down by half the width-height
		// difference.
		if (puzzleWidth <= puzzleHeight)
		{
			m_diagramTop = (viewHeight - (m_diagramHeight + keyboardHeight)) / 2;
		}
		else
		{
			int offset = (m_diagramWidth - m_diagramHeight) / 2;
			m_diagramTop = (viewHeight - (m_diagramWidth + keyboardHeight)) / 2 + offset;
		}
		
		m_diagramBottom = m_diagramTop + m_diagramHeight;

		// Regions from the previous layout are dropped here, and DrawKeyboard and
		// SetCellTouchRegions refill the list.
		m_touchObjectList.clear();

		setBackgroundColor(m_colorBackground);
		
		// Paint order matters: white background, then black cells, then highlights, then letters,
		// then grid lines on top, then status and keyboard.
		DrawQuestion( canvas );
		DrawPuzzleMatrixBackground( canvas );
		DrawUnusedCells( canvas );
		DrawSelectedCells( canvas );
		DrawPuzzleLetters( canvas );
		DrawPuzzleMatrix( canvas );
		DrawStatus( canvas );
		DrawKeyboard( canvas );
		
		SetCellTouchRegions();
	}
	
	/**
	 * Estimates the diagonal in inches from pixel counts divided by dpi; 4.5 inches or less counts
	 * as small. Any exception from the metrics lookup leaves the result false.
	 */
	private boolean IsSmallScreen()
	{
		boolean small = false;

		try
		{
			DisplayMetrics dm = m_context.getResources().getDisplayMetrics();

			float x = dm.widthPixels/dm.xdpi;
			float y = dm.heightPixels/dm.ydpi;

			double screenInches = Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) );

			if (screenInches <= 4.5)
				small = true;

			Log.d("Puzzle", String.format("ViewPuzzle.IsSmallScreen( ) - Screen size = %.02f inch", screenInches) );
		}
		catch(Exception ex)
		{
			Log.d("Puzzle", "ViewPuzzle.IsSmallScreen( ) - Failed to get screen size!");
		}

		return small;
	}

	/**
	 * Clamps a pixel size to at least 0 and at most dp density-independent pixels, using xdpi /
	 * 160 as the scale. With xdpi 480, 120 px is 40 dp, which exceeds 32, so the result becomes 96
	 * px.
	 */
	private int ClipPixelSize(int px, int dp)
	{
		int n = px;
		if (n < 0)
			n = 0;

		int m = PxToDp( px );
		if (m > dp)
			n = DpToPx( dp );

		return n;
	}

	private int PxToDp(int px)
	{
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		return Math.round( px / (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT) );
	}

	private int DpToPx(int dp)
	{
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		return Math.round( dp * (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT) );
	}

}
