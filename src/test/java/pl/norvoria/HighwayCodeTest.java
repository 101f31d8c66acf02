/*
 * Drives the highway-code screen from its menu tile through a WebView. The first load must start
 * with chapter one. Picking a script from the menu replaces the loaded HTML and hides the menu's
 * scroll view. Searches wrap each match in a yellow span. Content arrives asynchronously, so every
 * check polls the shadow WebView's last loadDataWithBaseURL call instead of reading it once.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pl.norvoria.activities.HighwayCodeActivity;
import pl.norvoria.activities.MainActivity;

public class HighwayCodeTest extends AppTest {

    /**
     * Types the phrase before clicking so that the click reads the new text. It waits for nothing,
     * so each caller polls the WebView afterwards.
     */
    private static void search(View root, String phrase) {
        ((EditText) root.findViewById(R.id.activity_highwaycode_txt_search)).setText(phrase);
        root.findViewById(R.id.activity_highwaycode_btn_search).performClick();
    }

    @Test
    public void scriptsMenuAndSearch() {
        MainActivity menu = launchToMenu();
        tapTile(menu, "KODEKS DROGOWY");
        HighwayCodeActivity code = host.waitFor(HighwayCodeActivity.class, 10_000);
        View root = code.getWindow().getDecorView();
        WebView web = root.findViewById(R.id.activity_highwaycode_webview);
        // The first load is asynchronous. Polling until any loadDataWithBaseURL call is recorded
        // keeps the next line from reading null data.
        host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10_000);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<b>Rozdział 1. Przepisy ogólne</b>"));

        // The menu lists the scripts; choosing one shows it and closes the menu.
        root.findViewById(R.id.btnElearningMenu).performClick();
        // Menu rows are found by tag, not by id. Tag 7 is whichever row the following wait expects
        // to load chapter 2.
        View chapter2 = root.findViewById(R.id.activity_highwaycode_menu).findViewWithTag(7);
        chapter2.performClick();
        host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<b>Rozdział 2."), 10_000);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Art. 49."));
        assertEquals(View.GONE, root.findViewById(R.id.activity_highwaycode_sv_menu).getVisibility());

        // Search highlights the phrase wherever it stands.
        search(root, "przejściu dla pieszych");
        host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("background-color:#ffff00'>przejściu dla pieszych</span>"), 10_000);
        // The loaded match page must not also carry the chapter 3 heading.
        assertTrue(!shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Rozdział 3"));
        // The phrase is found as typed, and each occurrence is marked once.
        search(root, "1)");
        // The closing parenthesis is matched literally, and the highlight span lands inside the
        // existing bold tag, so the surrounding markup stays intact.
        host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b><span style='background-color:#ffff00'>1)</span></b> droga"), 10_000);
        search(root, "pa");
        // A two-letter phrase also matches inside words, and both hits in one line get their own
        // span, while the bold "a)" before them is left alone.
        host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>a)</b> <span style='background-color:#ffff00'>pa</span>s ruchu – każdy z podłużnych <span style='background-color:#ffff00'>pa</span>sów jezdni"), 10_000);

        // The empty phrase is handled at once: the toast is read right after the click, with no
        // polling.
        search(root, "");
        assertEquals("Wyszukiwana fraza nie może być pusta", ShadowToast.getTextOfLatestToast());
    }
}
