/*
 * Shows highway code entries as a tappable menu and renders a chosen entry, or the results of a
 * text search, as HTML in a WebView. initialize reads the top-level list from the database, builds
 * one button per entry for the first three levels, and loads the first entry at once. Menu taps
 * and searches both start a HighwayCodeAsyncTask. It queries the database off the main thread and
 * hands the list to addHighwayCodeToView, which rebuilds the shared content string through
 * addToView and loads it in one call. The menu scroll view and the search button are toggled so
 * that one is shown while the other is hidden.
 */
package pl.norvoria.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.HighwayCode;
import pl.norvoria.utils.Util;

public class HighwayCodeActivity extends UtilActivity {

    private LinearLayout menuView;
    private Button btnSearch;
    private TextView txtSearch;
    private WebView webView;
    private ScrollView menuScrollView;

    @Override protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_highwaycode );

        findViewById( R.id.btnLogout ).setVisibility(View.GONE );
        findViewById( R.id.btnLogin ).setVisibility(View.GONE );
        findViewById( R.id.btnElearningMenu ).setVisibility( View.VISIBLE );
        findViewById( R.id.btnElearningMenu ).setOnClickListener( this::btnMenu_Click );

        txtSearch = findViewById( R.id.activity_highwaycode_txt_search );
        menuView = findViewById( R.id.activity_highwaycode_menu );
        btnSearch = findViewById( R.id.activity_highwaycode_btn_search );
        menuScrollView = findViewById( R.id.activity_highwaycode_sv_menu );
        webView = findViewById( R.id.activity_highwaycode_webview );

        initialize();
    }

    /**
     * Requires listScript to return at least one entry, because the first one is loaded before the
     * menu is built.
     */
    public void initialize() {

        final List<HighwayCode> highwayCodes = DatabaseHelper
                .getHighwayCodeLogic( getApplicationContext() )
                .listScript();

        final HighwayCodeAsyncTask asyncTask = new HighwayCodeAsyncTask();
        // An id string with a null phrase selects the list-by-id branch in doInBackground. The
        // content arrives later in onPostExecute, while the menu below is built synchronously.
        asyncTask.execute( highwayCodes.get( 0 ).id + "", null );

        // The menu stops at three levels while the content view walks five, so deeper entries
        // appear only as text.
        for ( final HighwayCode c1 : highwayCodes ) {

            addMenu( c1 );

            for ( final HighwayCode c2 : c1.listChild ) {

                addMenu( c2 );

                for ( final HighwayCode c3 : c2.listChild ) {
                    addMenu( c3 );
                }
            }
        }
    }

    /**
     * Each button stores the entry id as its tag, which btnScript_Click turns back into the id
     * string for the query. Type 4 entries get a 40 pixel left margin, and type 0 entries are
     * drawn green and bold.
     */
    private void addMenu( final HighwayCode highwayCode ) {

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        params.setMargins( highwayCode.type == 4 ? 40 : 0, 10, 0,10 );

        final Button button = new Button( this );

        button.setLayoutParams( params );
        button.setTag( highwayCode.id );
        button.setBackgroundColor( Color.TRANSPARENT );
        button.setGravity( Gravity.LEFT );
        button.setMinHeight( 0 );
        button.setMinimumHeight( 0 );
        button.setOnClickListener( v -> btnScript_Click( v ) );

        final SpannableString menuItem = new SpannableString( highwayCode.name );
        if ( highwayCode.type == 0 ) {
            button.setTextColor( Util.getColor( this, R.color.color_green ) );
            menuItem.setSpan( new StyleSpan( Typeface.BOLD), 0, menuItem.length(), 0 );
        }

        button.setText( menuItem );
        menuView.addView( button );
    }

    /**
     * Built up by addToView during one rebuild and emptied at its start, so each load shows only
     * the latest result.
     */
    private String content;
    private void addHighwayCodeToView( final List<HighwayCode> list, final String phrase ) {

        content = "";
        for ( HighwayCode h1 : list ) {

            addToView( h1, phrase );
            for ( HighwayCode h2 : h1.listChild ) {

                addToView( h2, phrase );
                for ( HighwayCode h3 : h2.listChild ) {

                    addToView( h3, phrase );
                    for ( HighwayCode h4 : h3.listChild ) {

                        addToView( h4, phrase );
                        for ( HighwayCode h5 : h4.listChild ) {
                            addToView( h5, phrase );
                        }
                    }
                }
            }
        }

        // Loaded once after the whole walk, so the WebView is updated a single time per result.
        webView.loadDataWithBaseURL( "", content, "text/html", "UTF-8", "" );
    }

    /**
     * With both a name and a description, both go through Util.getSearchColorHtml together, with
     * the name in bold. With only a name, the name alone is bolded. Otherwise the description is
     * used even if it is empty, which leaves just the break tags. The phrase is null when content
     * was loaded by id.
     */
    private void addToView( final HighwayCode highwayCode, final String phrase ) {

        if ( !highwayCode.name.isEmpty() && !highwayCode.description.isEmpty() ) {
            content += Util.getSearchColorHtml( "<b>" + highwayCode.name + "</b> " + highwayCode.description, phrase ) + "<br/><br/>";
        } else if ( !highwayCode.name.isEmpty() ) {
            content += "<b>" + Util.getSearchColorHtml( highwayCode.name, phrase ) + "</b><br/><br/>";
        } else {
            content += Util.getSearchColorHtml( highwayCode.description, phrase ) + "<br/><br/>";
        }
    }

    /**
     * Showing the menu hides the search button and hiding the menu restores it, so the two are
     * never visible at once.
     */
    public void btnMenu_Click( final android.view.View view ) {

        if ( menuScrollView.getVisibility() == View.GONE ) {

            menuScrollView.setVisibility( View.VISIBLE );
            btnSearch.setVisibility( View.GONE );

            menuScrollView.animate().alpha( 1 );
        } else {

            menuScrollView.animate().alpha( 0 );
            menuScrollView.setVisibility( View.GONE );
            btnSearch.setVisibility( View.VISIBLE );
        }
    }

    /**
     * The menu is open whenever one of its buttons is tapped, so the toggle here closes it. The
     * search text is cleared because the view no longer shows search results.
     */
    private void btnScript_Click( final View view ) {

        new HighwayCodeAsyncTask().execute( view.getTag().toString(), null );
        btnMenu_Click( view );
        txtSearch.setText( "" );
    }

    /**
     * An empty phrase is refused with a toast before any query. Otherwise a null id sends
     * doInBackground to the search branch.
     */
    public void bntSearch_Click( final View view ) {

        final String phrase = txtSearch.getText().toString();
        if ( phrase.isEmpty() ) {
            Toast.makeText( view.getContext(), "Wyszukiwana fraza nie może być pusta", Toast.LENGTH_SHORT ).show();
            return;
        }

        new HighwayCodeAsyncTask().execute( null, phrase );
    }

    /**
     * Non-static, so it keeps a reference to the activity for getApplicationContext and
     * addHighwayCodeToView. params[0] carries an id string and params[1] a phrase, and the callers
     * here pass exactly one of them. The phrase is kept in a field so onPostExecute can pass it on
     * for highlighting.
     */
    @SuppressLint("StaticFieldLeak")
    public class HighwayCodeAsyncTask extends AsyncTask<String, String, List<HighwayCode>> {

        private String phrase;

        @Override protected void onPreExecute() { }

        @Override
        protected List<HighwayCode> doInBackground( final String... params ) {

            final Integer scriptId = params[0] != null ? Integer.parseInt( params[0] ) : null;
            this.phrase = params[1];

            return scriptId == null
                    ? DatabaseHelper.getHighwayCodeLogic( getApplicationContext() ).search( this.phrase )
                    : DatabaseHelper.getHighwayCodeLogic( getApplicationContext() ).list( scriptId );
        }

        @Override protected void onPostExecute( final List<HighwayCode> result ) {
            addHighwayCodeToView( result, this.phrase );
        }
    }
}
