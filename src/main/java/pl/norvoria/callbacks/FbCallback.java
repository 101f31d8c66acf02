/*
 * Handles the result of a Facebook login. On success it asynchronously requests the user's id,
 * name and email from the Graph API. When that returns, an error shows a toast, and otherwise the
 * user JSON and token go to onGraphResponse, which does nothing here and can be overridden.
 * Cancelling does nothing, and a login error shows an alert.
 */
package pl.norvoria.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import pl.norvoria.utils.Util;

public class FbCallback implements FacebookCallback<LoginResult> {

    /**
     * Held weakly so a pending request does not keep the activity alive; every callback skips UI
     * work once the activity is collected or finishing.
     */
    private WeakReference<Activity> mActivityReference;
    public FbCallback(Activity activity) {
        mActivityReference= new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        // The token is captured for the response lambda, which runs later, after onSuccess has
        // returned.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            Activity activity = mActivityReference.get();
            if (activity != null && !activity.isFinishing()) {
                if (response.getError() != null) {
                    Toast.makeText(activity.getApplicationContext(), "Wystąpił błąd podczas logowania. Spróbuj ponownie", Toast.LENGTH_LONG).show();
                } else {
                    onGraphResponse(object, accessToken);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException exception) {
        Activity activity = mActivityReference.get();
        if (activity != null && !activity.isFinishing()) {
            Util.showAlert("Błąd logowania", "Nie udało się zalogować. Spróbuj ponownie.", activity, android.R.drawable.ic_dialog_alert);
        }
    }

    public void onGraphResponse(JSONObject user, AccessToken accessToken) {

    }
}
