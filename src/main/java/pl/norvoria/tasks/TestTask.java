/*
 * Assembles a test in the background from up to 20 questions of group 1 and up to 12 of group 2,
 * each with its answer items loaded. With mTestDone of -1 the questions are random and are topped
 * up when too few come back. Otherwise they are queried by category and by a type derived from
 * mTestDone. The list reaches the listener only while both the listener and the activity are still
 * alive.
 */
package pl.norvoria.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.interfaces.OnTestTaskCompleted;
import pl.norvoria.models.Question;

public class TestTask extends AsyncTask<Void, Void, List<Question>> {
    private final int mTestDone;
    private final String mTestCategory;
    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<OnTestTaskCompleted> mCallbackReference;

    public TestTask(Activity activity, int testDone, String testCategory, OnTestTaskCompleted callback) {
        this.mActivityReference = new WeakReference<>(activity);
        this.mCallbackReference = new WeakReference<>(callback);
        this.mTestDone = testDone;
        this.mTestCategory = testCategory;
    }

    @Override
    protected List<Question> doInBackground(Void... params) {
        List<Question> result = new ArrayList<>();
        Activity activity = mActivityReference.get();
        // A null result here is filtered out later, because onPostExecute repeats the activity
        // check before it calls the listener.
        if (activity == null || activity.isFinishing()) return null;
        Context context = activity.getApplicationContext();

        List<Question> from1 = null;
        List<Question> from2 = null;
        // mTestDone of 1 selects type 11, and any other value except -1 selects type 1.
        if (mTestDone != -1) {
            int typeTest;
            if (mTestDone == 1) typeTest = 11;
            else typeTest = 1;
            from1 = DatabaseHelper.getQuestionLogic(context).getQuestions(1, 20, typeTest, mTestCategory);
            from2 = DatabaseHelper.getQuestionLogic(context).getQuestions(2, 12, typeTest, mTestCategory);
        } else {
            from1 = DatabaseHelper.getQuestionLogic(context).getRandomQuestions(1, 20);
            from2 = DatabaseHelper.getQuestionLogic(context).getRandomQuestions(2, 12);
            // If not reach limit than get again
            if (from1.size() != 20) {
                // Example: if the random query returns 17 group-1 questions, their 17 IDs are
                // excluded and 3 more are requested, so no question repeats.
                List<Integer> except = new ArrayList<>();
                for (Question q : from1) {
                    except.add(q.id);
                }
                from1.addAll(DatabaseHelper.getQuestionLogic(context).getRandomQuestionsExcept(1, 20 - from1.size(), except));
            }
            if (from2.size() != 12) {
                List<Integer> except = new ArrayList<>();
                for (Question q : from2) {
                    except.add(q.id);
                }
                from2.addAll(DatabaseHelper.getQuestionLogic(context).getRandomQuestionsExcept(2, 12 - from2.size(), except));
            }
        }

        // Group-1 questions come first in the result, followed by group 2, and each question needs
        // one extra getItems query.
        for (Question question : from1) {
            question.items = DatabaseHelper.getQuestionLogic(context).getItems(question.id);
            result.add(question);
        }
        for (Question question : from2) {
            question.items = DatabaseHelper.getQuestionLogic(context).getItems(question.id);
            result.add(question);
        }
        return result;
    }

    @Override
    protected void onPostExecute(final List<Question> result) {
        OnTestTaskCompleted listener = mCallbackReference.get();
        Activity activity = mActivityReference.get();
        if (listener != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            listener.onInitCompleted(result);
        }
    }
}
