/*
 * Startup screen that makes sure the local database exists and is current before opening
 * MainActivity. init reads the IsSqlCreated config value: if it is set, the app updates when a
 * shared preference asks for it and otherwise goes straight on; if not, InitService starts
 * loading. Service work reports through InitReceiver broadcasts, which move the progress bar until
 * a finished flag arrives. When the flag arrives, run starts ValidService and replaces the task
 * with MainActivity. If registering or starting a service throws, the same work runs synchronously
 * with this activity as the OnInsertFromFile callback, so progress comes through push.
 */
package pl.norvoria.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.interfaces.OnInsertFromFile;
import pl.norvoria.services.InitService;
import pl.norvoria.services.UpdateService;
import pl.norvoria.services.ValidService;
import pl.norvoria.utils.Preferences;
import pl.norvoria.utils.Update;

public class InitActivity extends AppCompatActivity implements OnInsertFromFile {

    /**
     * Prefix of the progress text. update replaces it, so the shared receiver and push show which
     * job is running.
     */
    private String title = "Ładowanie aplikacji... ";
    /**
     * Set only on the service paths. The synchronous fallbacks never register it, hence the null
     * check in onDestroy.
     */
    private InitReceiver mReceiver;

    @SuppressLint( "SetTextI18n" )
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_init );

        init();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if ( mReceiver != null ) {
            unregisterReceiver( mReceiver );
        }
    }

    private void init() {

        long config = DatabaseHelper.getConfigLogic( getApplicationContext() )
                .get( ConfigEnum.IsSqlCreated );

        // Any value other than 1 means the database has not been created, and a full load starts.
        if ( config == 1L ) {
            if ( getSharedPreferences( Preferences.SQL, Context.MODE_PRIVATE ).getBoolean( Preferences.SQL_UPDATE, false ) ) {
                update();
            } else {
                run();
            }
        } else {
            try {

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
                intentFilter.addAction( InitReceiver.ACTION_INIT_RESP );

                mReceiver = new InitReceiver();
                // The receiver is registered before the service starts, so no early progress
                // broadcast is lost.
                registerReceiver( mReceiver, intentFilter, InitReceiver.PERMISSION_INIT_RESP, null );

                final Intent intent = new Intent(this, InitService.class);
                startService( intent );

            } catch ( Exception e ) {
                // If registering or starting the service throws, the database is created on the
                // main thread instead.
                createSqlSync();
            }
        }
    }

    private void update() {

        title = "Aktualizowanie aplikacji...";

        try {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            intentFilter.addAction( InitReceiver.ACTION_INIT_RESP );

            mReceiver = new InitReceiver();
            registerReceiver( mReceiver, intentFilter, InitReceiver.PERMISSION_INIT_RESP, null );

            final Intent intent = new Intent(this, UpdateService.class);
            startService( intent );

        } catch ( Exception e ) {
            updateSync();
        }
    }

    private void updateSync() {

        Update.updateQuestions( this, getApplicationContext() );
        run();
    }

    private void createSqlSync() {
        DatabaseHelper.getInstance( getApplicationContext() ).getHelper().create( this );
        run();
    }

    /**
     * A failure to start ValidService is ignored, so the app still opens. NEW_TASK with CLEAR_TASK
     * removes this screen from the back stack, so Back does not return to the loader. The zero
     * transition together with NO_ANIMATION makes the switch instant.
     */
    private void run() {

        try {
            final Intent intent = new Intent(this, ValidService.class);
            startService( intent );
        } catch ( Exception e ) { }

        final Intent intent = new Intent( this, MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION );
        startActivity( intent );
        overridePendingTransition( 0, 0 );
    }

    @SuppressLint( "SetTextI18n" )
    @Override
    public void push( float currentRow, float totalRows, float progressInit, float progressStep ) {

        // progressStep is the width of the range, not its upper bound. For example, init 10, step
        // 80 and row 50 of 200 give 10 + 0.25 * 80 = 30, and the last row reaches 90.
        final int progress = ( int ) ( progressInit + ( ( currentRow / totalRows ) * progressStep ) );

        final ProgressBar progressBar = findViewById( R.id.init_progress );
        progressBar.setProgress( progress );

        final TextView progressText = findViewById( R.id.init_txt_progress );
        progressText.setText( title + progress + "%" );
    }

    /**
     * An inner class, so it can call the activity's run and findViewById directly.
     */
    public class InitReceiver extends BroadcastReceiver {

        public static final String ACTION_INIT_RESP = "pl.norvoria.action.ACTION_INIT_RESP";
        // The signature permission that a sender must hold, so another app can't report progress.
        public static final String PERMISSION_INIT_RESP = "pl.norvoria.permission.INIT_RESP";

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive( final Context context, final Intent intent ) {

            // Missing extras read as not finished and 0 percent.
            final boolean isFinished = intent.getBooleanExtra( "pl.norvoria.extras.INIT_FINISHED", false );

            if ( isFinished ) {

                // DatabaseCore.create writes the flag only once the content is loaded, so a failed
                // or interrupted first load starts over on the next launch.
                InitActivity.this.run();

            } else {

                // Here the percentage arrives ready-made from the sender, unlike push, which
                // computes it from row counts.
                final int progress = intent.getIntExtra( "pl.norvoria.extras.INIT_PROGRESS", 0 );

                final ProgressBar progressBar = findViewById( R.id.init_progress );
                progressBar.setProgress( progress );

                final TextView progressText = findViewById( R.id.init_txt_progress );
                progressText.setText( title + progress + "%" );
            }
        }
    }
}
