/*
 * Lets the player choose between creating a new puzzle and playing a random pre-made one, and
 * remembers that choice. The radio selection is read from SharedPreferences in onCreate and
 * written back in onStop. Next either opens ActivityNewPuzzle or starts a worker thread. That
 * thread picks a puzzle from PuzzleCollection and saves it under the shared saved-puzzle name,
 * then starts ActivityPuzzle, which loads the puzzle from that file.
 */
package org.tellevio.crosswordpuzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.Random;

public class ActivityPuzzleType extends Activity implements Runnable {
	// Fields:
	// ----------------------------------
	private RadioGroup      m_radioGroupPuzzleType;
	/**
	 * Seeded with the current time in onCreate and used only by GetRandomNumber.
	 */
	private Random          m_randomGenerator;
    private ProgressDialog  m_progressDialog;

	private static final int    s_puzzleTypeDefaultValue  = 0; // New
	/**
	 * Key for the stored selection in the preferences file named by settings_name.
	 */
	private static final String s_puzzleTypeName          = "PuzzleType";

	// Methods:
	// ----------------------------------

	// Overrides:
	// ----------------------------------
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_puzzle_type );

		m_randomGenerator = new Random( System.currentTimeMillis( ) );

		m_radioGroupPuzzleType = (RadioGroup) findViewById( R.id.radioButtonsPuzzleType );

		int puzzleType = s_puzzleTypeDefaultValue;
		// First try to load from shared preferences:
		SharedPreferences settings = getSharedPreferences( getResources().getString(R.string.settings_name), 0 );
		// With no stored value, getInt returns the default 0, so the "New" option is checked.
		if( settings != null ) {
			puzzleType = settings.getInt( s_puzzleTypeName, s_puzzleTypeDefaultValue );
		}

		Log.d("Puzzle", "ActivityPuzzleType.onCreate( ) - Last time selected puzzle type: " + puzzleType);
		SetPuzzleType( puzzleType );

		Button buttonNext = (Button)this.findViewById( R.id.buttonPuzzleTypeNext );
	    buttonNext.setOnClickListener( new View.OnClickListener( ) {
			@Override
	    	public void onClick( View view ) {		
				OnButtonNext( );		
			}
	    });
	}

	@Override
	protected void onStop( ) {
		// Save the selected puzzle type as preference:
		int puzzleType = GetPuzzleType( );

		SharedPreferences settings = getSharedPreferences( getResources( ).getString( R.string.settings_name ), 0 );
		if( settings != null ) {
			SharedPreferences.Editor editor = settings.edit( );
			editor.putInt( s_puzzleTypeName, puzzleType );
			// commit writes the value before onStop returns, so the next onCreate sees the new
			// choice.
			editor.commit( );
			Log.d( "Puzzle", "ActivityPuzzleType.onStop( ) - Saved puzzle type selection: " + puzzleType );
		}

		super.onStop( );
	}

	// If puzzle type 'New', then start ActivityNewPuzzle.
	// Otherwise, start ActivityPuzzle with a random pre-generated puzzle from the collection.
	private void OnButtonNext( ) {
		int puzzleType = GetPuzzleType();
		// 0 is the first radio button, and GetPuzzleType also returns 0 when no button is checked.
		if( puzzleType == 0 ) {
			Log.d("Puzzle", "ActivityPuzzleType.OnButtonNext( ) - To new puzzle screen..." );
			Intent nextScreen = new Intent(getApplicationContext(), ActivityNewPuzzle.class);
			nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			startActivity(nextScreen);
			finish();
		}
		else { // puzzleType == 1
			Log.d("Puzzle", "ActivityPuzzleType.OnButtonNext( ) - Get puzzle from collection..." );

			// The spinner cannot be cancelled, so the user waits until run() dismisses it.
			m_progressDialog = new ProgressDialog(this);
			m_progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
			m_progressDialog.setMessage(getResources().getString(R.string.puzzle_type_busy_text));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void run() {
		Log.d( "Puzzle", "ActivityPuzzleType.run( ) - Enter" );

		// Pick a random puzzle from the collection:
		PuzzleCollection puzzleCollection = new PuzzleCollection( getApplicationContext( ) );
		// Picks an index from 0 to Count minus 1 inclusive; the collection must hold at least one
		// puzzle, since a bound of zero makes nextInt throw.
		int index = GetRandomNumber( 0, puzzleCollection.Count( ) - 1 );
		Log.d("Puzzle", "ActivityPuzzleType.OnButtonNext( ) - Random puzzle choice: " + index );
		CrosswordPuzzle puzzle = puzzleCollection.GetPuzzle( index );

		// Save the selected puzzle to the private folder:
		if( puzzle != null ) {
			// A failed save is only logged and ActivityPuzzle is still started; if its load then
			// fails, its onCreate sends the user back to this screen.
			if( PuzzleWriter.Save( getApplicationContext( ),
								   PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER,
								   getResources( ).getString( R.string.saved_puzzle_name ),
								   puzzle,
								   FileUtils.PUZZLE_DATA_TYPE.KWP ) == false ) {
				Log.d( "Puzzle", "ActivityPuzzleType.OnButtonNext( ) - Failed to save the puzzle as: " + getResources( ).getString( R.string.saved_puzzle_name ) );
			}

			// Start ActivityPuzzle which will load the saved puzzle:
			Intent nextScreen = new Intent( getApplicationContext( ), ActivityPuzzle.class );
			nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			startActivity( nextScreen );
			finish( );
		}

		// Runs whether or not a puzzle was found, so a null puzzle leaves the user here without
		// the spinner.
		if( m_progressDialog != null ) {
			m_progressDialog.dismiss( );
			m_progressDialog = null;
		}

		Log.d( "Puzzle", "ActivityPuzzleType.run( ) - Exit" );
	}

	@Override
	public void onBackPressed( ) {
		Log.d("Puzzle", "ActivityPuzzleType.onBackPressed( )" );

		// Start the startup activity again:
		Intent nextScreen = new Intent(getApplicationContext(), ActivityStartup.class);
		nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		startActivity( nextScreen );
		finish();
	}

	private int GetPuzzleType( ) {
		// Stays 0 when neither known button is checked, so an empty selection means "New".
		int puzzleType = 0;

		int selectedPuzzleTypeId = m_radioGroupPuzzleType.getCheckedRadioButtonId( );
		if( selectedPuzzleTypeId == R.id.radioButtonPuzzleType1 ) {
			puzzleType = 0;
		}
		else if( selectedPuzzleTypeId == R.id.radioButtonPuzzleType2 ) {
			puzzleType = 1;
		}

		Log.d("Puzzle", "ActivityPuzzleType.GetPuzzleType( ) - Returned type: " + puzzleType);

		return puzzleType;
	}

	private void SetPuzzleType( int puzzleType ) {
		Log.d("Puzzle", "ActivityPuzzleType.SetPuzzleType( ) - Set type: " + puzzleType );

		// Any value other than 1, including unexpected stored ones, checks the first button.
		if( puzzleType == 1 ) {
			m_radioGroupPuzzleType.check( R.id.radioButtonPuzzleType2 );
		}
		else {
			m_radioGroupPuzzleType.check( R.id.radioButtonPuzzleType1 );
		}
	}

	private int GetRandomNumber( int min, int max ) {
		// The bound max + 1 - min makes both ends inclusive; for min 0 and max 4, nextInt(5)
		// returns 0 to 4.
		return m_randomGenerator.nextInt( max + 1 - min ) + min;
	}
}
