/*
 * Base for screens with a login and logout menu. initLogin builds the Facebook callback manager
 * and the user manager, wires the info, login and logout buttons, and sets button visibility from
 * the stored user status. Login goes through LoginManager with request code MAIN, and its result
 * comes back through onActivityResult. Logout runs LogoutTask, and onLogoutCompleted branches on
 * its integer result. A bad password sends the user back to a password prompt through
 * LogoutCallback, which retries logout.
 */
package pl.norvoria.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;

import java.io.File;

import pl.norvoria.BuildConfig;
import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.OnLogoutTaskCompleted;
import pl.norvoria.models.User;
import pl.norvoria.tasks.LogoutTask;
import pl.norvoria.utils.LoginManager;
import pl.norvoria.utils.UserManager;

public class BaseActivity extends UtilActivity implements OnLogoutTaskCompleted {

    /**
     * Created in initLogin, and onActivityResult dereferences it, so initLogin must run before any
     * activity result arrives.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set only when the login button is tapped, so it stays null until then, which
     * onActivityResult checks.
     */
    private LoginManager mLoginManager;
    protected UserManager mUserManager;

    public BaseActivity() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Request code MAIN matches the code given to LoginManager in the btnLogin handler, so only
        // that flow hides the login sheet and refreshes the menu.
        if (requestCode == LoginManager.LoginRequestCode.MAIN && resultCode == RESULT_OK) {
            if (mLoginManager != null) {
                mLoginManager.hide();
            }
            initAuthMenu();
        }
    }

    public void initLogin() {
        mCallbackManager = CallbackManager.Factory.create();
        mUserManager = new UserManager(this, mCallbackManager, loader);

        TextView textView = findViewById(R.id.txtLogin);
        // The first line is bold and 1.3 times larger; the second line, appended after the
        // newline, keeps the view's default style.
        SpannableString loginMenu = new SpannableString("ZALOGUJ SIĘ");
        loginMenu.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, loginMenu.length(), 0);
        loginMenu.setSpan(new RelativeSizeSpan(1.3f), 0, loginMenu.length(), 0);

        textView.append(loginMenu);
        textView.append("\n");
        textView.append("ZAREJESTRUJ SIĘ");

        findViewById(R.id.imageView2).setOnClickListener(v -> {
            // A null user means nobody is logged in, and the dialog shows that in place of an
            // email.
            User u = DatabaseHelper.getUserLogic(getApplicationContext()).get();

            // Only the number of entries in the app's files directory is shown, next to the media
            // flag.
            File[] files = getFilesDir().listFiles();

            String message =
                    "Wersja aplikacji: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n" +
                    "Paczka danych: " + (isMediaDownloaded() ? "pobrana" : "brak") + " (" + files.length + ")\n" +
                    "Login: " + (u == null ? "niezalogowany" : u.email);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informacje o aplikacji")
            .setMessage(message)
            .setPositiveButton("Zamknij", (dialog, which) -> {
            })
            .setIcon(android.R.drawable.ic_dialog_info);
            builder.show();
        });

        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            // A new LoginManager is made on each tap, keyed to MAIN so that onActivityResult
            // recognises its result.
            mLoginManager = new LoginManager(this, mUserManager, LoginManager.LoginRequestCode.MAIN, loader);
            mLoginManager.show(new LoginCallback(), mCallbackManager);
        });
        findViewById(R.id.btnLogout).setOnClickListener(v ->
                new AlertDialog.Builder(this)
                        .setTitle("Wyloguj się")
                        .setMessage("Czy na pewno chcesz się wylogować?")
                        .setPositiveButton("Tak", (o, i) -> logout())
                        .setNegativeButton("Nie", (o, i) -> o.dismiss())
                        .show());
        initAuthMenu();
    }

    /**
     * Exactly one of the two buttons is visible, and any status other than NOT_LOGGED counts as
     * logged in.
     */
    public void initAuthMenu() {
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() == UserStatus.NOT_LOGGED) {
            findViewById(R.id.btnLogout).setVisibility(View.GONE);
            findViewById(R.id.btnLogin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnLogin).setVisibility(View.GONE);
        }
    }

    public void logout() {
        // The loader is shown before the task starts, and onLogoutCompleted hides it for every
        // result, including unlisted ones.
        loader.show();
        new LogoutTask(this, this, mUserManager.getDeviceID()).execute();
    }

    @Override
    public void onLogoutCompleted(Integer result) {
        // Result 0 asks for the password again; 3 clears the local user and the Facebook session
        // and returns to MainActivity; -1 reports no connection; any other value only hides the
        // loader.
        switch (result) {
            case 0:
                Toast.makeText(this.getApplicationContext(), "Niepoprawne dane", Toast.LENGTH_LONG).show();
                mUserManager.reEnterPassword(new LogoutCallback());
                break;
            case 3:
                DatabaseHelper.getUserLogic(getApplicationContext()).logout();
                com.facebook.login.LoginManager.getInstance().logOut();
                Toast.makeText(this.getApplicationContext(), "Wylogowano", Toast.LENGTH_LONG).show();
                startMain();
                break;
            case -1:
                Toast.makeText(this.getApplicationContext(), "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
        }
        loader.hide();
    }

    /**
     * When login finishes, the end date is updated and MainActivity restarts, whatever the result
     * value is.
     */
    public class LoginCallback implements UserManager.ServiceCallback {
        @Override
        public void onFinish(Integer result) {
            mUserManager.updateEndDate();
            startMain();
        }
    }

    public class LogoutCallback implements UserManager.ServiceCallback {

        @Override
        public void onFinish(Integer result) {
            // Result 0 prompts again with a new callback, so retries repeat until another result
            // comes; 3 reruns logout; -1 only shows a toast.
            switch (result) {
                case 0:
                    Toast.makeText(getApplicationContext(), "Niepoprawne dane. Spróbuj ponownie", Toast.LENGTH_LONG).show();
                    mUserManager.reEnterPassword(new LogoutCallback());
                    break;
                case 3:
                    logout();
                    break;
                case -1:
                    Toast.makeText(getApplicationContext(), "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
