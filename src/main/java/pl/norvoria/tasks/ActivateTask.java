/*
 * Runs the activation request off the main thread and hands its integer result back on the main
 * thread. Context and listener are held weakly, so a closed screen is not kept alive. If the
 * context is gone, the request is skipped and -1 is returned; if the listener is gone, the result
 * is dropped. The constructor used sets mIsDotpay, which picks the listener method that receives
 * the result.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.interfaces.OnActivateTaskCompleted;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.UserManager;

public class ActivateTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<OnActivateTaskCompleted> mCallbackReference;
    private final boolean mIsDotpay;

    /**
     * Stays null with the two-argument constructor, and is only passed on when mIsDotpay is false.
     */
    private UserManager.ServiceCallback mServiceCallback;

    public ActivateTask(Context context, OnActivateTaskCompleted activateTaskCompletedCallback, UserManager.ServiceCallback serviceCallback) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(activateTaskCompletedCallback);
        mServiceCallback = serviceCallback;
        mIsDotpay = false;
    }

    public ActivateTask(Context context, OnActivateTaskCompleted activateTaskCompletedCallback) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(activateTaskCompletedCallback);
        mIsDotpay = true;
    }

    @Override
    protected void onPostExecute(Integer result) {
        OnActivateTaskCompleted callback = mCallbackReference.get();
        if (callback == null)
            return;

        if (mIsDotpay) {
            callback.onActivateDotpayCompleted(result);
        } else {
            callback.onActivateCompleted(result, mServiceCallback);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Context context = mContextReference.get();
        // -1 stands for "no request made", so the listener still receives a result.
        if (context == null)
            return -1;

        return Http.activate(context);
    }
}
