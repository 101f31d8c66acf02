/*
 * Counts, for each requested category, how many of its media files already exist in app-private
 * storage, working on a background thread. Each category gets a Summary of downloaded and total
 * counts, in input order, and the list goes to the listener on the main thread. Context and
 * listener are held weakly: a collected context makes the result null, and a listener collected
 * during the run stops the loop.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.interfaces.OnCategoryTaskCompleted;

public class CategoryTask extends AsyncTask<Void, Void, List<CategoryTask.Summary>> {

    private final WeakReference<Context> mContextReference;
    private final WeakReference<OnCategoryTaskCompleted> mCallbackReference;
    private final List<String> mCategories;

    /**
     * A non-static inner class, so each instance holds a reference to the task that created it.
     */
    public class Summary {
        public int downloaded;
        public int total;
        public String category;

        public Summary(int downloaded, int total, String category)
        {
            this.downloaded = downloaded;
            this.total = total;
            this.category = category;
        }
    }

    public CategoryTask(Context context, OnCategoryTaskCompleted categoryTaskCompletedCallback, List<String> categories) {
        mContextReference = new WeakReference<>(context);
        mCallbackReference = new WeakReference<>(categoryTaskCompletedCallback);
        mCategories = categories;
    }

    @Override
    protected void onPostExecute(List<Summary> result) {
        OnCategoryTaskCompleted callback = mCallbackReference.get();
        if (callback == null)
            return;

        callback.onCategoryCompleted(result);
    }

    @Override
    protected List<Summary> doInBackground(Void... params) {
        Context context = mContextReference.get();
        if (context == null)
            return null;

        List<Summary> summary = new ArrayList<>();
        for (String category : mCategories) {
            // Each entry's first element is the file path relative to the app files directory.
            List<String[]> allMedia = DatabaseHelper.getQuestionLogic(context).listMedia(category);
            Integer total = allMedia.size();
            Integer complete = 0;

            for (String[] media : allMedia) {
                String path = context.getFilesDir().getAbsolutePath() + "/" + media[0];
                File local = new File(path);
                // A file counts as downloaded if it merely exists; its size and content are not
                // checked.
                if (local.exists()) {
                    complete += 1;
                }
            }

            // Rechecked for every category, so work stops once the listener is gone and the
            // partial list is discarded.
            OnCategoryTaskCompleted callback = mCallbackReference.get();
            if (callback == null)
                return null;

            // Example: a category with 5 media entries, 3 of them present on disk, gives
            // Summary(3, 5, category).
            summary.add(new Summary(complete, total, category));
        }

        return summary;
    }
}
