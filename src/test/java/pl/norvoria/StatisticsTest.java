/*
 * Checks the statistics screen. Totals and round charts come from local Stats rows. The question
 * list adds rows in pages as the scroll view reaches its end. A row either opens its question or
 * offers a media update. A sync merges this device's answers with those another client sent to the
 * server. Stats are written straight through DatabaseHelper. The second test prepares the server
 * with direct Http calls, using the token pair from session, before logging in on the device.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.mobiltek.paymentsmobile.dotpay.managers.ProviderPayments;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.QuestionActivity;
import pl.norvoria.activities.StatisticsActivity;
import pl.norvoria.charts.RoundChart;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.Question;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.sync.SyncData;
import pl.norvoria.utils.Http;

public class StatisticsTest extends AppTest {

    /**
     * Opens from the menu tile each time, so each call makes a new StatisticsActivity that reads
     * the current stats.
     */
    private StatisticsActivity openStatistics(MainActivity menu) {
        tapTile(menu, "STATYSTYKI");
        return host.waitFor(StatisticsActivity.class, 10_000);
    }

    /**
     * Counts only the rendered rows, which is how paging is observed.
     */
    private static int rows(StatisticsActivity stats) {
        return ((ViewGroup) stats.findViewById(R.id.listQuestions)).getChildCount();
    }

    @Test
    public void totalsChartsPagedListAndQuestions() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "licze@example.com", "haslo0"));
        StatisticsActivity empty = openStatistics(menu);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.listEmpty).getVisibility());
        empty.finish();
        host.waitFor(MainActivity.class, 10_000);

        // 35 answered questions (28 right, 7 wrong) and two tests (one passed).
        List<Question> answered = DatabaseHelper.getQuestionLogic(menu).getQuestions(1, 20, 1, "B");
        // Twenty questions plus the first 15 of the second call make the 35 answered questions.
        answered.addAll(DatabaseHelper.getQuestionLogic(menu).getQuestions(1, 20, 11, "B").subList(0, 15));
        for (int i = 0; i < answered.size(); i++) {
            // The first seven answers are wrong and the other 28 right: 28/35 = 80% right and 20%
            // wrong.
            DatabaseHelper.getStatsLogic(menu).createStats(i >= 7, answered.get(i).id, null);
        }
        // A null question id records a test. One passed and one failed give 2 tests and a
        // failed-test chart of 1/2 = 50%.
        DatabaseHelper.getStatsLogic(menu).createStats(true, null, null);
        DatabaseHelper.getStatsLogic(menu).createStats(false, null, null);

        StatisticsActivity stats = openStatistics(menu);
        assertEquals("Statystyki - B", text(stats.getWindow().getDecorView(), R.id.txtStatsCategory));
        assertEquals("Zdane testy - 1", text(stats.getWindow().getDecorView(), R.id.txtCorrectTests));
        assertEquals("2", text(stats.getWindow().getDecorView(), R.id.txtAllTests));
        assertEquals("Poprawne odpowiedzi - 28", text(stats.getWindow().getDecorView(), R.id.txtCorrectQuestions));
        assertEquals("35", text(stats.getWindow().getDecorView(), R.id.txtAllQuestions));
        assertEquals("80%", text(stats.getWindow().getDecorView(), R.id.txtCorrectQuestionsPerc));
        assertEquals("20%", text(stats.getWindow().getDecorView(), R.id.txtWrongQuestionsPerc));
        assertEquals(80f, ((RoundChart) stats.findViewById(R.id.chartCorrectQuestions)).getValue(), 0.01);
        assertEquals(50f, ((RoundChart) stats.findViewById(R.id.chartWrongTests)).getValue(), 0.01);

        // 30 rows first, the rest once the list is scrolled to its end.
        assertEquals(30, rows(stats));
        // Only 30 of the 35 rows are shown before scrolling.
        ScrollView scroll = stats.findViewById(R.id.statsScroll);
        // Content bottom minus viewport height is the largest scroll offset, so this puts the view
        // at its end.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // The next frame tells the scroll listeners (the host draws no frames of its own).
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // 30 plus the last 5 rows gives 35.
        host.runUntil(() -> rows(stats) == 35, 10_000);

        // A row opens its question with the answers marked.
        ((ViewGroup) stats.findViewById(R.id.listQuestions)).getChildAt(0).performClick();
        QuestionActivity question = host.waitFor(QuestionActivity.class, 10_000);
        String name = text(question.getWindow().getDecorView(), R.id.txtQuestionName);
        assertTrue(answered.stream().anyMatch(q -> q.name.equals(name)));
        // A question opened from statistics shows its answers, and the yes button is disabled.
        assertTrue(!question.findViewById(R.id.btnYes).isEnabled());
        question.finish();
        host.waitFor(StatisticsActivity.class, 10_000);

        // A question put aside for missing media offers the media update instead.
        DatabaseHelper.getQuestionLogic(stats).executeRaw("UPDATE Question SET IsDisabled = 1");
        ((ViewGroup) stats.findViewById(R.id.listQuestions)).getChildAt(0).performClick();
        // With every question disabled, a row opens the media-update offer instead of its
        // question.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktualizacja pytań", shadowOf(offer).getTitle().toString());
        assertEquals("Pobierz teraz", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Builds the accessToken and guid fields that the server calls take. Callers get a fresh map
     * each time, so extra fields do not carry over between requests.
     */
    private static Map<String, String> session(ServiceResult login) {
        Map<String, String> values = new HashMap<>();
        values.put("accessToken", login.AccessToken);
        values.put("guid", login.UserId);
        return values;
    }

    @Test
    public void statsOfTwoDevicesMeetOnTheServer() throws Exception {
        // Another device (iOS) paid, activated and uploaded its stats, then logged out.
        ServiceResult other = Http.login("dwa@example.com", "haslo0", null, null, null, null, "ios-device");
        Map<String, String> values = session(other);
        values.put("amount", "49.0");
        // ADD_PAYMENT returns the payment id in Data. Marking it completed lets the ACTIVATE call
        // succeed; every call here must return code 3.
        ProviderPayments.notifyCompleted(server.url(), Integer.parseInt(Http.getPost(Http.Url.ADD_PAYMENT, values, ServiceResult.class).Data));
        assertEquals(Integer.valueOf(3), Http.getPost(Http.Url.ACTIVATE, session(other), ServiceResult.class).Code);
        values = session(other);
        // Two stats: a right answer to question 2052 and a failed test with no question id.
        values.put("data", "{\"Stats\":[{\"Question_id\":2052,\"Item_id\":1,\"IsCorrect\":true,\"Date\":\"2026-12-01T10:00:00.000Z\",\"Category\":1,\"Device\":1},"
                + "{\"IsCorrect\":false,\"Date\":\"2026-12-01T10:30:00.000Z\",\"Category\":1,\"Device\":1}]}");
        assertEquals(Integer.valueOf(3), Http.getPost(Http.Url.SYNC_UPLOAD, values, ServiceResult.class).Code);
        assertEquals(Integer.valueOf(3), Http.getPost(Http.Url.LOGOUT, session(other), ServiceResult.class).Code);

        MainActivity menu = login(launchToMenu(), "dwa@example.com", "haslo0");
        menu = downloadCategory(menu, "B");
        // Locally, one right and one wrong answer to two other questions.
        DatabaseHelper.getStatsLogic(menu).createStats(true, 2057, null);
        DatabaseHelper.getStatsLogic(menu).createStats(false, 2072, null);
        StatisticsActivity stats = openStatistics(menu);
        assertEquals(View.GONE, stats.findViewById(R.id.btnLogout).getVisibility());

        // A refused token asks for the password, then the sync runs.
        DatabaseHelper.getUserLogic(stats).update("AccessToken", "stale");
        stats.findViewById(R.id.btnSync).performClick();
        reenterPassword("haslo0");
        assertEquals("Niepoprawny login lub hasło", ShadowToast.getTextOfLatestToast());
        // Merged result: the server's right answer plus the local one give 2 right and 3
        // questions, and the server's failed test gives 1 test.
        host.runUntil(() -> "Poprawne odpowiedzi - 2".equals(text(stats.getWindow().getDecorView(), R.id.txtCorrectQuestions)), 10_000);
        host.runUntil(() -> stats.findViewById(R.id.btnSync).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("3", text(stats.getWindow().getDecorView(), R.id.txtAllQuestions));
        assertEquals("1", text(stats.getWindow().getDecorView(), R.id.txtAllTests));
        // The refusal asked once: no password dialog is left open.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.txtPasswordVerify) != null));

        // This device's answers reached the server; a second sync sends and saves nothing twice.
        stats.findViewById(R.id.btnSync).performClick();
        host.runUntil(() -> stats.findViewById(R.id.btnSync).getVisibility() == View.VISIBLE, 10_000);
        // Still 3 after the second sync, so nothing was merged twice.
        assertEquals("3", text(stats.getWindow().getDecorView(), R.id.txtAllQuestions));
        pl.norvoria.models.User me = DatabaseHelper.getUserLogic(stats).get();
        values = new HashMap<>();
        values.put("accessToken", me.accessToken);
        values.put("guid", me.guid);
        // The request lists no devices, and the answer must hold exactly four stats: the other
        // client's two plus this device's two, each once.
        values.put("data", "{\"Device\":{\"Device\":0},\"Devices\":[]}");
        SyncData all = Http.getPost(Http.Url.SYNC, values, SyncData.class);
        assertEquals(4, all.stats.size());
    }
}
