package pl.norvoria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.norvoria.activities.ExplanationActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.models.Question;

/**
 * Static helpers for resources, dialogs and question media. The media source depends on the user's
 * access status.
 */
public class Util {

    /**
     * Returns color stored in resources
     *
     * @param context Application context
     * @param id      Color resource id
     * @return Color
     */
    public static int getColor(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            return ContextCompat.getColor(context, id);
        else

            return context.getResources().getColor(id);
    }

    /**
     * Returns size of pixels
     *
     * @param context Application context
     * @param size    Size of dp
     * @return Size in pixels
     */
    public static int getPx(Context context, int size) {
        // Converts dp to px against the 160 dpi baseline, truncating the result. For example, 16
        // dp at 480 dpi gives 16 * 3 = 48 px.
        return (int) (size * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Returns drawable stored in resources
     *
     * @param context Application context
     * @param id      Drawable resource id
     * @return Drawable
     */
    public static Drawable getDrawable(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return ContextCompat.getDrawable(context, id);
        else
            return context.getResources().getDrawable(id);
    }

    /**
     * Gets string stored in resources
     *
     * @param context Application context
     * @param id      String id stored in <string> tag in resources
     * @return String
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Returns text with every match of the searched pattern wrapped in
     * <span style='background-color:#ffff00'>marked_text</span>
     *
     * @param string   String where some word/sentence need to be marked
     * @param patterns Searched pattern
     * @return Text with every match marked by html
     */
    public static String getSearchColorHtml(String string, String patterns) {
        // A null pattern returns the text unchanged. The pattern is quoted, so it is found as typed.
        if (patterns == null)
            return string;
        // The (?i) prefix makes the search case-insensitive. For example, with pattern "znak", the
        // text "Znak STOP" becomes "<span ...>Znak</span> STOP". Each match is marked once, in one
        // pass.
        Pattern pattern = Pattern.compile("(?i)" + Pattern.quote(patterns));
        Matcher matcher = pattern.matcher(string);
        return matcher.replaceAll("<span style='background-color:#ffff00'>$0</span>");
    }

    /**
     * Gets Question`s image and puts it into the image view
     *
     * @param activity  Current activity
     * @param question  Question where image is contained
     * @param imageView Image placeholder
     */
    public static void getImage(Activity activity, Question question, ImageView imageView) {
        getImage(activity, question.mediaWithExtension(), imageView);
    }

    /**
     * Gets Question`s image and puts it into the image view
     *
     * @param activity  Current activity
     * @param media     Question`s media
     * @param imageView Image placeholder
     */
    public static void getImage(Activity activity, String media, ImageView imageView) {
        // Users who are not active get the images bundled under the "pytania/" assets folder.
        // Active users get files from app storage.
        if (DatabaseHelper.getUserLogic(activity.getApplicationContext()).status() != UserStatus.ACTIVE) {
            AssetManager assetManager = activity.getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open("pytania/" + media);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            imageView.setImageBitmap(bitmap);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SharedPreferences preferences = activity.getSharedPreferences(
                    Preferences.MEDIA,
                    Context.MODE_PRIVATE
            );
            // Local files are used only when downloaded and online mode is off. Otherwise the
            // image view keeps whatever it showed before.
            if (!preferences.getBoolean(Preferences.MEDIA_ONLINE, false) &&
                    preferences.getBoolean(Preferences.MEDIA_DOWNLOADED, false)) {
                Uri imagePath = Uri.parse(activity.getFilesDir().getAbsolutePath() + "/" + media);
                imageView.setImageURI(imagePath);
            }
        }
    }

    /**
     * Gets Question`s video and puts it into the video view
     *
     * @param activity  Current activity
     * @param question  Question where image is contained
     * @param videoView Video placeholder
     */
    public static void getVideo(Activity activity, Question question, VideoView videoView) {
        if (DatabaseHelper.getUserLogic(activity.getApplicationContext()).status() != UserStatus.ACTIVE) {
            // The raw resource name is "d" followed by the media value. For example, media "12"
            // resolves to raw/d12.
            int resource = activity.getResources().getIdentifier(
                    "d" + question.media,
                    "raw",
                    activity.getPackageName()
            );
            Uri video = Uri.parse(
                    "android.resource://" + activity.getPackageName() + "/raw/" + resource
            );
            videoView.setVideoURI(video);
        } else {
            SharedPreferences preferences = activity.getSharedPreferences(
                    Preferences.MEDIA,
                    Context.MODE_PRIVATE
            );
            // Online mode takes precedence over downloaded files. The remote name uses
            // mediaWithExtension, while the raw resource above uses the bare media value.
            if (preferences.getBoolean(Preferences.MEDIA_ONLINE, false)) {
                Uri videoPath = Uri.parse(
                        "https://static.app-service.example/video/mp4/" +
                                question.mediaWithExtension()
                );
                videoView.setVideoURI(videoPath);
            } else if (preferences.getBoolean(Preferences.MEDIA_DOWNLOADED, false)) {
                Uri videoPath = Uri.parse(
                        activity.getFilesDir().getAbsolutePath() +
                                "/" +
                                question.mediaWithExtension()
                );
                videoView.setVideoURI(videoPath);
            }
        }
    }

    /**
     * Shows alert with specific title, message and custom icon
     *
     * @param title   Alert title
     * @param message Alert message
     * @param context Current activity
     * @param icon    Icon`s id
     */
    public static void showAlert(String title, String message, Context context, int icon) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        (dialogInterface, x) -> dialogInterface.cancel());
        alertDialog.setIcon(icon);
        // A null title is skipped, so the alert shows only the message. The OK button just cancels
        // the dialog.
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.show();
    }

    /**
     * Shows alert with specific title and html formatted message and custom icon
     *
     * @param title   Alert title
     * @param message Html formatted Alert message
     * @param context Current activity
     * @param icon    Icon`s id
     */
    public static void showAlertHtml(String title, String message, Context context, int icon) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok,
                        (dialogInterface, x) -> dialogInterface.cancel())
                .setIcon(icon);
        alertDialog.show();
    }

    /**
     * Shows explanation dialog of this question
     *
     * @param activity   Current activity
     * @param questionId Question`s id
     */
    public static void showExplanation(Activity activity, int questionId) {
        Intent intent = new Intent(activity, ExplanationActivity.class);
        // ExplanationActivity must read this exact key string, including its leading space.
        intent.putExtra(" pl.norvoria.extras.QUESTION_ID", questionId);
        activity.startActivity(intent);
    }
}
