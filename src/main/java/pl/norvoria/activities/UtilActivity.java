/*
 * Base activity that owns a Loader and, while resumed with a logged-in user, polls a
 * shared-preferences flag to end an invalidated session. onResume starts the poll and onPause
 * stops it, so only the foreground activity checks. It also derives the user's access state from
 * the user status, the media-downloaded flag and the category.
 */
package pl.norvoria.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserInfo;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.Loader;
import pl.norvoria.utils.Preferences;

public class UtilActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable runnable;

    public Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is created here and hidden in onDestroy, where exceptions from hiding it are
        // ignored so they cannot break teardown.
        loader = new Loader(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (loader != null) {
                loader.hide();
            }
        }
        catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Polling starts only when a user record exists; with no user there is nothing to log out.
        if (DatabaseHelper.getUserLogic(getApplicationContext()).get() != null) {
            validateSession();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopValidateSession();
    }

    private void stopValidateSession() {
        // Clearing both fields lets a later onResume start a fresh handler and runnable.
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;

            Log.v("Session", "Stopped");
        }
    }

    // Checks every 30 seconds whether the session was invalidated and logs the user out if so
    private void validateSession() {
        Log.v("Session", "Started");
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences(Constant.USER_PREFERENCES, MODE_PRIVATE);

                boolean inValidSession = preferences.getBoolean("invalid_session", false);
                // The flag is removed first so later checks do not fire again. The user is then
                // logged out and MainActivity starts in a cleared task with an "invalid_session"
                // extra, and the runnable does not repost, so polling ends.
                if (inValidSession) {
                    Log.v("Session", "Logout");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("invalid_session");
                    editor.apply();

                    DatabaseHelper.getUserLogic(getApplicationContext()).logout();

                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainActivity.putExtra("invalid_session", true);
                    startActivity(mainActivity);
                } else {
                    // Reposting itself keeps the check repeating until the flag is seen or onPause
                    // removes the callback.
                    handler.postDelayed(this, 30000);
                }
            }
        };
        handler.postDelayed(runnable, 30000);
    }

    public Boolean isMediaDownloaded() {
        // Returns false when the flag was never written.
        return getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE)
                .getBoolean(Preferences.MEDIA_DOWNLOADED, false);
    }

    public UserInfo getUserInfo() {
        // Order matters: a non-active user is DEMO whatever else holds, and an active user without
        // media is LOGGED_MISSING_MEDIA even if the category is also missing. Only after both
        // checks does a null, empty or "P" category give LOGGED_MISSING_CATEGORY.
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() == UserStatus.ACTIVE) {
            String category = DatabaseHelper.getUserLogic(getApplicationContext()).getCategory();
            if (!isMediaDownloaded())
                return UserInfo.LOGGED_MISSING_MEDIA;
            else if (category == null || category.isEmpty() || category.equals("P"))
                return UserInfo.LOGGED_MISSING_CATEGORY;
            else
                return UserInfo.LOGGED_FULL;
        }
        else
            return UserInfo.DEMO;
    }
}
