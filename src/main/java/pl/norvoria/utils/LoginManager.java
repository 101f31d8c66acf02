/*
 * Shows a login dialog and turns each sign-in choice into a LoginTask. The choices are a typed
 * email and password, a Facebook login or Apple sign-in, and a button opens registration for a
 * result with the given request code. Each path shows the shared Loader, then checkLogin starts
 * the task with that path's credentials and the device id from UserManager. The task reports back
 * through onLoginCompleted, which hides the Loader, and the ServiceCallback passed to show travels
 * with it. show must run before hide, because show creates the dialog.
 */
package pl.norvoria.utils;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import java.util.Collections;

import org.json.JSONObject;

import pl.norvoria.R;
import pl.norvoria.activities.RegisterActivity;
import pl.norvoria.callbacks.FbCallback;
import pl.norvoria.interfaces.OnLoginTaskCompleted;
import pl.norvoria.signinwithapple.SignInWithAppleConfiguration;
import pl.norvoria.signinwithapple.SignInWithAppleResult;
import pl.norvoria.signinwithapple.SignInWithAppleService;
import pl.norvoria.tasks.LoginTask;

public class LoginManager implements OnLoginTaskCompleted {
    private final Loader mLoader;
    private final AppCompatActivity mActivity;
    private final UserManager mUserManager;
    private final int mRequestCode;
    private Dialog mLoginDialog;

    /**
     * These are the request codes passed to the constructor; the registration screen is started
     * with the chosen one so its result can be told apart.
     */
    public class LoginRequestCode {
        public static final int
                MAIN = 0,
                PRICING = 1;
    }

    public LoginManager(AppCompatActivity activity, UserManager userManager, int requestCode, Loader loader) {
        mActivity = activity;
        mUserManager = userManager;
        mRequestCode = requestCode;
        mLoader = loader;
    }

    public void show(final UserManager.ServiceCallback callback, CallbackManager callbackManager) {
        mLoginDialog = new Dialog(mActivity);
        mLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoginDialog.setContentView(R.layout.dialog_login);
        mLoginDialog.setCancelable(true);

        // The params are copied from the dialog's window and widened to the full screen width,
        // then applied after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mLoginDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        final EditText loginTextBox = mLoginDialog.findViewById(R.id.txtUsername);
        final EditText passwordTextBox = mLoginDialog.findViewById(R.id.txtPassword);

        mLoginDialog.show();
        mLoginDialog.getWindow().setAttributes(layoutParams);
        // Facebook results reach this callback through the given CallbackManager, so the hosting
        // activity must forward its activity results to it for the login to finish.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FbCallback(mActivity){

            @Override
            public void onGraphResponse(JSONObject object, AccessToken token) {
                LoginManager.this.mLoader.show();
                // optString returns an empty string for a missing key, so a Graph reply without an
                // email still starts a login; the password is empty and the Apple fields are null.
                LoginManager.this.checkLogin(object.optString("email"), "", object.optString("id"), token.getToken(), null, null,
                        callback);
            }
        });

        mLoginDialog.findViewById(R.id.btnLogin).setOnClickListener(view ->
        {
            mLoader.show();
            checkLogin(loginTextBox.getText().toString(),
                    passwordTextBox.getText().toString(),
                    null, null, null, null, callback);
        });

        mLoginDialog.findViewById(R.id.btnRegister).setOnClickListener(view -> mActivity.startActivityForResult(new Intent(mActivity, RegisterActivity.class), mRequestCode));

        mLoginDialog.findViewById(R.id.apple_login).setOnClickListener(view -> {
            new SignInWithAppleService(mActivity.getSupportFragmentManager(),
                    new SignInWithAppleConfiguration.Builder()
                            .clientId("YOUR_APPLE_CLIENT_ID")
                            .redirectUri("https://www.quiz-app.example/api/appleResponse")
                            .scope("email")
                            .build()
                    , new SignInWithAppleResult() {
                @Override
                public void Success(String appleId, String appleCode) {
                    // Only the Loader is posted to the UI thread, as dialogs must be shown there;
                    // the login task is started from the callback's own thread.
                    mActivity.runOnUiThread(() -> mLoader.show());
                    checkLogin(null, null, null, null, appleId, appleCode, callback);
                }

                @Override
                public void Failure() {
                    Log.v("Apple", "Failure");
                }

                @Override
                public void Cancel() {
                    Log.v("Apple", "Cancel");
                }
            }).show();
        });
        // This only starts the Facebook login; its outcome arrives in the callback registered
        // above.
        mLoginDialog.findViewById(R.id.facebook_login).setOnClickListener(view -> com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(mActivity, Collections.singletonList("email")));
    }

    public void hide() {
        // The null check lets hide be called before show, or twice, without error.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.hide();
            mLoginDialog.dismiss();
        }
    }

    private void checkLogin(String login, String password, String facebook, String facebookAccessToken, String appleId, String appleCode, final UserManager.ServiceCallback callback) {
        new LoginTask(mActivity, mLoginDialog, login, password, facebook, facebookAccessToken, appleId, appleCode, mUserManager.getDeviceID(), this, callback).execute();
    }

    @Override
    public void onLoginCompleted() {
        mLoader.hide();
    }
}
