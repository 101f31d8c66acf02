/*
 * Runs the app's main menu screen, routing each menu tap through the user's account status and
 * media-update flags before it opens a test, course, e-learning or other screen. At creation it
 * builds the menu, starts the login set-up inherited from the base activity, and decides between a
 * database-update prompt and a media-download prompt. Media-update state lives in the MEDIA shared
 * preferences. needUpdateMedia and forceUpdateMedia read those flags, and onDownloadCompleted
 * clears them once a download started from either prompt finishes. Test, course and e-learning
 * taps all pass through startTest or handleMessage, which show or hide the shared loader, before
 * any status checks.
 */
package pl.norvoria.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import pl.norvoria.R;
import pl.norvoria.controls.MenuLayout;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.dialogs.CategoryDialog;
import pl.norvoria.dialogs.DownloadDialog;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.DownloadCallback;
import pl.norvoria.utils.AppRater;
import pl.norvoria.utils.DataHolder;
import pl.norvoria.utils.Preferences;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

/**
 * Registers itself as the DownloadCallback of each DownloadDialog it creates, so finished media
 * downloads come back to onDownloadCompleted.
 */
public class MainActivity extends BaseActivity implements DownloadCallback {

    /**
     * Holds the most recent download dialog, replaced each time a "Pobierz dane" button is
     * pressed.
     */
    DownloadDialog downloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Another activity can restart this screen with the invalid_session extra set to true, and
        // that produces a one-button notice dialog. The extra defaults to false, so a plain launch
        // skips it.
        if(getIntent().getBooleanExtra("invalid_session", false))
            new AlertDialog.Builder(this)
                    .setTitle("Automatyczne wylogowanie")
                    .setMessage("Wykryto aktywne zalogowanie na innym urządzeniu. Nastąpiło automatyczne wylogowanie z urządzenia.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();


        initMenu();
        super.initLogin();
        mUserManager.checkPaymentDate();
        AppRater.app_launched(this);
        // The activation button is shown for every status except NOT_LOGGED, which includes LOGGED
        // and MISSING_ACTIVATION as well as ACTIVE.
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() != UserStatus.NOT_LOGGED) {
            findViewById(R.id.btnActive).setVisibility(View.VISIBLE);
        }

        // Only the values 0 and 2 of this config entry lead to the update dialog. Any other value
        // sends control to needUpdateMedia, so at most one of the two prompts runs per creation.
        long needUpdate = DatabaseHelper.getConfigLogic(getApplicationContext()).get(ConfigEnum.Update16);

        if ( (needUpdate == 0 || needUpdate == 2) ) {
            boolean isUpdated = false;
            // On 0 the database update runs here, and the dialog appears only if update16 returns
            // non-null. On 2 the update call is skipped and the dialog is shown directly.
            if (needUpdate == 0) {
                isUpdated = DatabaseHelper.getInstance(getApplicationContext()).getHelper().update16() != null;
            }

            if (isUpdated || needUpdate == 2) {
                new AlertDialog.Builder(this)
                        .setTitle("Aktualizacja aplikacji")
                        .setMessage("Do poprawnego działania aplikaci należy zaktualizować aplikację.")
                        .setPositiveButton("Aktualizuj teraz", (di, i) -> {
                            // The statistics update runs only when the user accepts. Choosing
                            // "Później" just closes the dialog, and the same check repeats on the
                            // next creation.
                            DatabaseHelper.getStatsLogic(getApplicationContext()).update16stats();
                            di.cancel();
                        })
                        .setNegativeButton("Później", (di, i) -> {
                            di.cancel();
                        })
                        .show();
            }
        } else
            needUpdateMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before startTest is called, so a later resume does not start the
        // test a second time.
        if (DataHolder.reopenTest()) {
            DataHolder.setReopenTest(false);
            startTest();
        }
        // Rebuilds the auth menu once after returning from the pricing flow, then resets the flag.
        if (DataHolder.isAuthFromPricing()) {
            super.initAuthMenu();
            DataHolder.setAuthFromPricing(false);
        }
        // Repeats the onCreate visibility rule, since a login made on another screen can change
        // the status while this activity is paused.
        if (findViewById(R.id.btnActive).getVisibility() != View.VISIBLE && DatabaseHelper.getUserLogic(getApplicationContext()).status() != UserStatus.NOT_LOGGED) {
            findViewById(R.id.btnActive).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity instead of running the default back handling.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent whose extras hold a non-empty "notification" string opens settings. Other
        // extras are ignored, and an intent without extras is only logged.
        Bundle extras = intent.getExtras();

        if (extras != null) {
            String notification = extras.getString("notification");
            if (notification != null && !notification.isEmpty()) {
                //Open settings when started from a notification
                Intent fcm = new Intent(this, SettingsActivity.class);
                startActivity(fcm);
            }
        } else {
            Log.d("TEMP", "Extras are NULL");
        }
    }

    /**
     * Shows the media prompt only for an ACTIVE user whose MEDIA_UPDATE flag is true.
     * MEDIA_UPDATE_FORCE only chooses the title and message; both variants offer the same
     * download.
     */
    private void needUpdateMedia() {
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() != UserStatus.ACTIVE) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(Preferences.MEDIA_UPDATE, false)) {
            return;
        }
        // Both buttons close the dialog without clearing any flag, so declining leaves the prompt
        // to reappear until a download completes.
        new AlertDialog.Builder(this)
                .setTitle(sharedPreferences.getBoolean(Preferences.MEDIA_UPDATE_FORCE, false) ? "Pobierz dane" : "Aktualizacja pytań")
                .setMessage(sharedPreferences.getBoolean(Preferences.MEDIA_UPDATE_FORCE, false) ? "W związku z najnowszą wersją aplikacji i zmianą sposobu pobierania danych, należy zaktualizować aplikację, klikając w przycisk pobierz dane." : "Baza pytań została zaktualizowana. Wymagane jest pobranie brakujących filmów. Dopóki nie pobierzesz filmów nowe pytania nie będą się wyświetlały")
                .setPositiveButton("Pobierz dane", (di, i) -> {
                    di.cancel();
                    // This activity is passed as the DownloadCallback.
                    downloadDialog = new DownloadDialog(this, mUserManager, DatabaseHelper.getUserLogic(getApplicationContext()).getCategory(), this, DownloadDialog.DownloadType.UPDATE);
                    downloadDialog.show();
                })
                .setNegativeButton("Później", (di, i) -> {
                    di.cancel();
                })
                .show();
    }

    /**
     * Returns true exactly when it has shown the forced prompt. That happens for an ACTIVE user
     * with both MEDIA_UPDATE and MEDIA_UPDATE_FORCE set, and the caller then stops opening the
     * chosen screen.
     */
    private boolean forceUpdateMedia() {
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() != UserStatus.ACTIVE) {
            return false;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(Preferences.MEDIA_UPDATE, false) || !sharedPreferences.getBoolean(Preferences.MEDIA_UPDATE_FORCE, false)) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setTitle("Pobierz dane")
                .setMessage("W związku z najnowszą wersją aplikacji i zmianą sposobu pobierania danych, należy zaktualizować aplikację, klikając w przycisk pobierz dane.")
                .setPositiveButton("Pobierz dane", (di, i) -> {
                    di.cancel();
                    downloadDialog = new DownloadDialog(this, mUserManager, DatabaseHelper.getUserLogic(getApplicationContext()).getCategory(), this, DownloadDialog.DownloadType.UPDATE);
                    downloadDialog.show();
                })
                .setNegativeButton("Później", (di, i) -> {
                    di.cancel();
                })
                .show();
        // Returns true as soon as the dialog is shown, whichever button the user later picks, so
        // each tap is blocked until the flags are cleared.
        return true;
    }

    @Override
    public void onDownloadCompleted(String category) {
        new AlertDialog.Builder(this)
                .setTitle("Aktualizacja pytań")
                .setPositiveButton("Ok", (di, i) -> {
                    di.cancel();
                })
                .setMessage("Aktualizacja została zakończona.")
                .show();
        getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE)
                .edit()
                .remove(Preferences.MEDIA_UPDATE)
                .remove(Preferences.MEDIA_UPDATE_FORCE)
                .apply();
        DatabaseHelper.getQuestionLogic(this).enableAll();
    }

    /**
     * Builds seven menu tiles. Test, course and e-learning go through the loader and status
     * checks, while statistics, road signs, highway code and settings open their screens directly.
     */
    private void initMenu() {
        MenuLayout test = new MenuLayout(this, "TEST", R.drawable.menu_1, R.drawable.checkmark);
        test.setOnClickListener(view -> startTest());
        MenuLayout course = new MenuLayout(this, "KURS", R.drawable.menu_2, R.drawable.l);
        course.setOnClickListener(view -> {
            loader.show();
            handleMessage(MenuItem.COURSE);
        });
        MenuLayout statistics = new MenuLayout(this, "STATYSTYKI", R.drawable.menu_3, R.drawable.statistics);
        statistics.setOnClickListener(view -> startActivity(new Intent(this, StatisticsActivity.class)));
        MenuLayout elearning = new MenuLayout(this, "PODR\u0118CZNIK", R.drawable.menu_2, R.drawable.checkmark);
        elearning.setOnClickListener(view -> {
            loader.show();
            handleMessage(MenuItem.ELEARNING);
        });
        MenuLayout settings = new MenuLayout(this, "USTAWIENIA", R.drawable.menu_4, R.drawable.settings);
        settings.setOnClickListener(view -> startActivity(new Intent(this, SettingsActivity.class)));
        MenuLayout roadSign = new MenuLayout(this, "ZNAKI DROGOWE", R.drawable.menu_3, R.drawable.l);
        roadSign.setOnClickListener(view -> startActivity(new Intent(this, RoadSignActivity.class)));
        MenuLayout highwayCode = new MenuLayout(this, "KODEKS DROGOWY", R.drawable.menu_4, R.drawable.l);
        highwayCode.setOnClickListener(view -> startActivity(new Intent(this, HighwayCodeActivity.class)));

        // The views are added before their heights are set, because addView gives each child
        // default LinearLayout params and getLayoutParams would otherwise have nothing to change.
        LinearLayout menuLayout = findViewById(R.id.menuLayout);
        menuLayout.addView(test);
        menuLayout.addView(course);
        menuLayout.addView(statistics);
        menuLayout.addView(elearning);
        menuLayout.addView(roadSign);
        menuLayout.addView(highwayCode);
        menuLayout.addView(settings);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        dpHeight = dpHeight - 170;
        // Tile height in pixels is the screen height in dp minus 170, divided by 4.5 and converted
        // back to pixels. For example, 1920 px at density 3 gives 640 dp, then 470 dp, about 104.4
        // dp, and 313 px after the int cast.
        int result = (int) (dpHeight / 4.5 * density);

        test.getLayoutParams().height = result;
        course.getLayoutParams().height = result;
        statistics.getLayoutParams().height = result;
        elearning.getLayoutParams().height = result;
        settings.getLayoutParams().height = result;
        roadSign.getLayoutParams().height = result;
        highwayCode.getLayoutParams().height = result;

    }

    /**
     * Shows the loader, then handleMessage hides it straight away before any dialogs or
     * navigation.
     */
    public void startTest() {
        loader.show();
        handleMessage(MenuItem.TEST);
    }

    /**
     * Passes 1 as the done flag when the FreeTests config string contains "B", otherwise 0, along
     * with the chosen category. For example, "B" gives 1 and "" gives 0.
     */
    public void testStartCategory(String category) {
        String freeTests = DatabaseHelper.getConfigLogic(getApplication()).getString(ConfigEnum.FreeTests);
        int testFinished = 0;

        if (freeTests.length() >= 1) {
            if (freeTests.contains("B")) {
                testFinished = 1;
            }
        }

        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra(" pl.norvoria.extras.EXTRA_TEST_DONE", testFinished);
        intent.putExtra(" pl.norvoria.extras.EXTRA_TEST_CATEGORY", category);
        startActivity(intent);
    }

    /**
     * Because && binds tighter than ||, the method is true for an empty string or for a string
     * shorter than two characters that contains "B". That means "" and "B" pass, while "BB" and
     * "A" fail.
     */
    public Boolean isFreeTestValid() {
        String freeTests = DatabaseHelper.getConfigLogic(getApplication()).getString(ConfigEnum.FreeTests);
        return freeTests.isEmpty() || freeTests.length() < 2 && freeTests.contains("B");
    }

    private void testStart() {
        UserStatus status = DatabaseHelper.getUserLogic(getApplicationContext()).status();
        // MISSING_ACTIVATION is refused even when the free test is still valid. ACTIVE users go
        // straight to the test with done flag -1, and other users with a valid free test first
        // pick a category in CategoryDialog.
        if ((status == UserStatus.ACTIVE || isFreeTestValid()) && status != UserStatus.MISSING_ACTIVATION) {
            if (status == UserStatus.ACTIVE) {
                Intent intent = new Intent(this, TestActivity.class);
                intent.putExtra(" pl.norvoria.extras.EXTRA_TEST_DONE", -1);
                startActivity(intent);
            } else {
                CategoryDialog dialog = new CategoryDialog(this);
                dialog.show();
            }
        } else {
            // NOT_LOGGED and LOGGED users are offered a purchase, and MISSING_ACTIVATION users are
            // asked to activate. ACTIVE cannot reach this branch.
            switch (status) {
                case NOT_LOGGED:
                case LOGGED:
                    showAlertBuy();
                    break;
                case MISSING_ACTIVATION:
                    Util.showAlert("Aktywuj dost\u0119p", "Aby korzysta\u0107 z pe\u0142nej funkcjonalno\u015bci musisz aktywowa\u0107 dost\u0119p. \nKliknij w guzik 'Aktywuj dost\u0119p'", this, android.R.drawable.ic_dialog_alert);
                    break;
            }
        }
    }

    private void elearningStart() {
        Intent intent = new Intent(this, ElearningActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the result of getUserInfo first. Missing media or a missing category each show a
     * dialog that points to settings, and only the default case goes on to the forced-media check
     * and then the chosen screen.
     */
    private void handleMessage(MenuItem menuItem) {
        loader.hide();
        switch (getUserInfo()) {
            case LOGGED_MISSING_MEDIA:
                new AlertDialog.Builder(this)
                        .setTitle("Wymagane pobranie dodatkowych danych")
                        .setMessage("Aby korzysta\u0107 z wykupionego dost\u0119pu nale\u017cy pobra\u0107 dane aplikacji. W tym celu wejd\u017a w 'Ustawienia' na g\u0142\u00f3wnym ekranie aplikacji i wybierz 'Pobierz dane aplikacji' lub kliknij przycisk - Przejd\u017a do ustawie\u0144")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Przejd\u017a do ustawie\u0144", (di, i) -> startActivity(new Intent(this, SettingsActivity.class)))
                        .show();
                break;
            case LOGGED_MISSING_CATEGORY:
                new AlertDialog.Builder(this)
                        .setTitle("Brak wybranej kategorii")
                        .setMessage("Aby korzysta\u0107 z pe\u0142nej funkcjonalno\u015bci musisz wybra\u0107 kategori\u0119. Wejd\u017a w Ustawienia")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Kliknij tutaj", (di, i) -> startActivity(new Intent(this, SettingsActivity.class)))
                        .show();
                break;
            default:
                if (forceUpdateMedia()) {
                    return;
                }
                switch (menuItem) {
                    case COURSE:
                        courseStart();
                        break;
                    case TEST:
                        testStart();
                        break;
                    case ELEARNING:
                        elearningStart();
                        break;
                }
        }
    }

    /**
     * Only ACTIVE users open the course. Other statuses get the same purchase or activation alerts
     * as testStart, but without any free-test path.
     */
    private void courseStart() {
        UserStatus status = DatabaseHelper.getUserLogic(getApplicationContext()).status();
        if (status == UserStatus.ACTIVE) {
            Intent intent = new Intent(this, LearnActivity.class);
            startActivity(intent);
        } else {
            switch (status) {
                case NOT_LOGGED:
                case LOGGED:
                    showAlertBuy();
                    break;
                case MISSING_ACTIVATION:
                    Util.showAlert("Aktywuj dost\u0119p", "Aby korzysta\u0107 z pe\u0142nej funkcjonalno\u015bci musisz aktywowa\u0107 dost\u0119p. \nKliknij w guzik 'Aktywuj dost\u0119p'", this, android.R.drawable.ic_dialog_alert);
                    break;
            }
        }
    }

    /**
     * Starts activation through the user manager, and the callback's onFinish does nothing with
     * the result.
     */
    public void btnActivate_OnClick(View v) {
        mUserManager.activate(new ActivateCallback());
    }

    public void btnBuy_OnClick(View v) {
        Intent intent = new Intent(this, PricingActivity.class);
        startActivity(intent);
    }

    /**
     * OK only closes the dialog, while the neutral button opens the pricing screen.
     */
    public void showAlertBuy() {
        new AlertDialog.Builder(this)
                .setTitle("Wykup dost\u0119p")
                .setMessage("Aby korzysta\u0107 z pe\u0142nej funkcjonalno\u015bci aplikacji oraz mie\u0107 dost\u0119p do strony internetowej wykup dost\u0119p.")
                .setPositiveButton(android.R.string.ok, (di, i) -> di.cancel())
                .setNeutralButton("Wykup dost\u0119p", (di, i) -> startActivity(new Intent(this, PricingActivity.class)))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Tells handleMessage which screen to open once the status checks pass.
     */
    public enum MenuItem {TEST, COURSE, ELEARNING;}

    public class ActivateCallback implements UserManager.ServiceCallback {
        @Override
        public void onFinish(Integer returnResult) {

        }
    }
}
