/*
 * Builds a settings screen with one tappable row per category in a fixed list, and lets an active
 * user pick a category or download its media. onCreate inflates the rows, then initCategory starts
 * a CategoryTask whose results arrive in onCategoryCompleted and label each row as downloaded or
 * not. A tap either refuses inactive users, selects a category whose media files all exist, or
 * runs the download chain: download-manager check, storage permission, confirmation dialog,
 * free-space check, then DownloadDialog. onDownloadCompleted stores the chosen category and
 * rebuilds the state. mCategory carries the tapped category across the asynchronous permission
 * request.
 */
package pl.norvoria.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.dialogs.DownloadDialog;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.DownloadCallback;
import pl.norvoria.interfaces.OnCategoryTaskCompleted;
import pl.norvoria.tasks.CategoryTask;
import pl.norvoria.utils.Preferences;
import pl.norvoria.utils.Util;

public class SettingsActivity extends BaseActivity implements OnCategoryTaskCompleted, DownloadCallback {
    /**
     * Stays null until a download starts; kept in a field so onDestroy can unregister the dialog's
     * receiver.
     */
    DownloadDialog downloadDialog;
    /**
     * Request code passed to both requestPermissions calls.
     */
    private int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Each code is a row tag, a lowercase drawable name, a label and a CategoryTask input; "A1",
     * for example, gives drawable "a1" and text "KATEGORIA A1".
     */
    private final List<String> mCategories = Arrays.asList("A", "B", "C", "D", "T", "AM", "A1", "A2", "B1", "C1", "D1");
    /**
     * Category waiting for the permission result, because onRequestPermissionsResult receives no
     * category.
     */
    private String mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initLogin();
        // Rows must exist before initCategory, since checkCategory and onCategoryCompleted find
        // them by tag.
        initCategories();
        initCategory();
    }

    @Override
    public void onDestroy() {
        if (downloadDialog != null) {
            downloadDialog.unregisterReceiver();
        }

        super.onDestroy();
    }

    private void calculateCategories() {
        // This activity is both the task's context and its callback, so the summaries come back
        // through onCategoryCompleted.
        new CategoryTask(this, this, mCategories).execute();
    }

    private void initCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = findViewById(R.id.setting_categories);

        for (String category : mCategories) {
            // Inflated without attaching (false) so the row can be tagged and wired before
            // addView.
            View view = inflater.inflate(R.layout.partial_category, layout, false);
            ((ImageView) view.findViewById(R.id.category_img)).setImageResource(getResources()
                    .getIdentifier(category.toLowerCase(), "drawable", getPackageName()));
            ((TextView) view.findViewById(R.id.category_txt)).setText("KATEGORIA " + category);
            // findViewWithTag searches for this tag, so each row is found by its category string.
            view.findViewById(R.id.category_root).setTag(category);
            view.findViewById(R.id.category_root).setOnClickListener(this::category_OnClick);
            layout.addView(view);
        }
    }

    /**
     * Only ACTIVE users get summaries and a highlighted row; for any other status the screen stays
     * unmarked.
     */
    private void initCategory() {
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() == UserStatus.ACTIVE) {
            calculateCategories();

            if (!isMediaDownloaded()) {
                // Until media is present, the button only repeats the "choose a category" alert.
                findViewById(R.id.btnCategory).setOnClickListener(view -> showAlertCategory());
                showAlertCategory();
            } else {
                findViewById(R.id.btnCategory).setOnClickListener(null);
                findViewById(R.id.imgDownload).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtDownload)).setText(R.string.settings_select_category);
                checkCategory(DatabaseHelper.getUserLogic(getApplicationContext()).getCategory());
            }
        }
    }

    private void uncheckCategory() {
        // Finds the row of the category currently stored in the database, so it must run before
        // that stored value is overwritten.
        View view = findViewById(R.id.setting_categories).findViewWithTag(DatabaseHelper.getUserLogic(getApplicationContext()).getCategory());

        // A user with no category yet ("P") has no row to clear.
        if (view != null) {
            view.findViewById(R.id.category_left).setBackgroundColor(Util.getColor(this, R.color.color_grey_alhpa));
            view.findViewById(R.id.category_right).setBackgroundColor(Util.getColor(this, R.color.color_grey));
            view.findViewById(R.id.category_round).setBackground(Util.getDrawable(this, R.drawable.layout_round));
        }
    }

    private void selectCategory(String category) {
        // Clear first: uncheckCategory reads the stored category, which the update below replaces.
        uncheckCategory();
        checkCategory(category);
        DatabaseHelper.getUserLogic(getApplicationContext()).update("Category", category);
    }

    private void showAlertCategory() {
        Util.showAlert(null, "Proszę wybrać kategorię", this, android.R.drawable.ic_dialog_alert);
    }

    @SuppressWarnings("unused")
    public void category_OnClick(final View v) {
        // Concatenation turns the Object tag into a String; a missing tag would become "null".
        String category = "" + v.getTag();

        // Account status is checked first, so inactive users never reach the media or download
        // checks.
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() != UserStatus.ACTIVE) {
            Util.showAlert("Brak aktywnego konta", "Aby uzyskać dostęp do wszystkich kategorii należy się zalogować i wykupić dostęp", this, android.R.drawable.ic_dialog_alert);
        } else if (!isMediaDownloadedCategory(category)) {
            prepareDownload(category);
        } else {
            selectCategory(category);
        }
    }

    private boolean isMediaDownloadedCategory(String category) {
        if (!isMediaDownloaded()) {
            return false;
        }

        // element[0] is taken as a path relative to the app files directory; if the list is empty,
        // the category counts as downloaded.
        for (String[] element : DatabaseHelper.getQuestionLogic(getApplicationContext()).listMedia(category)) {
            String medium = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + element[0];

            if (!new File(medium).exists()) {
                return false;
            }
        }

        return true;
    }

    private void checkCategory(String category) {
        View view = findViewById(R.id.setting_categories).findViewWithTag(category);

        if (view != null) {
            view.findViewById(R.id.category_left).setBackgroundColor(Util.getColor(this, R.color.color_green_alhpa));
            view.findViewById(R.id.category_right).setBackgroundColor(Util.getColor(this, R.color.color_green));
            view.findViewById(R.id.category_round).setBackground(Util.getDrawable(this, R.drawable.layout_round_white));
        }
    }

    private void prepareDownload(final String category) {
        // Asks for the enabled state of the system download provider package.
        int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        // The system download manager has been disabled by the user or the system
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            try {
                new AlertDialog.Builder(this).setMessage("Menadżer pobierania jest wyłączony. Proszę go włączyć.").
                        setPositiveButton("Ok", (dialog, which) -> {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:com.android.providers.downloads"));
                            startActivity(intent);
                        }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();
            } catch (ActivityNotFoundException exc) {
                downloadData(category);
            }
        } else {
            // Runtime permission checks apply from API 23; older versions grant storage access at
            // install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadData(category);
                } else {
                    requestPermission(this, category);
                }
            } else {
                downloadData(category);
            }
        }
    }

    private void requestPermission(final Context context, String category) {
        try {
            // Saved before asking, so onRequestPermissionsResult can resume with the same
            // category.
            mCategory = category;

            // The rationale is shown when the user has denied before; the dialog's Ok then makes
            // the same request as the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(context).setMessage("Bez tych uprawnień aplikacja nie będzie działała poprawnie. Proszę zaakceptować uprawnienia.").
                        setPositiveButton("Ok", (dialog, which) -> ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE)).show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception exc) {
            // If the request throws, it goes straight to the download confirmation.
            downloadData(category);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the write permission, is checked; a denial does nothing further.
        if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadData(mCategory);
        }
    }

    private void downloadData(final String category) {
        // "Pobierz" is the neutral button that starts the checks, and "Anuluj" only closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Aktualizacja aplikacji").
                setMessage(Html.fromHtml("Do działania aplikacji wymagane jest pobranie danych<br/>Czy chcesz kontynuować? Zalecane jest połączenie z siecią WIFI")).
                setNeutralButton("Pobierz", (dialog1, which) -> {
                    checkBeforeDownload(category);
                }).setPositiveButton("Anuluj", (dialog12, which) -> {
                }).setIcon(android.R.drawable.ic_dialog_info).create();

        dialog.setOnShowListener(dialog13 -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#fda100")));
        dialog.show();
    }

    private void checkBeforeDownload(String category) {
        // memory stays false when the space check throws, which shows the permission alert and
        // stops there; freeSpace decides only when the check completed.
        boolean memory = false;
        boolean freeSpace = false;

        try {
            freeSpace = isMemoryAvailable();
            memory = true;
        } catch (Exception exc) {
            new AlertDialog.Builder(this).setTitle("Brak uprawnień").
                    setMessage("Aplikacja nie posiada uprawnień do pamięci. Przyznaj uprawnienia do pamięci.").
                    setPositiveButton("Ok", (dialog, which) -> {
                    }).show();
        }

        if (memory) {
            if (freeSpace) {
                // Held in the field so onDestroy can unregister it and onDownloadCompleted is
                // called back here.
                downloadDialog = new DownloadDialog(this, mUserManager, category, this, DownloadDialog.DownloadType.DOWNLOAD);
                downloadDialog.show();
            } else {
                ShowMemoryAlert();
            }
        }
    }

    public boolean isMemoryAvailable() {
        // Both the internal files directory and the public Downloads directory must pass;
        // short-circuit skips the second if the first fails.
        return checkFreeSpace(getApplicationContext().getFilesDir().getAbsolutePath()) && checkFreeSpace(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    public boolean checkFreeSpace(String path) {
        // Starts true, so a failed StatFs counts as enough space.
        boolean mem_Sufficient = true;

        try {
            StatFs stat = new StatFs(path);

            // The long getters exist from API 18; older versions use the int getters.
            long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
            // Bytes to whole megabytes: 220,000 blocks × 4,096 bytes = 901,120,000 bytes, divided
            // by 1,048,576 gives 859 (integer division), which is enough.
            long megAvailable = availableBlocks * blockSize / 1048576;

            // 825 MB or less is too little, so exactly 825 fails; this sits above the roughly 800
            // MB quoted in ShowMemoryAlert.
            if (megAvailable <= 825) {
                mem_Sufficient = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mem_Sufficient;
    }

    private void ShowMemoryAlert() {
        new AlertDialog.Builder(this).setTitle("Za mało wolnego miejsca").
                setMessage("Do działania aplikacji wymagane jest pobranie zdjęć i filmów. Na to wszystko potrzeba około 800 MB wolnego miejsca").
                setPositiveButton("Ok", (dialog, which) -> {
                }).show();
    }

    @Override
    public void onCategoryCompleted(List<CategoryTask.Summary> summaries) {
        // Each summary's category must have a row, otherwise the chained lookup throws a
        // NullPointerException.
        for (CategoryTask.Summary summary : summaries) {
            TextView textView = findViewById(R.id.setting_categories)
                    .findViewWithTag(summary.category)
                    .findViewById(R.id.category_progress);

            textView.setVisibility(View.VISIBLE);

            // A category with total 0 and downloaded 0 also counts as downloaded.
            if (summary.downloaded == summary.total) {
                textView.setText("Kategoria pobrana");
                textView.setTextColor(Color.WHITE);
                textView.setBackground(getResources().getDrawable(R.drawable.layout_round_green));
            } else {
                textView.setText("Kategoria nie pobrana");
                textView.setBackground(getResources().getDrawable(R.drawable.layout_round_red));
            }
        }
    }

    @Override
    public void onDownloadCompleted(String category) {
        // Clears the old highlight before the new category is stored, because uncheckCategory
        // finds the row through the stored value.
        uncheckCategory();
        DatabaseHelper.getUserLogic(getApplicationContext()).update("Category", category);
        // Re-runs the summary task and highlights the new category, provided media now counts as
        // downloaded.
        initCategory();
        // Removes MEDIA_UPDATE from the MEDIA preferences once the download has finished.
        getSharedPreferences(Preferences.MEDIA, Context.MODE_PRIVATE).edit().remove(Preferences.MEDIA_UPDATE).apply();
        Util.showAlert("Pobieranie zakończone", "Wgrywanie danych zostało zakończone. Od tej pory możesz rozwiązywać oficjalne testy na prawo jazdy!", this, android.R.drawable.ic_dialog_dialer);
    }
}
