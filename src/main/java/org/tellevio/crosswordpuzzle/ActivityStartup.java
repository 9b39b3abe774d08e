/*
 * Shows the startup screen and sends the user to the puzzle screen, the puzzle-type screen, or out
 * of the app. Screens narrower than 480 or shorter than 800 pixels get a blocking dialog that ends
 * the activity. When launched with a view intent that carries a URI, the file is read with
 * PuzzleReader and saved with PuzzleWriter under the saved-puzzle name, and ActivityPuzzle starts.
 * If that import fails, the reader's error may be shown, and the normal buttons are set up.
 * Continue is enabled only when the saved puzzle loads.
 */
package org.tellevio.crosswordpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class ActivityStartup extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_startup );
		
		// Nothing else runs on a screen that is too small; the activity finishes when OK is
		// pressed.
		if ( IsDisplayResolutionLargeEnough() ==  false )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( R.string.app_name );
			builder.setMessage( getResources().getString( R.string.startup_error_too_low_resolution ) );
			// With cancel disabled, the back key cannot dismiss the dialog, so the OK handler and
			// its finish() are the only way out.
			builder.setCancelable( false );
			builder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int id )
				{
					dialog.cancel();
					finish();	// Do not allow the app to continue.
				}
			} );
			builder.create().show();
			return;
		}
		
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri uri = intent.getData();
		if ( Intent.ACTION_VIEW.equals( action ) && uri != null )
		{
			// The URI path is taken in its still-encoded form and passed through
			// FileUtils.NormalizeFilename before the reader loads it.
			String sPuzzleName = FileUtils.NormalizeFilename( uri.getEncodedPath() );
			Log.d( "Puzzle", "ActivityStartup.onCreate( ) - Intent.ACTION_VIEW: " + sPuzzleName );
			
			PuzzleReader reader = new PuzzleReader();
			if ( reader.Load( getApplicationContext(), sPuzzleName ) == true )
			{
				CrosswordPuzzle cp = reader.GetPuzzle();
				// The imported puzzle is written in KWP format to the private folder under the
				// same name that IsSavedPuzzlePresent loads, so a later startup enables Continue
				// for it.
				if ( PuzzleWriter.Save( getApplicationContext(), PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER, getResources().getString( R.string.saved_puzzle_name ), cp, FileUtils.PUZZLE_DATA_TYPE.KWP ) == true )
				{
					Intent nextScreen = new Intent( getApplicationContext(), ActivityPuzzle.class );
					nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
					startActivity( nextScreen );
			        // finish() closes the startup screen so it does not stay underneath the puzzle
			        // screen; if the save fails, control falls through to the button setup below.
			        finish();
				}
				else Log.d( "Puzzle", "ActivityStartup.onCreate( ) - CrosswordPuzzle.Save( ) Failed!" );
			} else {
				Log.d( "Puzzle", "ActivityStartup.onCreate( ) - PuzzleReader.Load( ) Failed!" );
				// An error dialog is offered only for ACROSS_TXT, XPF and IPUZ files, and only
				// when the reader reports non-empty error text; other failures just leave the user
				// on the startup buttons.
				if ( FileUtils.GetPuzzleDataType( sPuzzleName ) == FileUtils.PUZZLE_DATA_TYPE.ACROSS_TXT || FileUtils.GetPuzzleDataType( sPuzzleName ) == FileUtils.PUZZLE_DATA_TYPE.XPF || FileUtils.GetPuzzleDataType( sPuzzleName ) == FileUtils.PUZZLE_DATA_TYPE.IPUZ )
				{
					String sDlgText1 = "Het puzzel bestand bevat de volgende fout:";
					String sDlgText2 = reader.GetError();
					if ( sDlgText2.length() > 0 )
					{
						AlertDialog.Builder builder = new AlertDialog.Builder( this );
						builder.setTitle( R.string.app_name );
						builder.setMessage( sDlgText1 + "\n\n" + sDlgText2 );
						builder.setCancelable( false );
						builder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int id )
							{
								// OK only dismisses the dialog; the startup screen stays usable.
								dialog.cancel();
							}
						} );
						builder.create().show();
					}
				}
			}
		}
		
		// Reached when there was no view intent or when importing it failed.
		Button buttonContinue = (Button)findViewById( R.id.buttonStartupContinue );
		Button buttonNewPuzzle = (Button)findViewById( R.id.buttonStartupNewPuzzle );
		Button buttonExit = (Button)findViewById( R.id.buttonStartupExit );
		
		// The check fully loads the saved puzzle once per onCreate and discards the result.
		buttonContinue.setEnabled( IsSavedPuzzlePresent() );
		
		buttonContinue.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Intent nextScreen = new Intent( getApplicationContext(), ActivityPuzzle.class );
				nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		        startActivity( nextScreen );
		        finish();
			}
	    } );

		buttonNewPuzzle.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Intent nextScreen = new Intent( getApplicationContext(), ActivityPuzzleType.class );
				nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		        startActivity( nextScreen );
		        finish();
			}
	    } );

		buttonExit.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
		        finish();
			}
	    } );

	}

	private boolean IsSavedPuzzlePresent()
	{
		PuzzleReader reader = new PuzzleReader();
		// True only when PuzzleReader.Load succeeds on the saved-puzzle name; a present but
		// unreadable file counts as absent.
		return reader.Load( getApplicationContext(), getResources().getString( R.string.saved_puzzle_name ) );
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the app from here without going through any other screen.
		finish();
	}
	
	/**
	 * Compares the current width and height in pixels against fixed minimums; for example 480x854
	 * passes, while 800x480 fails on height. Any exception while reading the metrics is logged and
	 * the screen is treated as large enough.
	 */
	private boolean IsDisplayResolutionLargeEnough()
	{
		try
		{
			DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
	
			if ( displaymetrics.widthPixels < 480 )
			{
				Log.d( "Puzzle", String.format( "ActivityStartup.IsDisplayResolutionLargeEnough( ) - Screen width is too low (%d pixels)", displaymetrics.widthPixels ) );
				return false;
			}
			
			if ( displaymetrics.heightPixels < 800 )
			{
				Log.d( "Puzzle", String.format( "ActivityStartup.IsDisplayResolutionLargeEnough( ) - Screen height is too low (%d pixels)", displaymetrics.heightPixels ) );
				return false;
			}
		}
		catch ( Exception e ) { Log.d( "Puzzle", "ActivityStartup.IsDisplayResolutionLargeEnough( ) - Failed to get screen size!" ); }

		return true;
	}
}
