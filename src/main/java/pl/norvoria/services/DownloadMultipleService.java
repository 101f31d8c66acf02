/*
 * Downloads each media file listed for a category, one after another, into the app's private files
 * directory. It reports progress through a broadcast and a notification, and ends with a FINISHED,
 * CANCELED or ERROR broadcast. onHandleIntent stores the base URL, lists the media and calls
 * downloadFile for each file. That method retries a failed request with a two-second pause and
 * hands a successful body to the streaming overload. A stop request sets the volatile mIsCanceled
 * flag from onStartCommand, and both the streaming loop and the per-file loop check it. The speed
 * figures build up in fields shared by every file of one service instance.
 */
package pl.norvoria.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.enums.DownloadStatus;
import pl.norvoria.interfaces.FileDownloadService;
import pl.norvoria.models.User;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.DownloadParcelable;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.HttpError;
import pl.norvoria.utils.Preferences;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadMultipleService extends IntentService {
    /**
     * The "#.##" pattern drops trailing zeros, so 1.50 is shown as "1.5". The formatter is static,
     * so all instances share it.
     */
    private static DecimalFormat df2 = new DecimalFormat("#.##");

    private NotificationManager mNotification;
    private String mPackageUrl;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Gates every use of mNotification and mNotificationBuilder. Both are created only in
     * initNotification, and only while this is true.
     */
    private boolean mIsActiveNotification = true;
    /**
     * Reset to zero at the start of each file, so every file gets its own attempts.
     */
    private long retryCount = 0L;
    private OkHttpClient client;
    private String mSpeed;
    /**
     * onStartCommand writes this on the main thread while the worker thread reads it, so it must
     * be volatile to be seen.
     */
    private volatile boolean mIsCanceled;
    /**
     * mStartTime and mSize are set once per instance and are never reset between files. The speed
     * shown is therefore an average since the service was created, across all files.
     */
    private long mStartTime = System.currentTimeMillis();
    private double mSize = 0L;
    /**
     * Time of the last per-second progress report, used to send at most about one report per
     * second.
     */
    private double oneSecond = System.currentTimeMillis();

    public DownloadMultipleService() {
        super("Pobieranie plików downloads.example");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(Constant.DRIVE_SERVICE_URL);
        String category = intent.getStringExtra(Constant.DRIVE_SERVICE_CATEGORY);
        // IntentService handles intents one at a time, so a stop intent reaches this point only
        // after the running batch has ended. The immediate effect of a stop comes from
        // onStartCommand.
        boolean stopDownload = intent.getBooleanExtra("pl.norvoria.extras.EXTRA_STOP_DOWNLOAD", false);
        boolean isComplete = true;

        if (!stopDownload) {
            initNotification();
            DatabaseHelper.getConfigLogic(getApplicationContext()).create(ConfigEnum.PackageUrlTemp, url);
            mPackageUrl = url;
            // Only element 0 of each array is used, as the file name relative to the base URL.
            List<String[]> filesToDownload = DatabaseHelper.getQuestionLogic(getApplicationContext()).listMedia(category);
            int part = 1;

            for (String[] media : filesToDownload) {
                if (!mIsCanceled) {
                    // part is 1-based; for example, the third of ten files gives part 3 and count
                    // 10.
                    isComplete = downloadFile(media[0], part, filesToDownload.size());

                    // The first file that fails all attempts ends the batch. onDownloadComplete
                    // then reports ERROR, or CANCELED if the flag is set.
                    if (!isComplete) {
                        break;
                    }

                    // A report is sent after every file, so progress moves even for small or
                    // already valid files that never reach the per-second report inside the
                    // streaming loop.
                    DownloadParcelable download = new DownloadParcelable();
                    download.setSpeed(mSpeed);
                    download.setPart(part);
                    download.setCount(filesToDownload.size());
                    sendNotification(download);
                    part++;
                } else {
                    break;
                }
            }

            // With an empty list, isComplete stays true, so the category is reported FINISHED and
            // MEDIA_DOWNLOADED is set.
            onDownloadComplete(isComplete, category);
        } else {
            mIsCanceled = true;
        }
    }

    private void initNotification() {
        if (mIsActiveNotification) {
            mNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "P360_N";

            // Android 8.0 and later need a channel before a notification can be posted under
            // channelId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_name = "Pobieranie danych";
                NotificationChannel channel = new NotificationChannel(channelId, channel_name, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(channel_name);
                channel.enableLights(false);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0L});
                mNotification.createNotificationChannel(channel);
            }

            // The builder is kept in a field so that sendIntent can update its progress and text
            // on each report.
            mNotificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText("Pobieranie danych")
                    .setAutoCancel(true);
        }
    }

    private void stopNotification(String message) {
        if (mIsActiveNotification) {
            // Id 0 matches the id used by notify in sendIntent.
            mNotification.cancel(0);
        }
    }

    /**
     * Returns true when the file already exists and is valid, or when it was fetched. It allows up
     * to seven attempts, with retryCount from 0 to 6. After the seventh failure retryCount becomes
     * 7, the error is posted and false is returned.
     */
    private boolean downloadFile(String mediaName, int part, int count) {
        boolean isComplete = false;
        retryCount = 0L;

        while (!isComplete && retryCount <= 6) {
            try {
                String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + mediaName;
                File file = new File(filePath);

                if (file.exists()) {
                    // An existing file is kept only on the first attempt. On a retry, any leftover
                    // from a failed attempt is deleted and fetched again.
                    if (retryCount == 0 && isMediaValid(file)) {
                        return true;
                    } else {
                        file.delete();
                        Log.v("asd2", "Plik uszkodzony " + file);
                    }
                }

                // The client is created once and reused for every file. The streaming overload
                // also uses it to cancel calls in progress.
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }

                // Retrofit rejects a base URL that does not end in "/". That exception is caught
                // below and counts as a failed attempt.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(mPackageUrl)
                        .client(client)
                        .build();

                FileDownloadService service = retrofit.create(FileDownloadService.class);
                // A blocking call, which is acceptable here because onHandleIntent runs on the
                // IntentService worker thread.
                Response<ResponseBody> response = service.downloadFile(mediaName).execute();

                if (response.isSuccessful() && response.body() != null) {
                    // This is marked complete even if the stream stopped because of a cancel. The
                    // caller's check of mIsCanceled then ends the batch.
                    downloadFile(response.body(), file, part, count);
                    isComplete = true;
                } else {
                    retryCount++;

                    if (retryCount > 6) {
                        Gson gson = new Gson();
                        // Only after the last failed response is the error body read as JSON
                        // HttpError and its message posted to the log endpoint.
                        HttpError error = gson.fromJson(response.errorBody().charStream(), HttpError.class);
                        sendError(error.getMessage());
                    }
                }
            } catch (Exception e) {
                retryCount++;

                if (retryCount > 6) {
                    // The full stack trace is posted as the message.
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    sendError(writer.toString());
                }
            }

            try {
                // Waits two seconds only between attempts, never after a success or after the
                // final failure.
                if (!isComplete && retryCount <= 6) {
                    Thread.sleep(2000L);
                }
            } catch (Exception ignore) {
            }
        }

        return isComplete;
    }

    /**
     * Overwrites the file (append false). On cancel it stops reading, deletes the part written so
     * far and returns normally. The caller's loop then sees mIsCanceled and ends the batch as
     * CANCELED.
     */
    private void downloadFile(ResponseBody body, File file, int part, int count) throws IOException {
        int size;
        byte[] buffer = new byte[8192];
        InputStream is = body.byteStream();
        boolean append = false;
        OutputStream os = new FileOutputStream(file, append);

        while ((size = is.read(buffer)) != -1) {
            // Counts bytes across all files since the service was created, which feeds the average
            // speed below.
            mSize += size;
            os.write(buffer, 0, size);

            if (!mIsCanceled) {
                double currentTimeMillis = System.currentTimeMillis();

                // The check against mStartTime guards the division against a zero elapsed time.
                // For example, 2,048,000 bytes in 4 s gives 2,048,000 / 1024 / 4 = 500 KB/s, shown
                // as "500 KB/s".
                if (currentTimeMillis > mStartTime && currentTimeMillis - oneSecond >= 1000) {
                    oneSecond = currentTimeMillis;
                    double timeInSeconds = (currentTimeMillis - mStartTime) / 1000.0;
                    double downloadSpeedPerSecond = mSize / 1024.0 / timeInSeconds;
                    downloadSpeedPerSecond = Math.round(downloadSpeedPerSecond * 100) / 100.0;

                    // Above 1000 KB/s the value is shown in MB. For example, 1536 KB/s becomes
                    // 1536 / 1024 = 1.5, shown as "1.5 MB/s".
                    if (downloadSpeedPerSecond > 1000.0) {
                        mSpeed = df2.format(downloadSpeedPerSecond / 1024).concat(" MB/s");
                    } else {
                        mSpeed = df2.format(downloadSpeedPerSecond).concat(" KB/s");
                    }

                    DownloadParcelable download = new DownloadParcelable();
                    download.setSpeed(mSpeed);
                    download.setPart(part);
                    download.setCount(count);
                    sendNotification(download);
                }
            } else {
                // Aborts every call in flight on the shared client before the loop leaves.
                client.dispatcher().cancelAll();
                break;
            }
        }

        os.flush();
        os.close();
        is.close();

        if (mIsCanceled) {
            file.delete();
        }
    }

    private void sendNotification(DownloadParcelable download) {
        sendIntent(download);
    }

    private void sendIntent(DownloadParcelable download) {
        // Receivers get the whole DownloadParcelable. The notification uses that object's own
        // total progress and message.
        Intent broadcastIntent = new Intent("pl.norvoria.action.ACTION_DOWNLOAD_PROGRESS");
        broadcastIntent.putExtra("pl.norvoria.extras.EXTRA_DOWNLOAD", download);
        sendBroadcast(broadcastIntent);

        if (mIsActiveNotification) {
            mNotificationBuilder.setProgress(100, download.getTotalProgress(), false);
            mNotificationBuilder.setContentText(download.getMessage());
            mNotification.notify(0, mNotificationBuilder.build());
        }
    }

    private void onDownloadComplete(boolean isComplete, String category) {
        DownloadParcelable download = new DownloadParcelable();
        String message;

        // Success needs every file to complete and no cancel. Only then is MEDIA_DOWNLOADED stored
        // and the category attached.
        if (isComplete && !mIsCanceled) {
            SharedPreferences prefs = getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Preferences.MEDIA_DOWNLOADED, true);
            editor.apply();

            message = "Pobieranie zostało zakończone.";
            download.setStatus(DownloadStatus.FINISHED);
            download.setCategory(category);
        } else {
            if (mIsCanceled) {
                message = "Pobieranie danych zostało przerwane przez użytkownika.";
                download.setStatus(DownloadStatus.CANCELED);
            } else {
                message = "Wystąpił błąd podczas pobierania.";
                download.setStatus(DownloadStatus.ERROR);
            }
        }

        stopNotification(message);
        sendIntent(download);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as an intent arrives, before the intent
        // is queued. A stop therefore takes effect while a batch is running on the worker thread.
        if (intent != null) {
            boolean extra = intent.getBooleanExtra("pl.norvoria.extras.EXTRA_STOP_DOWNLOAD", false);

            if (extra) {
                mIsCanceled = true;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only .mp4 files are checked, and they must report a video track. Any other existing file
     * counts as valid. Any exception, for example from an unreadable file, makes the file invalid,
     * and the caller then deletes it.
     */
    private boolean isMediaValid(File file) {
        boolean isValid = true;

        try {
            if (file.getAbsolutePath().endsWith(".mp4")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());
                isValid = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Posts the message and the SDK level to the log endpoint, and adds the stored user's email
     * when a user exists.
     */
    private void sendError(String message) {
        Map<String, String> error = new HashMap<>();
        error.put("message", message);
        error.put("version", Build.VERSION.SDK_INT + " 8.3.0");

        User user = DatabaseHelper.getUserLogic(getApplicationContext()).get();
        if (user != null) {
            error.put("email", user.email);
        }

        Http.sendPost(Http.Url.LOG, error);
    }
}
