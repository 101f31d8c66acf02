/*
 * Plays free tests under Robolectric as a user who is not logged in. startFreeTest opens a test
 * from the menu's category dialog, and freeList rebuilds from the database the 32 questions shown
 * for a given list number. answerAll walks those questions in order, checks each shown name
 * against the list, then answers and moves on. countStats queries the Stats table to check what
 * was saved. The tests cover scoring and review, the second free list followed by the buy prompt,
 * and the reading and answer timers with a failed result.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.TestActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.dialogs.SwipeDialog;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.models.Question;

public class FreeTestTest extends AppTest {

    /** Opens a free test in the category, as a new user does from the menu. */
    private TestActivity startFreeTest(MainActivity menu, String category) {
        // The TEST tile opens a dialog whose category buttons carry the category letter as their
        // tag; waiting for the first question's header ensures it is on screen before the caller
        // reads it.
        tapTile(menu, "TEST");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(category).performClick();
        TestActivity test = host.waitFor(TestActivity.class, 10_000);
        host.runUntil(() -> text(test.getWindow().getDecorView(), R.id.txtQuestionIndex).equals("Pytanie 1 z 32"), 10_000);
        return test;
    }

    /** The 32 questions the free test shows: 20 basic, then 12 specialist, each in ID order. */
    private List<Question> freeList(TestActivity test, int testNumber, String category) {
        // Type 1 comes first and type 2 is appended, giving the 20 + 12 order of the test screen;
        // each question's items are then loaded with getItems.
        List<Question> list = DatabaseHelper.getQuestionLogic(test).getQuestions(1, 20, testNumber, category);
        list.addAll(DatabaseHelper.getQuestionLogic(test).getQuestions(2, 12, testNumber, category));
        for (Question q : list) {
            q.items = DatabaseHelper.getQuestionLogic(test).getItems(q.id);
        }
        return list;
    }

    /** Answers every question: correctly, wrongly where wrong[i], not at all where skip[i]. */
    private void answerAll(TestActivity test, List<Question> questions, boolean[] wrong, boolean[] skip) {
        View root = test.getWindow().getDecorView();
        for (int i = 0; i < 32; i++) {
            Question q = questions.get(i);
            assertEquals(q.name, text(root, R.id.txtQuestionName));
            if (!skip[i]) {
                answer(root, q, !wrong[i]);
            }
            root.findViewById(R.id.btnNext).performClick();
            // host.step lets the click on next be processed before the next pass reads the screen.
            host.step();
        }
    }

    static String countStats(android.content.Context context, String where) {
        try {
            // The where clause is pasted into the SQL, and SQLException becomes AssertionError so
            // tests can call this without declaring it.
            return DatabaseHelper.getStatsLogic(context).raw("SELECT COUNT(*) FROM Stats WHERE " + where).getFirstResult()[0];
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freeTestInBIsScoredSavedAndReviewed() {
        MainActivity menu = launchToMenu();
        TestActivity test = startFreeTest(menu, "B");
        List<Question> questions = freeList(test, 1, "B");
        boolean[] wrong = new boolean[32];
        boolean[] skip = new boolean[32];
        wrong[0] = true;   // 3 points
        wrong[10] = true;  // 2 points
        skip[31] = true;   // 1 point
        answerAll(test, questions, wrong, skip);

        View root = test.getWindow().getDecorView();
        // Worked score: 74 points less 3, 2 and 1 for the three flagged questions leaves 68.
        assertEquals("Twój wynik to 68 na 74", text(root, R.id.txtQuestionIndex));
        assertEquals("Zdałeś!", text(root, R.id.txtResultHeader));
        GridLayout grid = root.findViewById(R.id.gridQuestions);
        assertEquals(32, grid.getChildCount());
        assertEquals("B", DatabaseHelper.getConfigLogic(test).getString(ConfigEnum.FreeTests));
        // A user who is not logged in has stats under category P and no user.
        assertEquals("29", countStats(test, "Question_id IS NOT NULL AND IsCorrect = 1 AND Category = 'P'"));
        // 29 is 32 less the two wrong and the one skipped. The single row without a question id
        // has IsCorrect 1 here and IsCorrect 0 in the failed test below, so it follows the test's
        // result.
        assertEquals("2", countStats(test, "Question_id IS NOT NULL AND IsCorrect = 0"));
        assertEquals("1", countStats(test, "Question_id IS NULL AND IsCorrect = 1"));

        // Review: a cell opens its question with the answers marked, and the explanation page
        // beside it, with the swipe hint once.
        grid.getChildAt(1).performClick();
        host.step();
        // Cell 1 is the second question, so review opens it as question 2, and btnYes stays
        // disabled there.
        assertEquals("Pytanie 2 z 32", text(root, R.id.txtQuestionIndex));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SwipeDialog);
        assertTrue(text(root, R.id.txtExplanation).length() > 0);
        assertTrue(!root.findViewById(R.id.btnYes).isEnabled());

        // "Nowy test" closes the test and the menu opens the next one.
        root.findViewById(R.id.txtNewTest).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("B") != null
                && ShadowDialog.getLatestDialog().isShowing(), 10_000);
    }

    @Test
    public void secondFreeTestInBUsesTheSecondListThenTheBuyPromptShows() {
        MainActivity menu = launchToMenu();
        // Storing B as FreeTests marks one free B test as used, so the app starts list 11 here;
        // finishing it appends another B.
        DatabaseHelper.getConfigLogic(menu).create(ConfigEnum.FreeTests, "B");
        TestActivity test = startFreeTest(menu, "B");
        List<Question> second = freeList(test, 11, "B");
        assertEquals(second.get(0).name, text(test.getWindow().getDecorView(), R.id.txtQuestionName));
        boolean[] none = new boolean[32];
        answerAll(test, second, none, none);
        assertEquals("BB", DatabaseHelper.getConfigLogic(test).getString(ConfigEnum.FreeTests));

        test.finish();
        MainActivity back = host.waitFor(MainActivity.class, 10_000);
        // With FreeTests at BB, the TEST tile shows the buy prompt instead of a test.
        tapTile(back, "TEST");
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(buy);
        assertEquals("Wykup dostęp", shadowOf(buy).getTitle().toString());
    }

    @Test
    public void aFailedTestAndTheTimers() {
        MainActivity menu = launchToMenu();
        TestActivity test = startFreeTest(menu, "A");
        View root = test.getWindow().getDecorView();
        assertTrue(text(root, R.id.txtCountdown).startsWith("Pozostały czas 2"));
        assertTrue(text(root, R.id.timeleftQText).startsWith("Czas na zapoznanie się z pytaniem "));

        // 20 s to read, then 15 s to answer; with no answer the next question comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(text(root, R.id.timeleftQText).startsWith("Czas na udzielenie odpowiedzi 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Pytanie 2 z 32", text(root, R.id.txtQuestionIndex));
        assertTrue(text(root, R.id.txtCountdown).startsWith("Pozostały czas 24:"));

        // Question 1 went unanswered (3 points); three more wrong 3-point answers fail the test.
        List<Question> questions = freeList(test, 0, "A").subList(1, 32);
        boolean[] wrong = new boolean[32];
        wrong[0] = wrong[1] = true;
        View r = root;
        for (int i = 0; i < 31; i++) {
            answer(r, questions.get(i), !wrong[i]);
            r.findViewById(R.id.btnNext).performClick();
            host.step();
        }
        // 65 of 74 means 9 points lost between the unanswered question 1 and the two answers
        // flagged wrong.
        assertEquals("Twój wynik to 65 na 74", text(root, R.id.txtQuestionIndex));
        assertEquals("Nie zdałeś!", text(root, R.id.txtResultHeader));
        assertTrue(!root.findViewById(R.id.timeleftQText).isShown() && !root.findViewById(R.id.layoutProgress).isShown());
        assertEquals("1", countStats(test, "Question_id IS NULL AND IsCorrect = 0"));
    }
}
