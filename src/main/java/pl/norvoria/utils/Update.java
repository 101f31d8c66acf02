/*
 * Runs the question database update, then checks downloaded media against the files on disk, and
 * finally clears the pending SQL update flags.
 */
package pl.norvoria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.interfaces.OnInsertFromFile;
import pl.norvoria.models.Question;

public class Update
{
    public static void updateQuestions(OnInsertFromFile onInsertFromFile, Context context) {
        DatabaseHelper.getUpdateLogic(context).update(onInsertFromFile);

        // media
        SharedPreferences mediaPref = context.getSharedPreferences(Preferences.MEDIA, Context.MODE_PRIVATE);

        if (mediaPref.getBoolean(Preferences.MEDIA_DOWNLOADED, false)) {
            // With no stored user, the downloaded flag is simply dropped and no files are checked.
            if (DatabaseHelper.getUserLogic(context).get() == null) {
                mediaPref.edit().remove(Preferences.MEDIA_DOWNLOADED).apply();
            } else {
                boolean update = false;
                for (Question question : DatabaseHelper.getQuestionLogic(context).listQuestionsWithMedia()) {
                    // A question whose media file is missing from the app's files directory is
                    // disabled and saved, and one such miss is enough to flag a media update.
                    if (!(new File(context.getFilesDir().getAbsolutePath() + "/" + question.mediaWithExtension())).exists()) {
                        question.isDisabled = 1;
                        DatabaseHelper.getQuestionLogic(context).update(question);
                        update = true;
                    }
                }

                if (update) {
                    mediaPref.edit().putBoolean(Preferences.MEDIA_UPDATE, true).apply();
                    if (context.getSharedPreferences(Preferences.SQL, Context.MODE_PRIVATE).getBoolean(Preferences.SQL_UPDATE_FORCE, false)) {
                        mediaPref.edit().putBoolean(Preferences.MEDIA_UPDATE_FORCE, true).apply();
                    }
                }
            }
        }

        // The SQL flags are cleared last because SQL_UPDATE_FORCE is read above to decide the
        // forced media update.
        context.getSharedPreferences(Preferences.SQL, Context.MODE_PRIVATE).edit().remove(Preferences.SQL_UPDATE).remove(Preferences.SQL_UPDATE_FORCE).apply();
    }
}
