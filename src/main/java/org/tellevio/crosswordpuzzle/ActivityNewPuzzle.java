package org.tellevio.crosswordpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class ActivityNewPuzzle extends Activity implements Runnable {

    // Intent broadcast ID's
    public static final String GENERATION_RESULT_BROADCAST_ID = "KruiswoordpuzzelTopperGenerationResult";

    private static final String s_puzzleSizeName = "PuzzleSize";
    private static final String s_puzzleDifficultyName = "PuzzleDifficulty";
    private static final int s_puzzleSizeDefaultValue = 2;
    private static final int s_puzzleDifficultyDefaultValue = 2;

    private ProgressDialog m_progressDialog;
    private Context m_context;
    private RadioGroup m_radioGroupPuzzleDifficulty;
    private int m_selectedSize = -1;
    private int m_width = 0;
    private int m_height = 0;
    private String m_generationResult;

    // Create an broadcast receiver for the puzzle generation result
    private BroadcastReceiver m_generationResultReceiver = new BroadcastReceiver( ) {

        @Override
        public void onReceive( Context context, Intent intent ) {

            // The context parameter isn't used to process this intent.
            // Using the intent extra's to get the generation result
            Bundle bundle = intent.getExtras( );

            // Check to see if an extra has been found
            if ( bundle != null ) {

                // Get the generation result from the Bundle
                String stringGenerationResult = bundle.getString( "GenerationResult" );

                // Check to see if there is a valid result
                if ( stringGenerationResult != null ) {

                    // Based on the result continue
                    if ( stringGenerationResult.contains( "true" ) ) {
                        // The puzzle is created
                        ShowGenerationResultDialog( true );
                    } else {
                        // The puzzle generation failed
                        ShowGenerationResultDialog( false );
                    }

                }

            }

        }

    };

    // Create an broadcast receiver for the progress bar
    private BroadcastReceiver m_progressReceiver = new BroadcastReceiver( ) {

        @Override
        public void onReceive( Context context, Intent intent ) {

            // The context parameter isn't used to process this intent.
            // Using the intent extra's to get the generation progress
            Bundle bundle = intent.getExtras( );

            // Check to see if an extra has been found
            if ( bundle != null ) {

                // Get the current progress position and max value from the bundle
                String stringPosition = bundle.getString( "position" );
                String stringMax = bundle.getString( "max" );

                // Check if the progressdialog has been initialized
                if ( m_progressDialog != null ) {

                    // Update the progressdialog to reflect the actual generation progress
                    int position = Integer.parseInt( stringPosition );
                    // Both extras are parsed without a null check; a progress broadcast missing
                    // "position" or "max" makes Integer.parseInt throw inside the receiver. Max is
                    // set before progress so the new position is measured against the new range.
                    int max = Integer.parseInt( stringMax );
                    m_progressDialog.setMax( max );
                    m_progressDialog.setProgress( position );

                }

            }

        }

    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_new_puzzle );

        // Access to the savedPreferences
        SharedPreferences savedPreferences = getSharedPreferences( getResources().getString( R.string.settings_name ), 0 );

        // Register the broadcast receiver to receive progress updates from the generation thread
        IntentFilter progressIntentFilter = new IntentFilter( CrosswordPuzzleFactory.PROGRESS_BROADCAST_ID );
        // Both receivers are registered on every onCreate, and unregistered in onDestroy, and must
        // be registered before generation starts, or early broadcasts are lost.
        registerReceiver( m_progressReceiver, progressIntentFilter );

        // Register the broadcast receiver to receive the generation result from the generation thread
        IntentFilter generationResultIntentFilter = new IntentFilter( GENERATION_RESULT_BROADCAST_ID );
        registerReceiver( m_generationResultReceiver, generationResultIntentFilter );

        // Get the puzzle settings from preferences
        int puzzleSize = s_puzzleSizeDefaultValue;
        int puzzleDifficulty = s_puzzleDifficultyDefaultValue;
        if ( savedPreferences != null ) {
            puzzleSize = savedPreferences.getInt( s_puzzleSizeName, s_puzzleSizeDefaultValue );
            puzzleDifficulty = savedPreferences.getInt( s_puzzleDifficultyName, s_puzzleDifficultyDefaultValue );
        }

        // Initialize the puzzle size spinner
        Spinner spinnerPuzzleSize = (Spinner) findViewById( R.id.spinnerPuzzleSize );
        // The stored value is a spinner position, not a width; OnButtonNewPuzzle maps positions 0
        // to 5 onto grid sizes.
        spinnerPuzzleSize.setSelection( puzzleSize );
        spinnerPuzzleSize.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener( ) {
                @Override
                public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
                    // Uses the adapter's current position instead of pos; this is the only place
                    // m_selectedSize is updated, and onStop saves it as the size setting.
                    m_selectedSize = parent.getSelectedItemPosition( );
                }
                @Override
                public void onNothingSelected( AdapterView<?> parent ) {
                }
            }
        );

        // Initialize the difficulty selector
        m_radioGroupPuzzleDifficulty = (RadioGroup) findViewById( R.id.radioButtonsPuzzleDifficulty );
        SetDifficulty( puzzleDifficulty );

        // Define the onClickListener for the new puzzle button
        Button buttonNewPuzzle = (Button) findViewById( R.id.buttonNewPuzzle );
        buttonNewPuzzle.setOnClickListener(
            new View.OnClickListener( ) {
                @Override
                public void onClick( View view ) {
                    OnButtonNewPuzzle( );
                }
            }
        );

    }

    @Override
    protected void onStop( ) {

        // Store current generation settings
        SharedPreferences savedPreferences = getSharedPreferences( getResources().getString( R.string.settings_name ), 0 );
        if ( savedPreferences != null ) {

            // Store the current puzzle generation settings
            SharedPreferences.Editor editor = savedPreferences.edit( );
            // m_selectedSize is -1 until the spinner reports a selection, so -1 can be stored
            // here; on the next start that value is passed to setSelection, and OnButtonNewPuzzle
            // falls back to 7x7 for it.
            editor.putInt( s_puzzleSizeName, m_selectedSize );
            editor.putInt( s_puzzleDifficultyName, GetDifficulty( ) );
            editor.commit( );

        }
        super.onStop( );
    }

    @Override
    protected void onDestroy( ) {
        unregisterReceiver( m_progressReceiver );
        unregisterReceiver( m_generationResultReceiver );
        super.onDestroy( );
    }

    private void OnButtonNewPuzzle( ) {

        // Clear the puzzle generation result
        m_generationResult = "";

        // Determine the width and height of the new puzzle
        m_width = 7;
        m_height = 7;
        if ( m_selectedSize == 0) {
            m_width = 3;
            m_height = 3;
        } else if ( m_selectedSize == 1) {
            m_width = 5;
            m_height = 5;
        } else if ( m_selectedSize == 2) {
            m_width = 7;
            m_height = 7;
        } else if ( m_selectedSize == 3) {
            m_width = 9;
            m_height = 9;
        } else if ( m_selectedSize == 4) {
            m_width = 10;
            m_height = 10;
        } else if ( m_selectedSize == 5) {
            m_width = 11;
            m_height = 11;
        }

        // Try to load the requested puzzle from internal storage
        String puzzleName = FileUtils.GetStorageName( m_width, m_height, GetDifficulty( ) );
        PuzzleReader reader = new PuzzleReader( );
        if ( reader.Load( getApplicationContext(), puzzleName ) ) {

            // Puzzle is already generated and present on this device
            CrosswordPuzzle puzzle = reader.GetPuzzle( );
            Log.d( "Puzzle", "ActivityNewPuzzle.OnButtonNewPuzzle( ) - Requested puzzle is already present" );

            // Make this the current puzzle
            if ( PuzzleWriter.Save( getApplicationContext( ), PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER, getResources( ).getString( R.string.saved_puzzle_name ), puzzle, FileUtils.PUZZLE_DATA_TYPE.KWP ) ) {
                Log.d( "Puzzle", "ActivityNewPuzzle.OnButtonNewPuzzle( ) - Saved requested puzzle as current puzzle" );
            } else {
                Log.d( "Puzzle", "ActivityNewPuzzle.OnButtonNewPuzzle( ) - Failed to save the puzzle as: " + getResources( ).getString( R.string.saved_puzzle_name ) );
            }

            // Delete the puzzle file
            if ( FileUtils.Delete( getApplicationContext( ), puzzleName ) ) {
                Log.d( "Puzzle", "ActivityNewPuzzle.OnButtonNewPuzzle( ) - Deleted: " + puzzleName );
            } else {
                Log.d( "Puzzle", "ActivityNewPuzzle.OnButtonNewPuzzle( ) - Failed to delete: " + puzzleName );
            }

            // Launch Puzzle screen
            Intent nextScreen = new Intent( getApplicationContext( ), ActivityPuzzle.class );
            nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            startActivity( nextScreen );
            finish();

        } else {

            // Puzzle is not generated on the device yet.
            // Start a thread to generate a new puzzle
            m_context = getApplicationContext( );
            // Show the progress bar
            m_progressDialog = new ProgressDialog( this );
            m_progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
            m_progressDialog.setMessage( getResources().getString( R.string.new_puzzle_busy_text) );
            // Not cancelable, so the user cannot leave this screen until generation finishes.
            m_progressDialog.setCancelable( false );
            m_progressDialog.show( );

            Thread generationThread = new Thread( this );
            generationThread.start( );

        }

    }

    @Override
    public void run( ) {

        // Create new puzzle
        boolean success = GenerateNewPuzzle( m_width, m_height, GetDifficulty( ) );

        // Close the progress dialog window
        if ( m_progressDialog != null ) {
            m_progressDialog.dismiss( );
            m_progressDialog = null;
        }

        // Send generation result
        SendGenerationResult( success );

        // Check for succeess
        if ( success ) {

            // Launch the puzzle activity to solve the new puzzle
            Intent nextScreen = new Intent( getApplicationContext( ), ActivityPuzzle.class );
            nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            startActivity( nextScreen );
            finish();

        }

    }

    private void ShowGenerationResultDialog( boolean success ) {

        // Check if the puzzle generation was successful
        if ( success == false ) {

            // The puzzle generation failed, show an AlertDialog for this
            // Build the Alert Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.app_name );
            builder.setMessage( "De generatie van de puzzel is helaas mislukt.\nProbeer het nogmaals...");
            builder.setCancelable( false );
            builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener( ) {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel( );
                    }
                }
            );

            // Create the alert dialog and show the dialog box
            builder.create( ).show( );

        }

    }

    private void SendGenerationResult( boolean success ) {

        // Create the generation result broadcast intent
        Intent broadcastResultIntent = new Intent( GENERATION_RESULT_BROADCAST_ID );
        Bundle bundle = new Bundle( );

        // Check to see if a valid context exists
        if ( m_context != null ) {

            // Encapsulate the generation result in a extra and send the broadcast
            if ( success == true ) {
                bundle.putString( "GenerationResult", "true" );
            } else {
                bundle.putString( "GenerationResult", "false" );
            }
            broadcastResultIntent.putExtras( bundle );
            m_context.sendBroadcast( broadcastResultIntent );

        }

    }

    private int GetDifficulty( ) {

        // Determine the selected difficulty
        int puzzleDifficulty = s_puzzleDifficultyDefaultValue;
        int selectedId = m_radioGroupPuzzleDifficulty.getCheckedRadioButtonId( );
        if ( selectedId == R.id.radioButtonPuzzleDifficulty1 ) {
            puzzleDifficulty = 1;
        } else if ( selectedId == R.id.radioButtonPuzzleDifficulty3 ) {
            puzzleDifficulty = 3;
        }
        return puzzleDifficulty;

    }

    private void SetDifficulty( int puzzleDifficulty ) {

        // Set the right difficulty
        if ( puzzleDifficulty == 1 ) {
            m_radioGroupPuzzleDifficulty.check( R.id.radioButtonPuzzleDifficulty1 );
        } else if ( puzzleDifficulty == 3 ) {
            m_radioGroupPuzzleDifficulty.check( R.id.radioButtonPuzzleDifficulty3 );
        } else {
            m_radioGroupPuzzleDifficulty.check( R.id.radioButtonPuzzleDifficulty2 );
        }

    }

    private boolean GenerateNewPuzzle( int width, int height, int level ) {

        boolean success = false;

        // Create the puzzle, possibly after a while (use threading!)
        CrosswordPuzzleFactory factory = new CrosswordPuzzleFactory( getApplicationContext());
        // This can run for a long time and must only be called from the worker thread, never from
        // the UI thread.
        CrosswordPuzzle puzzle = factory.Create( width, height, level, false);
        m_generationResult = factory.GetGenerationResult( );
        Log.d( "Puzzle", "ActivityNewPuzzle.GenerateNewPuzzle( ) - Generation Result:\n" + m_generationResult );

        // Save the puzzle as Private file on this device for use with this app
        if ( puzzle != null ) {
            // The puzzle is written under the saved puzzle name, the same place the pre-generated
            // path uses, so ActivityPuzzle finds it the same way either way.
            if ( PuzzleWriter.Save( getApplicationContext( ), PuzzleWriter.STORAGE_LOCATION.PRIVATE_FOLDER, getResources( ).getString( R.string.saved_puzzle_name ), puzzle, FileUtils.PUZZLE_DATA_TYPE.KWP ) ) {
                success = true;
            } else {
                Log.d( "Puzzle", "ActivityNewPuzzle.GenerateNewPuzzle( ) - Failed to save the puzzle as: " + getResources( ).getString( R.string.saved_puzzle_name ) );
            }
        }
        // Returns false if no puzzle was created or if saving it failed; either case leads to the
        // failure dialog.
        return success;

    }

    @Override
    public void onBackPressed( ) {

        // Create intent to launch PuzzleType screen
        Intent nextScreen = new Intent( getApplicationContext( ), ActivityPuzzleType.class );
        nextScreen.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        startActivity( nextScreen );
        finish();

    }

}
