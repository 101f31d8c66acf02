/*
 * Runs Http.validate for a given value in the background and hands the result to a listener,
 * together with a service callback that is passed through unchanged. The context and the listener
 * are held weakly, while the service callback is held strongly.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.interfaces.OnActivateTaskCompleted;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.UserManager;

public class RevalidateTask extends AsyncTask<Void, Void, ServiceResult> {
    private final WeakReference<OnActivateTaskCompleted> mCallbackReference;
    private final WeakReference<Context> mContextReference;
    private final String mValue;
    private final UserManager.ServiceCallback mServiceCallback;

    public RevalidateTask(Context context, String value, OnActivateTaskCompleted callback, UserManager.ServiceCallback serviceCallback) {
        this.mContextReference = new WeakReference<>(context);
        this.mCallbackReference = new WeakReference<>(callback);
        this.mServiceCallback = serviceCallback;
        this.mValue = value;
    }

    @Override
    protected ServiceResult doInBackground(Void... params) {
        Context context = mContextReference.get();
        // Returns an empty ServiceResult when the context has been collected, so onPostExecute
        // still receives a non-null result.
        if (context == null) return new ServiceResult();
        return Http.validate(context, mValue);
    }

    @Override
    protected void onPostExecute(final ServiceResult result) {
        final OnActivateTaskCompleted listener = mCallbackReference.get();
        // If the listener has been collected the result is dropped and the service callback is
        // never invoked.
        if (listener == null) return;
        listener.onRevalidateCompleted(result, mServiceCallback);
    }
}
