/*
 * Sends a login with whichever credentials were given (password, Facebook or Apple) on a
 * background thread. On the main thread it then shows a message for the returned code, closes the
 * login dialog where the code calls for it and, for accepted codes, stores the session locally.
 * The activity and dialog are held weakly, and nothing happens if the activity is gone or
 * finishing. The listener and service callback are held strongly.
 */
package pl.norvoria.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.interfaces.OnLoginTaskCompleted;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

public class LoginTask extends AsyncTask<Void, Void, ServiceResult> {

    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<Dialog> mDialogReference;
    private final String mLogin;
    private final String mPassword;
    private final String mFacebookId;
    private final String mFacebookAccessToken;
    private final String mAppleId;
    private final String mAppleCode;
    private final String mDeviceID;
    private final OnLoginTaskCompleted mCallback;
    private final UserManager.ServiceCallback mServiceCallback;

    public LoginTask(Activity activity, Dialog dialog, String login, String password, String facebookId,
                     String facebookAccessToken, String appleId, String appleCode, String deviceID, OnLoginTaskCompleted loginTaskCompleted,
                     UserManager.ServiceCallback serviceCallback) {

        mActivityReference = new WeakReference<>(activity);
        mDialogReference = new WeakReference<>(dialog);
        mLogin = login;
        mPassword = password;
        mFacebookId = facebookId;
        mFacebookAccessToken = facebookAccessToken;
        mAppleId = appleId;
        mAppleCode = appleCode;
        mDeviceID = deviceID;
        mCallback = loginTaskCompleted;
        mServiceCallback = serviceCallback;
    }

    @Override
    protected void onPostExecute(ServiceResult result) {
        Activity activity = mActivityReference.get();
        if (activity == null || activity.isFinishing())
            return;

        Dialog dialog = mDialogReference.get();

        // Runs before the code is examined, so the listener hears about every completed login
        // while the activity is alive.
        mCallback.onLoginCompleted();

        // Codes: -1 means no connection and 0 means bad credentials; both also log out of Facebook
        // and leave the dialog open. Codes 1 to 3 mean success, with messages that differ by
        // access level, and 4 means a session is active on another device. Any other code shows
        // nothing.
        switch (result.Code) {
            case -1:
                Toast.makeText(activity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                // Clears any Facebook SDK session from this attempt, so the next try starts fresh.
                LoginManager.getInstance().logOut();
                break;
            case 0:
                Toast.makeText(activity, "Niepoprawny login lub hasło", Toast.LENGTH_LONG).show();
                LoginManager.getInstance().logOut();
                break;
            case 1:
                Toast.makeText(activity, "Logowanie powiodło się. Aby mieć dostęp do wszystkich pytań wykup pakiet.", Toast.LENGTH_LONG).show();
                dialog.hide();
                dialog.dismiss();
                break;
            case 2:
                Toast.makeText(activity, "Logowanie powiodło się. Aby odblokować wszystkie pytania aktywuj dostęp.", Toast.LENGTH_LONG).show();
                dialog.hide();
                dialog.dismiss();
                break;
            case 3:
                Toast.makeText(activity, "Logowanie powiodło się.", Toast.LENGTH_LONG).show();
                dialog.hide();
                dialog.dismiss();
                break;
            case 4:
                // Code 4 uses a modal alert instead of a toast, and also closes the login dialog.
                Util.showAlert("Błąd logowania", "Wykryto aktywne zalogowanie na innym urządzeniu. Należy wylogować się z poprzedniego urządzenia. W przypadku problemów prosimy o kontakt na kontakt@support.example", activity, android.R.drawable.ic_dialog_alert);
                LoginManager.getInstance().logOut();
                dialog.hide();
                dialog.dismiss();
                break;
            default:
                break;
        }

        // The session is saved and the service callback notified only for 1, 2, 3 and codes above
        // 5; -1 and 0 fail the first test. Example: code 2 shows its toast, closes the dialog,
        // saves the login and calls onFinish(2).
        if (result.Code > 0 && result.Code != 4 && result.Code != 5) {
            // The stored record takes the email, user id and access token from the server plus the
            // caller's Facebook and Apple ids. The password is not passed here.
            DatabaseHelper.getUserLogic(activity.getApplicationContext()).login(result.Code, result.Email, mFacebookId, mAppleId, "B", null, result.UserId, result.AccessToken);
            mServiceCallback.onFinish(result.Code);
        }
    }

    @Override
    protected ServiceResult doInBackground(Void... params) {
        return Http.login(mLogin, mPassword, mFacebookId, mFacebookAccessToken, mAppleId, mAppleCode, mDeviceID);
    }
}
