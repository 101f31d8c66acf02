/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** Signs in the device's stand-in account and reports it to the last registered callback. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences preferences = activity.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            preferences.edit().putString("id", id).apply();
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
        FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new LoginResult(token)));
    }

    public void logOut() {
    }
}
