/*
 * Decides at app start whether to show a rate-the-app dialog, keeping its state in the private
 * "apprater" preferences. The first prompt needs an active user whose earliest stats date is over
 * three days old. Later prompts need more than a day since the last one. showRateDialog records
 * each showing before the dialog appears. After the third showing, or a tap on the positive
 * button, the dontshowagain flag stops all further checks.
 */
package pl.norvoria.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Calendar;
import java.util.Date;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;

public class AppRater {
    private final static String APP_PNAME = "pl.norvoria";

    /**
     * Any exception from the preferences, the database or the dialog is printed and swallowed, so
     * a failure here never interrupts the launch that called it.
     */
    public static void app_launched(final Context mContext) {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            if (prefs.getBoolean("dontshowagain", false)) { return ; }

            final SharedPreferences.Editor editor = prefs.edit();

            // Number of times the rating dialog was shown
            long launch_count = prefs.getLong("launch_count", 0);

            // Time the rating dialog was last shown
            long lastLaunch = prefs.getLong("date_lastlaunch", 0);

            if (launch_count > 0)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DATE, -1);
                Date dateLast = new Date(lastLaunch);

                // The cutoff is now minus one day, so a prompt shown Monday at 10:00 is repeated
                // only after Tuesday at 10:00.
                if (dateLast.before(cal.getTime()))
                {
                    showRateDialog(mContext, editor, launch_count);
                }
            }
            else
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DATE, -3);

                Date minDate = DatabaseHelper.getStatsLogic(mContext.getApplicationContext()).getMinDateStats();

                // A null minDate blocks the first prompt, as does any user status other than
                // ACTIVE.
                if (DatabaseHelper.getUserLogic(mContext.getApplicationContext()).status() == UserStatus.ACTIVE
                        && minDate != null && minDate.before(cal.getTime())) {
                    showRateDialog(mContext, editor, launch_count);
                }
            }

            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, long launch_count) {
        // The count is raised before the check, so 0 becomes 1 on the first showing and 2 becomes
        // 3 on the third, which sets dontshowagain; at most three prompts appear.
        launch_count += 1;
        editor.putLong("date_lastlaunch", System.currentTimeMillis());
        editor.putLong("launch_count", launch_count);

        if (launch_count >= 3) {
            editor.putBoolean("dontshowagain", true);
        }

        // commit writes synchronously, so the new count and time are stored before the dialog
        // appears, even if it is never answered.
        editor.commit();

        new AlertDialog.Builder(mContext).setTitle("Oceń Prawo Jazdy 360").setMessage("Podoba Ci się nasza aplikacja i chciałabyś/chciałbyś docenić nasz wysiłek? Zachęcamy do wystawiania opinii.").setPositiveButton("Oceń na 5", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                // A device without an app store has nothing to open the link.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException ignored) {
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Nie, dziękuję", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.star_big_off).show();
    }
}
