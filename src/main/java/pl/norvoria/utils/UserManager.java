/*
 * Manages the signed-in user's access. It keeps a persistent device id and asks the user to
 * confirm their identity again through Facebook, Apple or a password dialog. It also runs
 * background tasks that activate access, revalidate credentials and refresh the paid-until date.
 * Results come back through the OnActivateTaskCompleted callbacks, which show messages, close the
 * shared verification dialog, write the result code to the user record and notify the caller's
 * ServiceCallback. When activation returns code 0, the class loops through re-entry and calls
 * activate again after a revalidation that returns code 3.
 */
package pl.norvoria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

import pl.norvoria.R;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.callbacks.FbCallback;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.OnActivateTaskCompleted;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.models.User;
import pl.norvoria.signinwithapple.SignInWithAppleConfiguration;
import pl.norvoria.signinwithapple.SignInWithAppleResult;
import pl.norvoria.signinwithapple.SignInWithAppleService;
import pl.norvoria.tasks.ActivateTask;
import pl.norvoria.tasks.PaymentDateTask;
import pl.norvoria.tasks.RevalidateTask;

/**
 * Implements the task completion callbacks that receive results for the tasks it starts. The
 * activity is used for dialogs, toasts and navigation; the application context goes to tasks,
 * preferences and the database helper.
 */
public class UserManager implements OnActivateTaskCompleted {
    final AppCompatActivity mActivity;
    final Context mContext;

    /**
     * Verification dialog from the latest reEnterPassword call, replaced on each call and null
     * until the first one, so the activation handlers check it before closing it.
     */
    private Dialog mVerifyPassword;

    /**
     * Shown by activate and hidden when onActivateCompleted arrives.
     */
    private final Loader mLoader;

    /**
     * Given to the Facebook LoginManager when the login callback is registered; the hosting
     * activity has to forward its activity results to it for that callback to run.
     */
    private final CallbackManager mCallbackManager;

    public UserManager(AppCompatActivity activity, CallbackManager callback, Loader loader) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mCallbackManager = callback;
        mLoader = loader;
    }

    // Uses the stored id, otherwise the telephony device id, the Android ID or a random UUID, and stores the result
    public String getDeviceID() {
        // Starts empty so each later source can be tested with isEmpty; the preference read also
        // defaults to empty.
        String deviceID = "";
        try {
            deviceID = mContext.getSharedPreferences(Constant.USER_PREFERENCES, Context.MODE_PRIVATE).getString(
                    "device_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceID != null && !deviceID.isEmpty()) {
            return deviceID;
        }
        // Any exception here, such as a missing phone-state permission, is printed and leaves
        // deviceID empty, so the next source is tried.
        try {
            TelephonyManager tm = ((TelephonyManager) mActivity.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE));
            String deviceId = tm.getDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                deviceID = deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The Android ID is read only when the telephony lookup produced nothing.
            if (deviceID.isEmpty()) {
                String androidId = Settings.Secure
                        .getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && !androidId.isEmpty()) {
                    deviceID = androidId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Last resort: a random UUID, which would change on every call if it were not stored
        // below.
        if (deviceID.isEmpty()) {
            deviceID = UUID.randomUUID().toString();
        }
        // Storing the id lets the next call return it at the early return above, so even a random
        // UUID stays stable while these preferences last.
        try {
            SharedPreferences preference = mContext.getSharedPreferences(Constant.USER_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("device_id", deviceID);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID;
    }

    /**
     * Starts PaymentDateTask to fetch the paid-until date. The activation handlers call it after
     * storing a result code, and checkPaymentDate calls it for an active user with no stored date.
     */
    public void updateEndDate() {
        PaymentDateTask task = new PaymentDateTask(mContext);
        task.execute();
    }

    /**
     * Opens a verification dialog chosen from the stored user. A linked Facebook id is checked
     * first, then an Apple id, and otherwise a password field is shown. Each path ends in
     * RevalidateTask with the caller's callback. A mismatched account only shows an alert and
     * leaves the dialog open for another try.
     */
    public void reEnterPassword(final ServiceCallback callback) {
        User user = DatabaseHelper.getUserLogic(mContext).get();
        mVerifyPassword = new Dialog(mActivity);
        mVerifyPassword.setCancelable(true);
        if (user.facebook != null && !user.facebook.isEmpty()) {
            mVerifyPassword.setContentView(R.layout.dialog_facebook);
            final UserManager parent = this;
            // Clears the current Facebook session before the dialog button starts a new login.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FbCallback(mActivity) {
                        @Override
                        public void onGraphResponse(JSONObject object,
                                                    AccessToken accessToken) {
                            // The graph id of the chosen account is compared with the stored one;
                            // this branch runs only when the stored id is non-empty, so an empty
                            // id from optString never matches.
                            final String id = object.optString("id");
                            if (!user.facebook.equals(id)) {
                                Util.showAlert(
                                        "Błąd logowania",
                                        "Wybrane konto Facebook nie pasuje do aktualnie " +
                                                "zalogowanego w aplikacji Prawo Jazdy 360. Spróbuj ponownie." +
                                                "\n\nGdyby problem nadal występował proszę się wylogować z " +
                                                "aplikacji i zalogować ponownie.",
                                        mActivity,
                                        android.R.drawable.ic_dialog_alert
                                );
                            } else {
                                // The Facebook access token is sent in place of a password,
                                // together with this manager and the caller's callback, the same
                                // pair onRevalidateCompleted receives.
                                final RevalidateTask task = new RevalidateTask(mContext,
                                        accessToken.getToken(),
                                        parent,
                                        callback);
                                task.execute();
                            }
                        }
                    });
            // The login asks only for the email permission, and its result reaches the callback
            // above through mCallbackManager.
            mVerifyPassword.findViewById(R.id.facebook_login)
                    .setOnClickListener(view -> LoginManager.getInstance().logInWithReadPermissions(
                            mActivity, Collections.singletonList("email")));
        } else if (user.appleId != null && !user.appleId.isEmpty()) {
            mVerifyPassword.setContentView(R.layout.dialog_apple);
            final UserManager manager = this;
            // A new Apple sign-in service is built on each click and shown through the activity's
            // fragment manager.
            mVerifyPassword.findViewById(R.id.apple_login).setOnClickListener(view -> {
                SignInWithAppleService service = new SignInWithAppleService(
                        mActivity.getSupportFragmentManager(),
                        new SignInWithAppleConfiguration.Builder()
                                .clientId("YOUR_APPLE_CLIENT_ID")
                                .redirectUri("https://www.app-service.example/api/appleResponse")
                                .scope("email")
                                .build(),
                        new SignInWithAppleResult() {
                            @Override
                            public void Success(String appleId,
                                                String authorizationCode) {
                                // Same account check as the Facebook path, with the Apple id taken
                                // from the sign-in result; on a match, the authorization code is
                                // the credential sent for revalidation.
                                if (!user.appleId.equals(appleId)) {
                                    Util.showAlert(
                                            "Błąd logowania",
                                            "Wybrane konto Apple nie pasuje do aktualnie " +
                                                    "zalogowanego w aplikacji Prawo Jazdy 360. Spróbuj ponownie." +
                                                    "\n\nGdyby problem nadal występował proszę się wylogować z " +
                                                    "aplikacji i zalogować ponownie.",
                                            mActivity,
                                            android.R.drawable.ic_dialog_alert
                                    );
                                } else {
                                    RevalidateTask task = new RevalidateTask(
                                            mContext,
                                            authorizationCode,
                                            manager,
                                            callback
                                    );
                                    task.execute();
                                }
                            }

                            // Failure and cancel are only logged, so the dialog stays open for
                            // another attempt.
                            @Override
                            public void Failure() {
                                Log.v("Apple", "Failure");
                            }

                            @Override
                            public void Cancel() {
                                Log.v("Apple", "Cancel");
                            }
                        }
                );

                service.show();
            });
        } else {
            // Password path: the text is read at click time, so each click sends what is typed
            // then, and repeated clicks start separate tasks.
            mVerifyPassword.setContentView(R.layout.dialog_password);
            Button btnVerify = mVerifyPassword.findViewById(R.id.btnActiveVerify);
            final EditText txtPassword = mVerifyPassword.findViewById(R.id.txtPasswordVerify);
            final UserManager parent = this;
            btnVerify.setOnClickListener(view -> {
                RevalidateTask task = new RevalidateTask(mContext,
                        txtPassword.getText().toString(),
                        parent,
                        callback);
                task.execute();
            });
        }
        // Widens the dialog to the full screen width; the copied attributes are applied after
        // show() so the displayed window takes them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mVerifyPassword.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mVerifyPassword.show();
        mVerifyPassword.getWindow().setAttributes(lp);
    }

    /**
     * Runs re-entry and acts on the revalidation code. Code 3 retries activation with the same
     * callback, 0 shows an error and opens the dialog again, and -1 reports no connection and
     * stops. Any other code does nothing.
     */
    private void activateReenterPassword(final ServiceCallback callback) {
        reEnterPassword(result -> {
            switch (result) {
                case 3:
                    activate(callback);
                    break;
                case 0:
                    Toast.makeText(mActivity, "Niepoprawne dane. Spróbuj ponownie",
                            Toast.LENGTH_LONG).show();
                    // Each retry builds a new dialog through reEnterPassword and replaces
                    // mVerifyPassword; onRevalidateCompleted has already dismissed the previous
                    // one.
                    activateReenterPassword(callback);
                    break;
                case -1:
                    Toast.makeText(mActivity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * The loader shown here is hidden in onActivateCompleted, the handler that receives this
     * callback.
     */
    public void activate(ServiceCallback callback) {
        mLoader.show();
        ActivateTask activateTask = new ActivateTask(mContext, this, callback);
        activateTask.execute();
    }

    /**
     * Runs activation without a loader or callback; onActivateDotpayCompleted is the handler in
     * this class that takes a bare result code.
     */
    public void activateDotpay() {
        ActivateTask activateTask = new ActivateTask(mContext, this);
        activateTask.execute();
    }

    /**
     * A stored end date in the past lowers the status to LOGGED and shows an expiry alert. A
     * future date changes nothing. A missing user or date triggers a refresh only while the status
     * is ACTIVE. Exceptions are printed and ignored.
     */
    public void checkPaymentDate() {
        try {
            User user = DatabaseHelper.getUserLogic(mContext).get();
            if (user != null && user.endDate != null) {
                Calendar calendar = Calendar.getInstance();
                // Example: an end date of yesterday lies before the current time, so access
                // expires now, while an end date later today is kept.
                if (user.endDate.before(calendar.getTime())) {
                    DatabaseHelper.getUserLogic(mContext).update(
                            "Status",
                            UserStatus.LOGGED.id()
                    );
                    Util.showAlert(
                            "Dostęp",
                            "Twój dostęp wygasł. Wykup kolejny jeżeli chcesz dalej rozwiązywać testy." +
                                    " Wybierz 'Aktywuj dostęp' jeżeli masz już opłacony dostęp.",
                            mActivity, android.R.drawable.ic_dialog_info
                    );
                }
            } else if (DatabaseHelper.getUserLogic(mContext).status() == UserStatus.ACTIVE) {
                updateEndDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRevalidateCompleted(ServiceResult result, ServiceCallback callback) {
        // Only code 3 stores the new access token and user guid; every other code leaves the
        // stored credentials as they are.
        if (result.Code.intValue() == 3) {
            DatabaseHelper.getUserLogic(mContext).update("AccessToken", result.AccessToken);
            DatabaseHelper.getUserLogic(mContext).update("Guid", result.UserId);
        }
        // The dialog is closed for every code, including failures.
        mVerifyPassword.hide();
        mVerifyPassword.dismiss();
        // The caller gets the raw code. For example, 3 delivered to activateReenterPassword leads
        // to another activate call.
        callback.onFinish(result.Code);
    }

    @Override
    public void onActivateDotpayCompleted(Integer result) {
        // Each known code gets its own message. Codes 1, 2 and 3 also close an open verification
        // dialog, while 0 and -1 leave it in place.
        switch (result) {
            case 0:
                Toast.makeText(mActivity, "Niepoprawne hasło", Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(mActivity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(mActivity, "Dostęp nie został aktywowany", Toast.LENGTH_LONG).show();
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
            case 1:
                Util.showAlert("Płatność Dotpay",
                        "Twoja płatność jest w trakcie realizacji. Wróć do Menu i wybierz 'Aktywuj dostęp' aby sprawdzić stan płatności.",
                        mActivity, android.R.drawable.ic_dialog_alert);
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
            case 3:
                Toast.makeText(mActivity, "Dostęp został aktywowany", Toast.LENGTH_LONG).show();
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
        }
        // Every non-negative code, including 0, refreshes the end date and is stored as the
        // status, while -1 stores nothing. Only code 3 opens MainActivity.
        if (result >= 0) {
            updateEndDate();
            DatabaseHelper.getUserLogic(mContext).update("Status", result);
            if (result == 3) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivateCompleted(Integer result, ServiceCallback callback) {
        // The loader from activate is hidden first, whatever the code.
        mLoader.hide();
        switch (result) {
            case 0:
                Toast.makeText(mActivity, "Niepoprawne dane logowania", Toast.LENGTH_LONG).show();
                // Code 0 starts the re-entry loop with the same callback instead of finishing.
                // Example: activate returns 0, the user confirms, revalidation returns 3, and
                // activate runs again.
                activateReenterPassword(callback);
                break;
            case -1:
                Toast.makeText(mActivity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(mActivity, "Dostęp nie został opłacony", Toast.LENGTH_LONG).show();
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
            case 2:
                Toast.makeText(mActivity, "Dostęp nie został aktywowany", Toast.LENGTH_LONG).show();
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
            case 3:
                Toast.makeText(mActivity, "Dostęp został aktywowany", Toast.LENGTH_LONG).show();
                if (mVerifyPassword != null) {
                    mVerifyPassword.hide();
                    mVerifyPassword.dismiss();
                }
                break;
        }
        // Unlike the Dotpay handler, the threshold is above zero, so 0 and -1 neither store a
        // status nor reach the callback, while 1, 2 and 3 do both. A null callback is allowed.
        if (result > 0) {
            updateEndDate();
            DatabaseHelper
                    .getUserLogic(mContext)
                    .update("Status", result);
            if (callback != null) {
                callback.onFinish(result);
            }
        }
    }

    /**
     * Receives a task's integer result code; the codes handled in this class are -1, 0, 1, 2 and
     * 3.
     */
    public interface ServiceCallback {
        void onFinish(Integer result);
    }
}
