/*
 * Opens ExplanationActivity through Util.showExplanation for two questions found by raw SQL: one
 * whose explanation links road sign 162, and one with no Explanation row. The first must show its
 * text, one sign row and one highway code entry, and its sign image opens a dialog; the second
 * shows the placeholder text and no signs.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.norvoria.activities.ExplanationActivity;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.utils.Util;

public class ExplanationTest extends AppTest {

    /**
     * Runs the query through the stats logic's raw access and parses the first column of the first
     * result row as the question id.
     */
    private int question(MainActivity menu, String sql) throws Exception {
        return Integer.parseInt(DatabaseHelper.getStatsLogic(menu).raw(sql).getFirstResult()[0]);
    }

    @Test
    public void explanationShowsTextSignsAndCodeOrThePlaceholder() throws Exception {
        MainActivity menu = launchToMenu();
        int withSign = question(menu, "SELECT Question_id FROM Explanation WHERE RoadSign_id = 162");
        Util.showExplanation(menu, withSign);
        ExplanationActivity explanation = host.waitFor(ExplanationActivity.class, 10_000);
        View root = explanation.getWindow().getDecorView();
        assertTrue(text(root, R.id.txtExplanation).startsWith("Zatrzymanie w miejscach niebezpiecznych"));
        ViewGroup signs = root.findViewById(R.id.layoutSigns);
        assertEquals(1, signs.getChildCount());
        // Each sign row holds the image at child 0 and its caption at child 1.
        assertTrue(((TextView) ((ViewGroup) signs.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("B-36 - zakaz zatrzymywania się"));
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.layoutHighwaycodes)).getChildCount());

        // The sign's image opens in a dialog.
        ((ViewGroup) signs.getChildAt(0)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.findViewById(R.id.imgDialog));

        explanation.finish();
        host.waitFor(MainActivity.class, 10_000);
        // Finishing the first explanation and waiting for MainActivity brings the menu back to the
        // front before the second launch.
        int without = question(menu, "SELECT ID FROM Question WHERE ID NOT IN (SELECT Question_id FROM Explanation)");
        Util.showExplanation(menu, without);
        root = host.waitFor(ExplanationActivity.class, 10_000).getWindow().getDecorView();
        assertEquals("Pytanie w trakcie wyjaśniania.", text(root, R.id.txtExplanation));
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.layoutSigns)).getChildCount());
    }
}
