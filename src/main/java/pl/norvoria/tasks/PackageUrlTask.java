/*
 * Fetches a package URL result from the server on a background thread and hands it, together with
 * the category given at construction, to a listener on the main thread. It keeps separate weak
 * references: a context for the request and an activity for delivery. Delivery is skipped if the
 * listener or the activity is gone, or the activity is finishing. A collected context gives the
 * listener a null result.
 */
package pl.norvoria.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.interfaces.OnPackageTaskCompleted;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.utils.Http;

public class PackageUrlTask extends AsyncTask<Void, Void, ServiceResult> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<OnPackageTaskCompleted> mCallbackReference;
    /**
     * Not sent with the request; it is only passed back to the listener so the result can be
     * matched to its category.
     */
    private final String mCategory;

    public PackageUrlTask(Context context, Activity activity, String category, OnPackageTaskCompleted checkoutTaskCompletedCallback) {
        mContextReference = new WeakReference<>(context);
        mCategory = category;
        mActivityReference = new WeakReference<>(activity);
        mCallbackReference = new WeakReference<>(checkoutTaskCompletedCallback);
    }

    @Override
    protected void onPostExecute(ServiceResult packageUrlResult) {
        OnPackageTaskCompleted callback = mCallbackReference.get();
        Activity activity = mActivityReference.get();
        if (callback == null || activity == null || activity.isFinishing())
            return;

        callback.onTaskCompleted(packageUrlResult, mCategory);
    }

    @Override
    protected ServiceResult doInBackground(Void... params) {
        Context context = mContextReference.get();
        if (context == null)
            return null;

        return Http.getPackageUrl(context);
    }
}
