/*
 * Tests the settings screen's category rows. A user without access gets an alert on tap. An active
 * user, with storage room set up by deviceWithRoom, downloads a category's media into the files
 * directory, switches categories, and can cancel a download or get a retry offer when the server
 * fails. Completion is read from the user's category in the database, the MEDIA shared-preferences
 * flag, and the row's progress text and side colour.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.SettingsActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.utils.Preferences;

public class SettingsTest extends AppTest {

    /**
     * Rows carry their category code as tag, so lookup works whatever the row order.
     */
    private View row(SettingsActivity settings, String category) {
        return settings.findViewById(R.id.setting_categories).findViewWithTag(category);
    }

    private SettingsActivity openSettings(MainActivity menu) {
        tapTile(menu, "USTAWIENIA");
        return host.waitFor(SettingsActivity.class, 10_000);
    }

    @Test
    public void rowsForEveryoneAndTheAccountAlertForAUserWithoutAccess() {
        MainActivity menu = launchToMenu();
        SettingsActivity settings = openSettings(menu);
        ViewGroup rows = settings.findViewById(R.id.setting_categories);
        // Eleven category rows are shown even without a login.
        assertEquals(11, rows.getChildCount());
        assertEquals("KATEGORIA AM", text(row(settings, "AM"), R.id.category_txt));
        assertTrue(((ImageView) row(settings, "AM").findViewById(R.id.category_img)).getDrawable() != null);
        // Without an active account, a category tap opens an alert instead of a download.
        row(settings, "C").performClick();
        assertEquals("Brak aktywnego konta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void anActiveUserDownloadsACategoryAndSeesItsImages() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "pobiera@example.com", "haslo4"));
        // This user has no category yet.
        DatabaseHelper.getUserLogic(menu).update("Category", "");
        // With the category emptied, opening the screen asks for one, as checked next.
        SettingsActivity settings = openSettings(menu);
        deviceWithRoom(settings);
        assertEquals("Proszę wybrać kategorię", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        startDownload(settings, "C");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pobieranie danych", shadowOf(progress).getTitle().toString());
        // The longer limit covers fetching every media file of the category.
        host.runUntil(() -> "Pobieranie zakończone".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30_000);

        // listMedia gives one array per file, with the file name relative to getFilesDir in slot
        // 0; each must exist as a regular file.
        List<String[]> media = DatabaseHelper.getQuestionLogic(settings).listMedia("C");
        assertFalse(media.isEmpty());
        for (String[] file : media) {
            assertTrue(file[0], new File(settings.getFilesDir(), file[0]).isFile());
        }
        assertEquals("C", DatabaseHelper.getUserLogic(settings).getCategory());
        // The flag is read with false as default, so true proves the download wrote it.
        assertTrue(settings.getSharedPreferences(Preferences.MEDIA, 0).getBoolean(Preferences.MEDIA_DOWNLOADED, false));
        host.runUntil(() -> "Kategoria pobrana".equals(text(row(settings, "C"), R.id.category_progress)), 10_000);
        assertEquals("Kategoria nie pobrana", text(row(settings, "T"), R.id.category_progress));
        // A downloaded row's side bar is green, compared by the ColorDrawable's colour value.
        assertEquals(settings.getColor(R.color.color_green), ((ColorDrawable) row(settings, "C").findViewById(R.id.category_right).getBackground()).getColor());

        // A downloaded category is chosen with a tap.
        row(settings, "T").performClick();
        // T is not downloaded, so its tap opens a dialog. Its neutral button leads to the category
        // becoming T, which the wait polls for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.step();
        host.runUntil(() -> "T".equals(DatabaseHelper.getUserLogic(settings).getCategory()), 30_000);
        // C is already downloaded, so its tap switches the category at once, without a wait.
        row(settings, "C").performClick();
        assertEquals("C", DatabaseHelper.getUserLogic(settings).getCategory());
    }

    @Test
    public void cancelStopsTheDownloadAndAFailingServerOffersARetry() throws Exception {
        MainActivity menu = payAndActivate(login(launchToMenu(), "przerywa@example.com", "haslo6"));
        SettingsActivity settings = openSettings(menu);
        deviceWithRoom(settings);
        // Set before the download starts, so the cancel below lands while files are still coming.
        server.mediaHeld = true;
        startDownload(settings, "B");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The first file is cut off halfway when the download is cancelled.
        File first = new File(settings.getFilesDir(), DatabaseHelper.getQuestionLogic(settings).listMedia("B").get(0)[0]);
        // The first file exists as soon as writing starts, which marks the point to cancel.
        host.runUntil(first::exists, 10_000);
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.step();
        // The hold is lifted only after the cancel. The half-second sleep and step let background
        // work end before files are checked.
        server.mediaHeld = false;
        Thread.sleep(500);
        host.step();
        assertFalse(progress.isShowing());
        // After a cancel the flag stays false, the partial first file is deleted and the second is
        // never written.
        assertFalse(settings.getSharedPreferences(Preferences.MEDIA, 0).getBoolean(Preferences.MEDIA_DOWNLOADED, false));
        assertTrue(new File(settings.getFilesDir(), DatabaseHelper.getQuestionLogic(settings).listMedia("B").get(1)[0]).exists() == false);
        assertFalse(first.exists());

        // With the server stopped, the download fails and the error alert offers a retry button.
        server.stop();
        startDownload(settings, "B");
        host.runUntil(() -> "Wystąpił błąd podczas pobierania.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10_000);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spróbuj ponownie", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
