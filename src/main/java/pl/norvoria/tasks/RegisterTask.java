/*
 * Sends a login request with the given login, password and device ID off the main thread and turns
 * the numeric result code into user feedback. Codes 1 to 3 also store the session locally and
 * notify the service callback. Codes 0, -1 and 4 only show a message or dialog, and any code not
 * listed does nothing visible.
 */
package pl.norvoria.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

public class RegisterTask extends AsyncTask<Void, Void, ServiceResult> {
    /**
     * Held weakly so a pending task does not keep a closed screen alive; onPostExecute drops the
     * whole result when the activity is gone or finishing, including the local login and the
     * callback.
     */
    private final WeakReference<Activity> mActivityReference;
    private final String mPassword;
    private final String mLogin;
    private final String mDeviceID;
    private final UserManager.ServiceCallback mServiceCallback;

    public RegisterTask(Activity activity, String login, String password, String deviceID, UserManager.ServiceCallback serviceCallback) {
        mActivityReference = new WeakReference<>(activity);
        mLogin = login;
        mPassword = password;
        mDeviceID = deviceID;
        mServiceCallback = serviceCallback;
    }

    @Override
    protected ServiceResult doInBackground(Void... params) {
        return Http.login(mLogin, mPassword, null, null, null, null, mDeviceID);
    }

    protected void onPostExecute(final ServiceResult result) {
        Activity activity = mActivityReference.get();
        if (activity == null || activity.isFinishing()) return;
        switch (result.Code) {
            case 3:
                Toast.makeText(activity, "Rejestracja powiodła się.", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(activity, "Rejestracja powiodła się. Aby odblokować wszystkie pytania aktywuj dostęp.", Toast.LENGTH_LONG).show();
                break;
            case 0:
                Toast.makeText(activity, "Niepoprawny login lub hasło", Toast.LENGTH_LONG).show();
                // Code 0 additionally calls logOut on the LoginManager singleton, so a rejected
                // login does not leave a session open there.
                LoginManager mSession = LoginManager.getInstance();
                mSession.logOut();
                break;
            case -1:
                Toast.makeText(activity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Util.showAlert("Błąd logowania", "Wykryto aktywne zalogowanie na innym urządzeniu. Należy wylogować się z poprzedniego urządzenia. W przypadku problemów prosimy o kontakt na kontakt@support.example", activity, android.R.drawable.ic_dialog_alert);
                break;
            case 1:
                Toast.makeText(activity, "Rejestracja powiodła się. Aby mieć dostęp do wszystkich pytań wykup pakiet.", Toast.LENGTH_LONG).show();
                break;
        }

        // Runs after the switch, so the message is shown first. Codes 1, 2 and 3 pass this check,
        // while 0, -1, 4 and any unlisted code leave the local database and the callback
        // untouched. The login is stored with the server's user ID and access token before
        // onFinish receives the same code.
        if (result.Code > 0 && result.Code <= 3) {
            DatabaseHelper.getUserLogic(activity).login(result.Code, mLogin, null, null, "B", null, result.UserId, result.AccessToken);
            mServiceCallback.onFinish(result.Code);
        }
    }
}
