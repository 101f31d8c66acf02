/*
 * Updates the stored questions on a worker thread through Update.updateQuestions, which receives
 * this service as its OnInsertFromFile callback. Progress and completion go out as
 * ACTION_INIT_RESP broadcasts under the same extra keys that InitService uses.
 */
package pl.norvoria.services;

import android.app.IntentService;
import android.content.Intent;

import pl.norvoria.interfaces.OnInsertFromFile;
import pl.norvoria.utils.Update;

public class UpdateService extends IntentService implements OnInsertFromFile {
    public static final String INIT_FINISHED = "pl.norvoria.extras.INIT_FINISHED";
    public static final String INIT_PROGRESS = "pl.norvoria.extras.INIT_PROGRESS";

    private int mProgress = 0;

    public UpdateService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Update.updateQuestions(this, getApplicationContext());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("pl.norvoria.action.ACTION_INIT_RESP");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(INIT_FINISHED, true);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void push(float line, float total, float overallProgress, float fileProgress) {
        // The int cast truncates the value, so 45.9 is sent as 45. Lines that do not change the
        // whole percent send no broadcast.
        int progress = (int) (overallProgress + line / total * fileProgress);

        if (progress != mProgress) {
            mProgress = progress;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("pl.norvoria.action.ACTION_INIT_RESP");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(INIT_PROGRESS, mProgress);
            sendBroadcast(broadcastIntent);
        }
    }
}
