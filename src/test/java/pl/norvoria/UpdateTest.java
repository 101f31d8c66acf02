/*
 * Checks that starting the app over an older database runs the update and then restores missing
 * media. The test signs in and activates an account, then leaves behind stats, a media-downloaded
 * flag and a stored database version of 25, and launches the app again. It then checks that the
 * stale stat is dropped while the valid one is kept, that questions are disabled and a media
 * update is flagged, and that accepting the menu's prompt downloads every listed file and enables
 * the questions again.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import pl.norvoria.activities.InitActivity;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.utils.Preferences;

public class UpdateTest extends AppTest {

    /**
     * Returns the first column of the first row as text, so each COUNT(*) result is compared as a
     * string such as "0" or "150".
     */
    private static String count(MainActivity menu, String sql) throws Exception {
        return DatabaseHelper.getStatsLogic(menu).raw(sql).getFirstResult()[0];
    }

    @Test
    public void aDatabaseFromAnOlderVersionIsUpdatedAndMissingMediaIsDownloaded() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "stary@example.com", "haslo8"));
        // What an older version left: its stats (one for a question since removed), its media
        // flag with files that are no longer there, and its database version.
        DatabaseHelper.getStatsLogic(menu).createStats(true, 99999, 1);
        DatabaseHelper.getStatsLogic(menu).createStats(true, 2052, 1);
        SharedPreferences media = menu.getSharedPreferences(Preferences.MEDIA, 0);
        media.edit().putBoolean(Preferences.MEDIA_DOWNLOADED, true).commit();
        // The stored version is set directly on the open database, so the next launch compares 25
        // with the version the app expects.
        DatabaseHelper.getInstance(menu).getHelper().getWritableDatabase().setVersion(25);
        resetSingletons();

        InitActivity init = (InitActivity) host.launch();
        // Returns only once the init screen has handed over to the menu, which gives the update up
        // to 60 seconds to finish.
        MainActivity updated = host.waitFor(MainActivity.class, 60_000);
        // This is read from the init activity after the menu has opened, so it shows the last
        // progress text the update set.
        assertTrue(((TextView) init.findViewById(R.id.init_txt_progress)).getText().toString().startsWith("Aktualizowanie aplikacji..."));
        assertEquals("0", count(updated, "SELECT COUNT(*) FROM Stats WHERE Question_id = 99999"));
        assertEquals("1", count(updated, "SELECT COUNT(*) FROM Stats WHERE Question_id = 2052"));
        assertEquals("150", count(updated, "SELECT COUNT(*) FROM Question"));
        // A default of false means the check passes whether the flag was cleared or removed.
        assertFalse(updated.getSharedPreferences(Preferences.SQL, 0).getBoolean(Preferences.SQL_UPDATE, false));
        // The user's category's questions whose files are missing are put aside.
        assertEquals(count(updated, "SELECT COUNT(*) FROM Question WHERE B = 1 AND TypeField IN (2, 3)"),
                count(updated, "SELECT COUNT(*) FROM Question WHERE IsDisabled = 1"));
        assertTrue(media.getBoolean(Preferences.MEDIA_UPDATE, false));

        // The menu asks for the missing media; the download enables the questions again.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktualizacja pytań", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the key to be removed, not for it to become false.
        host.runUntil(() -> !media.contains(Preferences.MEDIA_UPDATE), 30_000);
        assertEquals("Aktualizacja została zakończona.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", count(updated, "SELECT COUNT(*) FROM Question WHERE IsDisabled = 1"));
        // The first element of each entry is a path relative to the app's files directory, and
        // every such path must now exist as a file.
        for (String[] file : DatabaseHelper.getQuestionLogic(updated).listMedia("B")) {
            assertTrue(new File(updated.getFilesDir(), file[0]).isFile());
        }
    }
}
