/*
 * Fetches the payment end date for the locally stored user in the background and writes it into
 * that user's record. The user's access token and guid are posted to the payment-end endpoint, and
 * only a response code of 3 leads to an update. Nothing is reported back to the caller, and
 * without a stored user no request is made.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.models.User;
import pl.norvoria.utils.Http;

public class PaymentDateTask extends AsyncTask<Void,Void,Void> {
    private final WeakReference<Context> mContextReference;
    public PaymentDateTask(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = mContextReference.get();
        if(context == null) return null;
        User user = DatabaseHelper.getUserLogic(context).get();
        if(user != null) {
            Map<String,String> values = new HashMap<>();
            values.put("accessToken",user.accessToken);
            values.put("guid",user.guid);
            ServiceResult data = Http.getPost(Http.Url.PAYMENT_END,values,ServiceResult.class);
            if(data.Code == 3) {
                try {

                    DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    // The parse runs before either update, so a Data string that does not match
                    // the day-month-year hour:minute pattern throws into the catch and leaves both
                    // EndDate and Status unchanged.
                    DatabaseHelper.getUserLogic(context).update("EndDate",format.parse(data.Data));
                    DatabaseHelper.getUserLogic(context).update("Status",data.Code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
