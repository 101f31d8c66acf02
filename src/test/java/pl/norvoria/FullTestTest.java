/*
 * Takes three full tests as a paid, activated user with category B media, checking through the
 * database that the second test draws only questions the first left unanswered and that the third
 * still gets 32. takeTest answers every question correctly from the menu, toggles remember in
 * review and returns the set of ids it saw.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.TestActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.Question;

public class FullTestTest extends AppTest {

    /** Takes a full test from the menu, answering every question correctly; gives its questions. */
    private Set<Integer> takeTest(MainActivity menu) throws Exception {
        tapTile(menu, "TEST");
        TestActivity test = host.waitFor(TestActivity.class, 10_000);
        View root = test.getWindow().getDecorView();
        host.runUntil(() -> text(root, R.id.txtQuestionIndex).equals("Pytanie 1 z 32"), 10_000);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 32; i++) {
            Question q = shown(root);
            // The first 20 questions are type 1 and the last 12 are type 2.
            assertEquals(Integer.valueOf(i < 20 ? 1 : 2), q.typeQuestion);
            assertEquals(Integer.valueOf(1), q.b);
            ids.add(q.id);
            answer(root, q, true);
            root.findViewById(R.id.btnNext).performClick();
            host.step();
        }
        assertEquals("Twój wynik to 74 na 74", text(root, R.id.txtQuestionIndex));
        assertEquals("Zdałeś!", text(root, R.id.txtResultHeader));

        // Review offers to remember a question.
        ((GridLayout) root.findViewById(R.id.gridQuestions)).getChildAt(0).performClick();
        CheckBox remember = root.findViewById(R.id.chkRemember);
        assertEquals(View.VISIBLE, remember.getVisibility());
        boolean was = remember.isChecked();
        remember.performClick();
        // The expected flag is the opposite of the box's prior state, since a later call may show
        // again a question an earlier call already remembered.
        assertEquals(Integer.valueOf(was ? 0 : 1), DatabaseHelper.getQuestionLogic(test).get(shown(root).id, false).isRemembered);
        test.finish();
        host.waitFor(MainActivity.class, 10_000);
        return ids;
    }

    @Test
    public void fullTestsDrawUnansweredQuestionsOfTheCategoryThenTopUp() throws Exception {
        MainActivity menu = downloadCategory(payAndActivate(login(launchToMenu(), "pelny@example.com", "haslo0")), "B");
        Set<Integer> first = takeTest(menu);
        assertEquals(32, first.size());
        // After the first test, 32 correct question answers and one passed test are counted.
        assertEquals(32, DatabaseHelper.getStatsLogic(menu).getQuestionStats(true));
        assertEquals(1, DatabaseHelper.getStatsLogic(menu).getTestStats(true));

        Set<Integer> second = takeTest(menu);
        Set<Integer> both = new HashSet<>(second);
        both.retainAll(first);
        assertTrue("the second test draws questions not yet answered: " + both, both.isEmpty());
        // Too few unanswered questions are left for a third test; it is topped up to 32.
        assertEquals(32, takeTest(menu).size());
    }
}
