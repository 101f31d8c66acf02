/*
 * Checks the server session on a background HandlerThread: first after one second, then repeatedly
 * at an interval the server supplies. When the server answers with a logout code, it records an
 * invalid session in preferences. onStartCommand starts the loop only once, guarded by a static
 * flag, and onDestroy quits the thread and clears the flag so a later start can begin again.
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package pl.norvoria.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.models.User;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.Http;

public class ValidService extends Service {
    /**
     * Static, so it holds across service instances in the same process and stops a second loop
     * from starting.
     */
    public static boolean isIntentServiceRunning = false;
    public HandlerThread handlerThread;

    /**
     * The default interval of 60 s is replaced by the value the server returns.
     */
    private long millis = 60 * 1000;

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            handlerThread.quit();
            isIntentServiceRunning = false;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isIntentServiceRunning) {
            isIntentServiceRunning = true;
            execute();
        }

        return START_STICKY;
    }

    private void execute() {
        handlerThread = new HandlerThread("background-thread");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("Session", "Validating");

                Context context = getApplicationContext();

                try {
                    User user = DatabaseHelper.getUserLogic(context).get();
                    SharedPreferences preferences = context.getSharedPreferences(Constant.USER_PREFERENCES, Context.MODE_PRIVATE);
                    String deviceId = preferences.getString("device_id", "");

                    // The request is sent only when a user with a non-empty guid and a stored
                    // device id both exist. Otherwise the check is just scheduled again.
                    if (user != null && user.guid != null && !user.guid.isEmpty() && !deviceId.isEmpty()) {
                        Map<String, String> values = new HashMap<>();
                        values.put("guid", user.guid);
                        values.put("device", deviceId);
                        ServiceResult result = Http.getPost(Http.Url.PULL, values, ServiceResult.class);

                        // A negative code keeps the current interval. Data is read as milliseconds
                        // for postDelayed, so "30000" means the next check runs in 30 s.
                        if (result.Code >= 0) {
                            millis = Long.parseLong(result.Data);

                            // Code 1 stores invalid_session = true for code that reads that
                            // preference.
                            if (result.Code == 1) {
                                Log.v("Session", "Logout");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("invalid_session", true);
                                editor.apply();
                            }
                        }
                    }
                } catch (Exception ignore) {
                } finally {
                    // Reposts this same Runnable, using the latest interval.
                    handler.postDelayed(this, millis);
                }
            }
        }, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
