/*
 * Shows a saved crossword for play and keeps a background supply of pre-generated puzzles on disk.
 * onCreate loads the puzzle saved in the private folder, wraps it in a ViewPuzzle inside a
 * FrameLayout and starts a worker thread that runs run(). run() generates one file for each
 * missing size and difficulty through GeneratePuzzle. StopBackgroundGeneration ends that work when
 * the screen stops or Back is pressed, and onStop writes the puzzle back so the next onCreate can
 * reload it. Menu, long-press and dialog handlers forward hints, erasing and exports to the view
 * or to PuzzleWriter.
 */
package org.tellevio.crosswordpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

public class ActivityPuzzle extends Activity implements View.OnTouchListener, View.OnLongClickListener, Runnable {
	// Fields:
	// ----------------------------------

	private CrosswordPuzzle m_crosswordPuzzle;
	private ViewPuzzle      m_viewPuzzle;
	/**
	 * Replaced in onCreate by the loaded puzzle's size, then read by run() on the worker thread to
	 * decide whether the current size needs a file.
	 */
	private int             m_puzzleWidth           = 3;
	private int             m_puzzleHeight          = 3;
	/**
	 * Volatile because the worker thread assigns and clears it while StopBackgroundGeneration
	 * reads it on the UI thread.
	 */
	private volatile CrosswordPuzzleFactory m_factory;

	/**
	 * Static, so one flag is shared by every instance of this activity; run() checks it between
	 * generations and stops when it is false.
	 */
	private static boolean m_run = false;

	/**
	 * Set on the worker thread once PdfDocument accepts the puzzle, so it may still be false when
	 * the export menu first opens.
	 */
	private boolean 	m_canBeExportedAsPdf          = false;
	/**
	 * Snapshot taken when the export list is built, so the click handler maps indices against the
	 * list actually shown even if the worker flips the live flag meanwhile.
	 */
	private boolean 	m_canBeExportedAsPdfOnMenuShow = false;
	/**
	 * Kept so the "Ja" handler of the PDF dialog can open the file that was just written.
	 */
	private File        m_pdfExport                   = null;

	// Methods:
	// ----------------------------------

	// Overrides
	// ----------------------------------
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// First, load from file saved in private folder:
		boolean abort = false;
		// Cleared first so that a failed load leaves m_crosswordPuzzle null and the size check
		// below also trips.
		m_factory = null;
		m_crosswordPuzzle = null;

		PuzzleReader reader = new PuzzleReader( );
		if( reader.Load( getApplicationContext( ), getResources( ).getString( R.string.saved_puzzle_name ) ) ) {
			m_crosswordPuzzle = reader.GetPuzzle( );
		}
		else {
			Log.d( "Puzzle", "ActivityPuzzle.onCreate( ) - CrosswordPuzzle.Load( ) Failed!" );
			abort = true;
		}

		// A puzzle whose width or height is zero or negative counts as unusable, just like a
		// failed load.
		if( m_crosswordPuzzle == null || m_crosswordPuzzle.GetWidth( ) <= 0 || m_crosswordPuzzle.GetHeight( ) <= 0 ) {
			Log.d( "Puzzle", "ActivityPuzzle.onCreate( ) - CrosswordPuzzle size is ZERO!" );
			abort = true;
		}

		// On failure the user goes back to the puzzle type screen, and the return skips all UI and
		// thread setup, so m_viewPuzzle stays null for this instance.
		if( abort ) {
			Intent nextScreen = new Intent(getApplicationContext(), ActivityPuzzleType.class);
			nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			startActivity( nextScreen );
			finish();
			return;
		}

		m_puzzleWidth  = m_crosswordPuzzle.GetWidth( );
		m_puzzleHeight = m_crosswordPuzzle.GetHeight( );

		// Now, initialize the UI:
		m_viewPuzzle = new ViewPuzzle( this, m_crosswordPuzzle );
		m_viewPuzzle.setOnTouchListener( this );
		m_viewPuzzle.setOnLongClickListener( this );

		FrameLayout frameLayout = new FrameLayout( this );
		frameLayout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		frameLayout.addView( m_viewPuzzle );

		setContentView( frameLayout );

		// Start generating puzzles in the background:
		m_run = true;
		// The activity itself is the Runnable, so generation runs in run() off the UI thread.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	protected void onStop( ) {
		StopBackgroundGeneration();

		// Written under the same resource name and in the same KWP format that onCreate reads, so
		// the puzzle and its state come back on the next start.
		if( m_crosswordPuzzle != null ) {
			// Save the last puzzle for later:
			PuzzleWriter.Save( getApplicationContext(),
							   PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER,
							   getResources( ).getString( R.string.saved_puzzle_name ),
							   m_crosswordPuzzle,
							   FileUtils.PUZZLE_DATA_TYPE.KWP );
		}

		super.onStop( );
	}

	/**
	 * Can be called twice, from onBackPressed and then onStop; the m_run check makes the second
	 * call do nothing.
	 */
	private void StopBackgroundGeneration() {
		Log.d("Puzzle", "ActivityPuzzle.StopBackgroundGeneration( ) - enter" );

		if( m_run ) {
			m_run = false;

			// Read once: the generator thread may clear the field at any moment.
			CrosswordPuzzleFactory factory = m_factory;
			if( factory != null ) {
				// The loop in run() only checks m_run between puzzles, so Stop is what reaches a
				// Create call that is still running.
				factory.Stop( );
			}
		}

		Log.d("Puzzle", "ActivityPuzzle.StopBackgroundGeneration( ) - exit" );
	}

	@Override
	public void run() {
		Log.d("Puzzle", "ActivityPuzzle.run( ) - enter" );

		try {
			// The PDF check runs first, so the export menu can offer PDF soon after start.
			PdfDocument pdfDoc = new PdfDocument( );
			if( pdfDoc.CanBeExported( m_crosswordPuzzle ) ) {
				m_canBeExportedAsPdf = true;
				Log.d("Puzzle", "- Puzzle can be exported to PDF" );
			}
			else {
				Log.d("Puzzle", "- Puzzle can not be exported to PDF!" );
			}

			// Every size is square: 6 sizes times difficulties 1 to 3 gives up to 18 stored files,
			// and each is generated only if missing.
			int[] sizes = { 3, 5, 7, 9, 10, 11 };

			// Generate the current puzzle size if it doesn't exist yet:
			boolean generateCurrentPuzzleSize = false;
			// The current puzzle gets a file only when it is square and its size is in the list;
			// for example, 7x7 matches and 8x8 or 7x9 do not.
			if( m_puzzleWidth == m_puzzleHeight ) {
				// Puzzle is a square -> check if it is one of the generated sizes:
				for( int size : sizes ) {
					if( size == m_puzzleWidth ) {
						generateCurrentPuzzleSize = true;
						break;
					}
				}
			}
			// The current size and difficulty are done before the main loop, so the set the player
			// is using gets filled first.
			if( generateCurrentPuzzleSize ) {
				String nameCurrentPuzzle = FileUtils.GetStorageName( m_puzzleWidth, m_puzzleHeight, m_crosswordPuzzle.GetDifficultyLevel( ) );
				if( !FileUtils.FileExists( getApplicationContext( ), nameCurrentPuzzle ) ) {
					Log.d("Puzzle", "- GeneratePuzzle( " + nameCurrentPuzzle + " )" );
					GeneratePuzzle( m_puzzleWidth, m_puzzleHeight, m_crosswordPuzzle.GetDifficultyLevel( ) );
				}
				else {
					Log.d("Puzzle", "- File already exists: " + nameCurrentPuzzle );
				}
			}
			else {
				Log.d("Puzzle", "- No need to generate current puzzle size (" + m_puzzleWidth + "x" + m_puzzleHeight + ")" );
			}

			// Generate in the background:
			for( int size : sizes ) {
				// difficulty levels:
				for( int difficultyLevel = 1; difficultyLevel <= 3; ++difficultyLevel ) {
					// Both checks turn a stop request into the one InterruptedException path; they
					// run before each size and difficulty pair, not during a generation.
					if( Thread.interrupted( ) ) throw new InterruptedException( );
					if( !m_run ) throw new InterruptedException( );

					String filename = FileUtils.GetStorageName( size, size, difficultyLevel );
					if( !FileUtils.FileExists( getApplicationContext( ), filename ) ) {
						Log.d("Puzzle", "- GeneratePuzzle( " + filename + " )" );
						GeneratePuzzle( size, size, difficultyLevel );
					}
					else {
						Log.d("Puzzle", "- File already exists: " + filename );
					}
				}
			}
		}
		catch( InterruptedException e ) {
			// Returns early so the normal exit log is skipped on a stop.
			Log.d( "Puzzle", "ActivityPuzzle.run( ) - InterruptedException -> exit" );
			return;
		}

		Log.d("Puzzle", "ActivityPuzzle.run( ) - exit" );
	}

	private void GeneratePuzzle( int width, int height, int difficultyLevel ) {
		Log.d("Puzzle", "ActivityPuzzle.GeneratePuzzle( ) - enter" );

		// A fresh factory for each puzzle is published in the field, so StopBackgroundGeneration
		// can reach the one that is working now.
		m_factory = new CrosswordPuzzleFactory( getApplicationContext( ) );
		CrosswordPuzzle puzzle = m_factory.Create( width, height, difficultyLevel, true );

		Log.d("Puzzle", "- Generation Result:\n" + m_factory.GetGenerationResult( ) );
		// Cleared once Create returns, so a later stop request does not reach a factory that has
		// finished.
		m_factory = null;

		// A null result writes nothing, and the file stays missing until a later run tries again.
		if( puzzle == null ) {
			Log.d("Puzzle", "ActivityPuzzle.GeneratePuzzle( ) - exit ( puzzle == null )" );
			return;
		}

		String filename = FileUtils.GetStorageName( width, height, difficultyLevel );
		PuzzleWriter.Save( getApplicationContext( ),
						   PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER,
						   filename,
						   puzzle,
						   FileUtils.PUZZLE_DATA_TYPE.KWP );

		Log.d("Puzzle", "ActivityPuzzle.GeneratePuzzle( ) - exit" );
	}

	@Override
	public void onBackPressed( ) {
		// Stops generation before leaving, and uses an explicit return to the startup activity
		// instead of the default back behaviour.
		StopBackgroundGeneration();

		// Start the startup activity again:
		Intent nextScreen = new Intent(getApplicationContext(), ActivityStartup.class);
		nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		startActivity( nextScreen );
		finish();
	}

	// Overrides: menu
	// ----------------------------------
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
	    // Inflate the menu; this adds items to the action bar if it is present:
	    getMenuInflater().inflate( R.menu.menu_puzzle, menu );
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// Determine which menu items can be available:
		ViewPuzzle.STATUS status = m_viewPuzzle.GetStatus( );			
		// Menu items are addressed by position with getItem, so reordering the menu resource
		// changes which actions these lines enable.
		if( status == ViewPuzzle.STATUS.SOLVED ) {
			menu.getItem( 0 ).setEnabled( false );
			menu.getItem( 1 ).setEnabled( false );
			menu.getItem( 2 ).setEnabled( false );

			if( m_viewPuzzle.IsCellSelected( ) == true ) {
				menu.getItem( 3 ).setEnabled( true );
			}
			else {
				menu.getItem( 3 ).setEnabled( false );
			}

			menu.getItem( 4 ).setEnabled( true );
			menu.getItem( 5 ).setEnabled( false );
		}
		else {
			// While unsolved, the item at position 2 is always on, and the ones at 0 and 1 follow
			// whether a cell is selected.
			menu.getItem( 2 ).setEnabled( true );

			if( m_viewPuzzle.IsCellSelected( ) == true ) {
				menu.getItem( 0 ).setEnabled( true );
				menu.getItem( 1 ).setEnabled( true );
				if( m_viewPuzzle.IsSelectedAnswerEmpty( ) ) {
					menu.getItem( 3 ).setEnabled( false );
				}
				else {
					menu.getItem( 3 ).setEnabled( true );
				}
			}
			else {
				menu.getItem( 0 ).setEnabled( false );
				menu.getItem( 1 ).setEnabled( false );
				menu.getItem( 3 ).setEnabled( false );
			}

			// Positions 4 and 5 are enabled only once the puzzle's IsEmpty reports false.
			if( m_crosswordPuzzle.IsEmpty( ) == false ) {
				menu.getItem( 4 ).setEnabled( true );
				menu.getItem( 5 ).setEnabled( true );
			}
			else {
				menu.getItem( 4 ).setEnabled( false );
				menu.getItem( 5 ).setEnabled( false );
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
	    // Handle action bar item clicks here:
	    switch( item.getItemId( ) ) {
	        case R.id.action_show_letter : {
				m_viewPuzzle.ShowLetter( );
				return true;
			}
	        case R.id.action_show_answer : {
				m_viewPuzzle.ShowAnswer( );
				return true;
			}
			// The solution and erase-all actions go through a confirmation dialog first; the other
			// actions go straight to the view.
			case R.id.action_show_solution : {
				OnMenuItemShowSolution( );
				return true;
			}
	        case R.id.action_erase_answer : {
				m_viewPuzzle.EraseAnswer( );
				return true;
			}
	        case R.id.action_erase_answers : {
				OnMenuItemEraseAnswers( );
				return true;
			}
	        case R.id.action_erase_wrong_letters : {
				m_viewPuzzle.EraseWrongLetters( );
				return true;
			}
	        case R.id.action_export : {
				ExportAs( );
				return true;
			}
	        case R.id.action_website : {
				OnWebsite( );
				return true;
			}
	        default : {
				return super.onOptionsItemSelected( item );
			}
	    }
	}

	private void OnMenuItemShowSolution( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.app_name );
		builder.setMessage( R.string.puzzle_dialog_show_solution );
		builder.setCancelable( false );
		// Only "Ja" reveals the solution, and because the dialog cannot be cancelled the user must
		// pick one button.
		builder.setPositiveButton( "Ja",
			new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel( );
					m_viewPuzzle.ShowSolution( );
				}
			} );
		builder.setNegativeButton( "Nee",
			new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel( );
				}
			} );

		AlertDialog dialog = builder.create( );
		dialog.show( );
	}

	public void OnMenuItemEraseAnswers( ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.app_name );
		builder.setMessage( R.string.puzzle_dialog_erase_all_answers );
		builder.setCancelable( false );
		builder.setPositiveButton( "Ja",
			new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel( );
					m_viewPuzzle.EraseAllAnswers( );
				}
			} );
		builder.setNegativeButton( "Nee",
			new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel( );
				}
			} );

		AlertDialog dialog = builder.create( );
		dialog.show( );
	}

	private void ExportAs( ) {
		// The snapshot is taken before the list is chosen, so the list and the index mapping below
		// agree.
		m_canBeExportedAsPdfOnMenuShow = m_canBeExportedAsPdf;

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.puzzle_menu_export_caption );
		builder.setCancelable( false );

		// Use puzzle_menu_export without puzzle_menu_export_pdf if puzzle cannot be exported as pdf.
		String[] menuItems = getResources( ).getStringArray( R.array.puzzle_menu_export );
		// The list with PDF puts the PDF entry first; without it, the other entries are assumed to
		// follow in the same order.
		if( m_canBeExportedAsPdfOnMenuShow == true ) {
			menuItems = getResources( ).getStringArray( R.array.puzzle_menu_export_with_pdf );
		}

		builder.setItems( menuItems,
			new DialogInterface.OnClickListener( ) {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel( );

					int selection = id;
					// Without PDF the indices are shifted by one, so tapping entry 0 gives
					// selection 1 and ACROSS_TXT, and entry 2 gives selection 3 and XPF.
					if( m_canBeExportedAsPdfOnMenuShow == false ) ++selection;

					if( selection == 0 ) {
						ExportAsPdf( );
					}
					else if( selection == 1 ) {
						ExportAs( FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT );
					}
					else if( selection == 2 ) {
						ExportAs( FileUtils.PUZZLE_DATA_TYPE.IPUZ );
					}
					else if( selection == 3 ) {
						ExportAs( FileUtils.PUZZLE_DATA_TYPE.XPF );
					}
				}
			} );

		AlertDialog dialog = builder.create( );
		dialog.show( );
	}

	private void ExportAsPdf( ) {
		// A unique base name plus the type's extension, so repeated exports do not overwrite each
		// other in the download folder.
		String filename = FileUtils.GetUniqueFilename( ) + FileUtils.GetFileExtension( FileUtils.PUZZLE_DATA_TYPE.PDF );

		if( PuzzleWriter.Save( getApplicationContext( ),
							   PuzzleWriter.STORAGE_LOCATION.DOWNLOAD_FOLDER,
							   filename,
							   m_crosswordPuzzle,
							   FileUtils.PUZZLE_DATA_TYPE.PDF ) ) {

			// The handle is stored only after a successful save, so the open action never points
			// at a file that failed to write.
			m_pdfExport = FileUtils.GetFileHandle( filename );

			String text = getResources( ).getString( R.string.puzzle_saved ) + "\n" + filename + "\n\n";
			text += getResources().getString(R.string.puzzle_saved_as_pdf_open_now);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(text);
			builder.setCancelable(false);
			builder.setPositiveButton("Ja",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							// Opens the file by a file URI with the PDF MIME type, leaving the
							// choice of viewer to the system.
							if (m_pdfExport != null) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(m_pdfExport), "application/pdf");
								// startActivity throws when no app can show a PDF; that case is only logged.
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Log.d("Puzzle", "ActivityPuzzle.ExportAsPdf( ) - Failed to open the PDF!");
								}
							}
						}
					});
			builder.setNegativeButton("Nee",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources().getString(R.string.puzzle_saved_failed));
			builder.setCancelable(false);
			builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void ExportAs( FileUtils.PUZZLE_DATA_TYPE type ) {
		String filename = FileUtils.GetUniqueFilename( ) + FileUtils.GetFileExtension( type );

		if( PuzzleWriter.Save( getApplicationContext( ),
							   PuzzleWriter.STORAGE_LOCATION.DOWNLOAD_FOLDER,
							   filename,
							   m_crosswordPuzzle,
							   type ) ) {
			String text = getResources( ).getString( R.string.puzzle_saved ) + "\n" + filename;

	    	AlertDialog.Builder builder = new AlertDialog.Builder( this );
	    	builder.setTitle( R.string.app_name );
	    	builder.setMessage( text );
	    	builder.setCancelable( false );
	    	builder.setPositiveButton(
	    			"OK",
	    			new DialogInterface.OnClickListener( ) {
	    				public void onClick( DialogInterface dialog, int id ) {
	    					dialog.cancel( );
	    				}
	    			} );

	    	AlertDialog dialog = builder.create( );
	    	dialog.show( );
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
	    	builder.setTitle( R.string.app_name );
	    	builder.setMessage( getResources( ).getString( R.string.puzzle_saved_failed ) );
	    	builder.setCancelable( false );
	    	builder.setPositiveButton(
	    			"OK", 
	    			new DialogInterface.OnClickListener( ) {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.cancel( );
						}
					} );

			AlertDialog dialog = builder.create( );
	    	dialog.show( );
		}
	}

	private void OnWebsite( ) {
		try {
			// Opens the link in whatever app handles ACTION_VIEW; if none exists, startActivity
			// throws and the failure is only logged.
			Intent intent = new Intent( );
			intent.setAction( Intent.ACTION_VIEW );
			intent.setData( Uri.parse( "http://puzzles.example/" ) );
			startActivity( intent );
		}
		catch( Exception e ) {
			Log.d( "Puzzle", "ActivityPuzzle.OnWebsite( ) - Failed to launch website!" );
		}
	}

	// Overrides: on touch/long click
	// ----------------------------------
	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		// Only down and up are forwarded; the view records the down position, which onLongClick
		// later checks.
		if( event.getAction( ) == MotionEvent.ACTION_DOWN ) {
			m_viewPuzzle.onTouchDown( event.getX( ), event.getY( ) );
		}
		else if( event.getAction( ) == MotionEvent.ACTION_UP ) {
			m_viewPuzzle.onTouchUp( );
		}

	    // Not consumed, so the long click listener still gets the event:
		return false;
	}

	@Override
	public boolean onLongClick( View v ) {
		// The context menu only appears when the press was on a cell; entry 0 shows the letter and
		// entry 1 erases it.
		if( m_viewPuzzle.IsLastTouchOnCell( ) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setItems( R.array.puzzle_context_menu, new DialogInterface.OnClickListener( ) {
				public void onClick(DialogInterface dialog, int which) {
					switch( which ) {
						case 0 :
							m_viewPuzzle.ShowLetter( );
							break;
						case 1 :
							m_viewPuzzle.EraseLetter( );
							break;
						default : {
							break;
						}
					}
				}
			} );

			AlertDialog dialog = builder.create( );
			dialog.show( );
		}
		// Returns true even when no menu is shown, which marks the long click as consumed.
		return true;
	}
}
