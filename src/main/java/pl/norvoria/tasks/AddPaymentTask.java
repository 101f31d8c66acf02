/*
 * Sends an add-payment request for the given amount on a background thread and reports the integer
 * result to a weakly held listener on the main thread. A collected context gives -1 without any
 * request, and a collected listener drops the result.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.interfaces.OnAddPaymentTaskCompleted;
import pl.norvoria.utils.Http;

public class AddPaymentTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<OnAddPaymentTaskCompleted> mCallbackReference;
    /**
     * Fixed at construction, so each task instance sends exactly one amount.
     */
    private final double mAmount;

    public AddPaymentTask(Context context, OnAddPaymentTaskCompleted addPaymentTaskCompletedCallback, double amount) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(addPaymentTaskCompletedCallback);
        mAmount = amount;
    }

    @Override
    protected void onPostExecute(Integer result) {
        OnAddPaymentTaskCompleted callback = mCallbackReference.get();
        if (callback == null)
            return;

        callback.onTaskCompleted(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Context context = mContextReference.get();
        if (context == null)
            return -1;

        return Http.addPayment(context, mAmount);
    }
}
