/*
 * Sends a logout for the given device id on a background thread and passes the integer result to a
 * weakly held listener on the main thread. A collected context returns -1 without any request, and
 * a collected listener drops the result.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.interfaces.OnLogoutTaskCompleted;
import pl.norvoria.utils.Http;

public class LogoutTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<OnLogoutTaskCompleted> mCallbackReference;
    private final String mDeviceID;

    public LogoutTask(Context context, OnLogoutTaskCompleted logoutTaskCompletedCallback, String deviceID) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(logoutTaskCompletedCallback);
        mDeviceID = deviceID;
    }

    @Override
    protected void onPostExecute(Integer result) {
        OnLogoutTaskCompleted callback = mCallbackReference.get();
        if (callback == null)
            return;

        callback.onLogoutCompleted(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Context context = mContextReference.get();
        if (context == null)
            return -1;

        // The device id tells the server which device's session to end.
        return Http.logout(context, mDeviceID);
    }
}
