package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.SettingsActivity;
import pl.mobiltek.paymentsmobile.dotpay.managers.ProviderPayments;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.models.Question;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.Http;
import server.ApiServer;
import pl.norvoria.services.ValidService;

/**
 * Base of the app's tests: each runs the app in its host against the API stand-in, and the static
 * singletons that outlive one test (the database helper, ORMLite's helper, the polling flag) are
 * reset after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AndroidHost host = new AndroidHost();
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        Constant.DOMAIN_SERVICE = server.url();
        Constant.DOMAIN = server.url();
    }

    /** Launches the app as a user would and waits for the menu. */
    protected MainActivity launchToMenu() {
        host.launch();
        return host.waitFor(MainActivity.class, 120_000);
    }

    /** Taps the menu tile with the given title. */
    protected void tapTile(MainActivity menu, String title) {
        ViewGroup tiles = menu.findViewById(R.id.menuLayout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.contentEquals(((TextView) tile.findViewById(R.id.txtMenu)).getText())) {
                tile.performClick();
                host.step();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static final int[] YES_NO = {R.id.btnYes, R.id.btnNo};
    private static final int[] ABC = {R.id.panelAnswerA, R.id.panelAnswerB, R.id.panelAnswerC};

    /** The question on screen, found by its text, with its items. */
    protected static Question shown(View root) throws Exception {
        Question q = DatabaseHelper.getInstance(root.getContext()).getHelper().getDao(Question.class)
                .queryForEq(Question.FIELD_NAME_NAME, text(root, R.id.txtQuestionName)).get(0);
        q.items = DatabaseHelper.getQuestionLogic(root.getContext()).getItems(q.id);
        return q;
    }

    /** Taps the right answer of the question, or a wrong one. */
    protected static void answer(View root, Question q, boolean right) {
        int index = 0;
        while (!q.items.get(index).isCorrect()) {
            index++;
        }
        if (!right) {
            index = (index + 1) % q.items.size();
        }
        root.findViewById((q.typeQuestion == 1 ? YES_NO : ABC)[index]).performClick();
    }

    /** Opens the login dialog from the header and signs in with email and password. */
    protected Dialog openLogin(MainActivity menu, String email, String password) {
        menu.findViewById(R.id.btnLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        return dialog;
    }

    /** Signs in and waits for the menu that the login reopens. */
    protected MainActivity login(MainActivity menu, String email, String password) {
        openLogin(menu, email, password);
        host.runUntil(() -> host.top() != menu && host.top() instanceof MainActivity, 10_000);
        return (MainActivity) host.top();
    }

    /**
     * Test-only: pays for the logged-in account the way the provider would (a payment made
     * through the app's call, completed by the provider's notification) and activates it from
     * the menu. Returns the menu it reopens.
     */
    protected MainActivity payAndActivate(MainActivity menu) throws Exception {
        ProviderPayments.notifyCompleted(server.url(), Http.addPayment(menu, 49.0));
        menu.findViewById(R.id.btnActive).performClick();
        host.runUntil(() -> "Dostęp został aktywowany".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && DatabaseHelper.getUserLogic(menu).status() == UserStatus.ACTIVE, 10_000);
        return menu;
    }

    /** What a device has: the system download manager and free space on both volumes. */
    protected void deviceWithRoom(SettingsActivity settings) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(settings.getPackageManager()).installPackage(downloads);
        for (File dir : new File[] {settings.getFilesDir(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}) {
            ShadowStatFs.registerStats(dir, 500_000, 400_000, 400_000);
        }
    }

    /** Taps a category row as an active user: permission, confirmation, then the download. */
    protected void startDownload(SettingsActivity settings, String category) {
        settings.findViewById(R.id.setting_categories).findViewWithTag(category).performClick();
        // The user allows storage access when Android asks.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktualizacja aplikacji", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.step();
    }

    /** Downloads a category's media from the settings, as an active user does, and goes back. */
    protected MainActivity downloadCategory(MainActivity menu, String category) {
        tapTile(menu, "USTAWIENIA");
        SettingsActivity settings = host.waitFor(SettingsActivity.class, 10_000);
        deviceWithRoom(settings);
        startDownload(settings, category);
        host.runUntil(() -> "Pobieranie zakończone".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30_000);
        settings.finish();
        return host.waitFor(MainActivity.class, 10_000);
    }

    /** Waits for the dialog that asks for the password again, and answers it. */
    protected void reenterPassword(String password) {
        host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtPasswordVerify) != null, 10_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordVerify)).setText(password);
        dialog.findViewById(R.id.btnActiveVerify).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The app's services end and its background tasks that are still running finish before the
     * next test, so none of them writes into that test's data.
     */
    @After
    public void tearDown() throws Exception {
        host.stopServices();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(30, TimeUnit.SECONDS);
        server.stop();
        resetSingletons();
    }

    /** Ends the app's process state, as when the app is closed, so the next launch starts anew. */
    protected void resetSingletons() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            OpenHelperManager.releaseHelper();
            instance.set(null, null);
        }
        ValidService.isIntentServiceRunning = false;
        ProviderPayments.reset();
    }
}
