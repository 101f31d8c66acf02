/*
 * Checks the main menu's dialogs. These are the app-info dialog opened from an image view, a
 * notification extra that routes to settings, the stats-update prompt raised when the Update16
 * config entry holds an older value, and the rating prompt that depends on how far back the stats
 * reach. Database state is written directly through DatabaseHelper. The tests then reopen the menu
 * so that a new MainActivity is shown against the changed data.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.SettingsActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;

public class MenuTest extends AppTest {

    /**
     * Starts a second MainActivity over the given one and waits until the top activity is a
     * different MainActivity instance. The caller gets the new one, whose startup saw the current
     * database.
     */
    private MainActivity reopenMenu(MainActivity menu) {
        menu.startActivity(new Intent(menu, MainActivity.class));
        host.runUntil(() -> host.top() != menu && host.top() instanceof MainActivity, 10_000);
        return (MainActivity) host.top();
    }

    @Test
    public void appInfoNotificationAndUpdatePrompt() throws Exception {
        MainActivity menu = launchToMenu();
        menu.findViewById(R.id.imageView2).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Informacje o aplikacji", shadowOf(info).getTitle().toString());
        // Only the fixed start and the login line of the message are compared; the middle is not
        // checked.
        assertTrue(shadowOf(info).getMessage().toString().startsWith("Wersja aplikacji: 8.3.0 (21830)\nPaczka danych: brak ("));
        assertTrue(shadowOf(info).getMessage().toString().endsWith("Login: niezalogowany"));

        // A notification opens the settings.
        host.newIntent(new Intent(menu, MainActivity.class).putExtra("notification", "nowe dane"));
        // The notification extra makes the menu open SettingsActivity. Finishing it returns to a
        // MainActivity, which the next line waits for.
        host.waitFor(SettingsActivity.class, 10_000).finish();
        menu = host.waitFor(MainActivity.class, 10_000);

        // A database from before version 16 asks to update the stats: those without a user get
        // the logged-in user's.
        menu = login(menu, "stary@example.com", "haslo0");
        DatabaseHelper.getStatsLogic(menu).createStats(true, 2052, null);
        // With User_id cleared, the single row made above counts as having no user.
        DatabaseHelper.getStatsLogic(menu).executeRaw("UPDATE Stats SET User_id = NULL");
        DatabaseHelper.getConfigLogic(menu).create(ConfigEnum.Update16, "2");
        menu = reopenMenu(menu);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktualizacja aplikacji", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work before the dialog state and the database are read.
        host.step();
        assertTrue(!update.isShowing());
        // Only one stats row exists, so the count is "1" only if the positive button gave that row
        // this user's id.
        assertEquals("1", FreeTestTest.countStats(menu, "User_id = " + DatabaseHelper.getUserLogic(menu).getId()));
    }

    @Test
    public void theRatingPromptWaitsForStatsOlderThanThreeDays() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "ocenia@example.com", "haslo0"));
        DatabaseHelper.getStatsLogic(menu).createStats(true, 2052, null);
        // Resetting first means a null latest dialog after reopening proves no prompt was shown,
        // rather than finding an older one.
        ShadowAlertDialog.reset();
        menu = reopenMenu(menu);
        // One answer given today is not enough for the rating prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        // The first answers were given a week ago, the latest today.
        DatabaseHelper.getStatsLogic(menu).createStats(true, 2057, null);
        // Backdating the earlier row makes the stats span seven days, past the three-day mark the
        // test name refers to.
        DatabaseHelper.getStatsLogic(menu).executeRaw("UPDATE Stats SET DateTime = datetime('now', '-7 days') WHERE Question_id = 2052");
        menu = reopenMenu(menu);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Podoba Ci się nasza aplikacja i chciałabyś/chciałbyś docenić nasz wysiłek? Zachęcamy do wystawiania opinii.",
                shadowOf(prompt).getMessage().toString());

        // This device has no app store to open the link.
        shadowOf(menu.getApplication()).checkActivities(true);
        // With activity checking on, an intent that nothing resolves fails to start. The click
        // must still dismiss the prompt, as the check below shows.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        assertTrue(!prompt.isShowing());
    }
}
