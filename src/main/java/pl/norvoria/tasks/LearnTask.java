/*
 * Picks a random question that matches a CourseFilter from the local database on a background
 * thread and delivers it to a weakly held listener on the main thread. Only the first execute()
 * argument is read. A collected context yields a null question.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.interfaces.OnLearnTaskCompleted;
import pl.norvoria.models.CourseFilter;
import pl.norvoria.models.Question;

public class LearnTask extends AsyncTask<CourseFilter, Void, Question> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<OnLearnTaskCompleted> mCallbackReference;

    public LearnTask(Context context, OnLearnTaskCompleted learnTaskCompletedCallback) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(learnTaskCompletedCallback);
    }

    @Override
    protected Question doInBackground(CourseFilter... params) {
        Context context = mContextReference.get();
        if (context == null)
            return null;

        // Calling execute() with no filter would throw here, because params would be empty.
        CourseFilter filter = params[0];
        return DatabaseHelper.getQuestionLogic(context).getRandomQuestion(filter);
    }

    @Override
    protected void onPostExecute(Question result) {
        OnLearnTaskCompleted callback = mCallbackReference.get();
        if (callback == null)
            return;

        callback.onTaskCompleted(result);
    }
}
