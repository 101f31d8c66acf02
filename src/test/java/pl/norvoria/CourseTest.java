/*
 * Drives the course (learning) screen end to end under Robolectric, and also checks the database's
 * random question draw directly. In the first test a user is logged in, paid and activated,
 * category B media are downloaded and the course is opened. One LearnActivity and its root view
 * then serve every step: answering, the stats dialog, remember, the explanation and the filter
 * panel. The second test skips the UI: it seeds answers and a remembered question through the
 * stats and question logic, then calls draw with each QuestionDraw mode.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pl.norvoria.activities.ExplanationActivity;
import pl.norvoria.activities.LearnActivity;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.database.QuestionLogic;
import pl.norvoria.enums.QuestionDraw;
import pl.norvoria.enums.QuestionType;
import pl.norvoria.models.CourseFilter;
import pl.norvoria.models.Question;

public class CourseTest extends AppTest {

    /**
     * Builds an active account that has course media. The first tap on KURS must come before
     * downloadCategory, because the test asserts the download prompt that appears while no media
     * exist; the menu returned is the one downloadCategory gives back.
     */
    private MainActivity activeWithMedia() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "kurs@example.com", "haslo0"));
        // Without media the menu sends the user to the settings.
        tapTile(menu, "KURS");
        assertEquals("Wymagane pobranie dodatkowych danych", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        return downloadCategory(menu, "B");
    }

    /**
     * Waits for LearnActivity, then until the question name is non-empty, so callers read a loaded
     * question and not an empty view.
     */
    private LearnActivity openCourse(MainActivity menu) {
        tapTile(menu, "KURS");
        LearnActivity course = host.waitFor(LearnActivity.class, 10_000);
        host.runUntil(() -> text(course.getWindow().getDecorView(), R.id.txtQuestionName).length() > 0, 10_000);
        return course;
    }

    @Test
    public void courseQuestionsAnswersStatsRememberAndFilters() throws Exception {
        LearnActivity course = openCourse(activeWithMedia());
        View root = course.getWindow().getDecorView();
        Question q = shown(root);
        assertEquals(Integer.valueOf(1), q.b);

        // The answer is marked at once, with its toast; only the first answer is saved.
        answer(root, q, false);
        assertEquals("Niestety, ale odpowiedź nie jest poprawna", ShadowToast.getTextOfLatestToast());
        answer(root, q, true);
        assertEquals("Gratulacje! Poprawna odpowiedź", ShadowToast.getTextOfLatestToast());
        // The wrong answer came first, so the single stored row has isCorrect 0; the correct
        // second answer changed the toast but added no row.
        assertEquals(1, DatabaseHelper.getStatsLogic(course).getQuestionStats(q.id).size());
        assertEquals(Integer.valueOf(0), DatabaseHelper.getStatsLogic(course).getQuestionStats(q.id).get(0).isCorrect);

        // The question's statistics: one frown for the one answer.
        root.findViewById(R.id.btnQuestionStats).performClick();
        AlertDialog stats = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup answers = stats.findViewById(R.id.questionAnswers);
        assertEquals(1, answers.getChildCount());
        assertTrue(answers.getChildAt(0) instanceof ImageView);
        stats.dismiss();

        // Remember, then the explanation.
        CheckBox remember = root.findViewById(R.id.chkRemember);
        // The click toggles the checkbox: its label switches to the forget text and the question's
        // isRemembered becomes 1 in the database.
        remember.performClick();
        assertEquals("Zapomnij pytanie", remember.getText().toString());
        assertEquals(Integer.valueOf(1), DatabaseHelper.getQuestionLogic(course).get(q.id, false).isRemembered);
        root.findViewById(R.id.btnExplanation).performClick();
        host.waitFor(ExplanationActivity.class, 10_000).finish();
        host.waitFor(LearnActivity.class, 10_000);

        // Filters: the basic questions of the first group, two of them with an image. Each load
        // shows the overlay, and answered questions are not drawn again, so an image question
        // comes, showing the downloaded file.
        root.findViewById(R.id.btnFilter).performClick();
        Spinner types = root.findViewById(R.id.learn_spinner_type);
        types.setSelection(QuestionType.PRIMARY.ordinal());
        Spinner groups = root.findViewById(R.id.learn_spinner_group);
        groups.setSelection(1);
        List<Integer> seen = new ArrayList<>();
        seen.add(q.id);
        Question next;
        do {
            // On the first pass seen holds only q, so the click applies the filter panel's
            // choices; later passes ask for the next question under the same filter. Each drawn id
            // must be new, and the loop ends on the first question with typeField 2.
            root.findViewById(seen.size() == 1 ? R.id.btnFilter : R.id.btnNext).performClick();
            Dialog overlay = ShadowDialog.getLatestDialog();
            assertTrue(overlay.isShowing() && overlay.getWindow().getDecorView().getVisibility() == View.VISIBLE);
            host.runUntil(() -> !overlay.isShowing(), 10_000);
            next = shown(root);
            assertTrue(!seen.contains(next.id));
            seen.add(next.id);
            answer(root, next, true);
        } while (next.typeField != 2);
        // The image view's private mUri is read by reflection: the shown media must be the file
        // under the app's files directory named by mediaWithExtension.
        assertEquals(course.getFilesDir().getAbsolutePath() + "/" + next.mediaWithExtension(),
                ReflectionHelpers.getField(root.findViewById(R.id.imageView), "mUri").toString());

        // Remembered questions only, then a group with none of them: the empty view.
        root.findViewById(R.id.btnFilter).performClick();
        types.setSelection(QuestionType.ALL.ordinal());
        groups.setSelection(0);
        ((Spinner) root.findViewById(R.id.learn_spinner_draw)).setSelection(QuestionDraw.REMEMBERED.ordinal());
        root.findViewById(R.id.btnFilter).performClick();
        host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);
        // q is the only remembered question, so with all types, group 0 and REMEMBERED it is the
        // question shown.
        assertEquals(q.name, text(root, R.id.txtQuestionName));
        root.findViewById(R.id.btnFilter).performClick();
        // Picks the first group from index 1 on whose id differs from q's; if every group matched,
        // the selection would stay at 0, which shows q as above.
        for (int i = 1; i < groups.getCount(); i++) {
            if (!((pl.norvoria.models.QuestionGroup) groups.getItemAtPosition(i)).id.equals(q.group_id)) {
                groups.setSelection(i);
                break;
            }
        }
        root.findViewById(R.id.btnFilter).performClick();
        host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.learnView).getVisibility());
    }

    /**
     * Only the draw mode and question type are set; the other CourseFilter fields stay as the
     * constructor leaves them, so a null result means nothing fits these two.
     */
    private static Question draw(QuestionLogic questions, QuestionDraw mode, QuestionType type) {
        CourseFilter filter = new CourseFilter();
        filter.questionDraw = mode;
        filter.questionType = type;
        return questions.getRandomQuestion(filter);
    }

    @Test
    public void eachDrawModePicksFromTheRightQuestions() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "losuje@example.com", "haslo0"));
        QuestionLogic questions = DatabaseHelper.getQuestionLogic(menu);
        List<Question> basic = questions.getQuestions(1, 20, 1, "B");
        int wrongLast = basic.get(0).id, rightLast = basic.get(1).id, remembered = basic.get(2).id;
        // Answers one second apart, as a user gives them: the latest counts.
        DatabaseHelper.getStatsLogic(menu).createStats(true, wrongLast, null);
        DatabaseHelper.getStatsLogic(menu).createStats(false, rightLast, null);
        // The 1.1 s pause puts the second pair of answers at least a full second after the first,
        // so wrongLast ends wrong and rightLast ends right even if answer times are compared to
        // the second.
        Thread.sleep(1100);
        DatabaseHelper.getStatsLogic(menu).createStats(false, wrongLast, null);
        DatabaseHelper.getStatsLogic(menu).createStats(true, rightLast, null);
        // Nothing is remembered yet, so REMEMBERED draws null.
        assertNull(draw(questions, QuestionDraw.REMEMBERED, QuestionType.ALL));
        questions.rememberQuestion(remembered);

        // The draws repeat 15 times because getRandomQuestion is random: each narrow mode must hit
        // its one fitting question every time, and the wide modes must stay within their type.
        for (int i = 0; i < 15; i++) {
            assertEquals(Integer.valueOf(wrongLast), draw(questions, QuestionDraw.INVALID, QuestionType.ALL).id);
            assertEquals(Integer.valueOf(rightLast), draw(questions, QuestionDraw.CORRECT, QuestionType.ALL).id);
            assertEquals(Integer.valueOf(remembered), draw(questions, QuestionDraw.REMEMBERED, QuestionType.ALL).id);
            Question notAnswered = draw(questions, QuestionDraw.NOTANSWERED, QuestionType.ALL);
            assertTrue(notAnswered.id != wrongLast && notAnswered.id != rightLast && notAnswered.b == 1);
            Question all = draw(questions, QuestionDraw.ALL, QuestionType.SPECIALIST);
            assertTrue(all.typeQuestion == 2 && all.b == 1);
            Question random = draw(questions, QuestionDraw.RANDOM, QuestionType.PRIMARY);
            assertTrue(random.typeQuestion == 1 && random.b == 1);
            assertNotNull(random.items);
        }
        // wrongLast came from the type-1 list and is the only question last answered wrong, so
        // INVALID limited to SPECIALIST finds nothing.
        assertNull(draw(questions, QuestionDraw.INVALID, QuestionType.SPECIALIST));
    }
}
