/*
 * Synchronises statistics with a server in two phases off the main thread. doInBackground posts
 * the local sync-device list to the sync endpoint and saves the response when its code is 3, then
 * builds an upload from that response and posts it to the upload endpoint. One values map carries
 * accessToken and guid into both requests. Each stage reaches the callback through publishProgress
 * as an action name and a number. A single lazily built Gson serialises requests and parses
 * responses with the same Date, DeviceType and CategoryDrive adapters.
 */
package pl.norvoria.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.CategoryDrive;
import pl.norvoria.enums.DeviceType;
import pl.norvoria.interfaces.SyncCallback;
import pl.norvoria.models.User;
import pl.norvoria.sync.SyncAction;
import pl.norvoria.sync.SyncData;
import pl.norvoria.sync.SyncDevice;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.Http;
import pl.norvoria.utils.serializers.CategoryDriveSerializer;
import pl.norvoria.utils.serializers.DateSerializer;
import pl.norvoria.utils.serializers.DeviceTypeSerializer;

public class SyncOperationTask extends AsyncTask<Void, String, Void> {

    private final WeakReference<Context> mContextReference;
    /**
     * Held strongly, unlike the context, and invoked on the main thread from onProgressUpdate.
     */
    private final SyncCallback mCallback;
    private Gson mGson;
    private Gson getGson() {
        if(mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateSerializer())
                    .registerTypeAdapter(DeviceType.class, new DeviceTypeSerializer())
                    .registerTypeAdapter(CategoryDrive.class, new CategoryDriveSerializer())
                    .create();
        }
        return mGson;
    }

    public SyncOperationTask(Context context, SyncCallback callback) {
        this.mContextReference = new WeakReference<>(context);
        this.mCallback = callback;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Every publishProgress call in this class passes exactly two strings. For Error the
        // second is the server code, so code 5 arrives as 5.0f, while the other actions send "0".
        mCallback.onSyncUpdate(SyncAction.valueOf(values[0]), Float.parseFloat(values[1]));
    }

    @Override
    protected Void doInBackground(Void... params) {
        SyncData data;
        Map<String, String> values = new HashMap<>();
        Context context = mContextReference.get();
        if(context == null) return null;
        Http.verifyAccessToken(context);
        User user = DatabaseHelper.getUserLogic(context).get();
        values.put("accessToken", user.accessToken);
        values.put("guid", user.guid);
        data = getAndSaveData(values);
        // The upload only follows a successful download, and Finished is published after
        // uploadData returns even if that method has already published an Error.
        if (data.Code == 3) {
            uploadData(values, data);
            publishProgress(SyncAction.Finished.toString(), "0");
        } else {
            publishProgress(SyncAction.Error.toString(), data.Code.toString());
        }
        return null;
    }

    private SyncData getAndSaveData(Map<String, String> values) {
        SyncData data;
        Context context = mContextReference.get();
        if(context == null) return null;
        publishProgress(SyncAction.Downloading.toString(), "0");
        SyncData tempData = new SyncData();
        SyncDevice temp = new SyncDevice();
        temp.device = Constant.DEVICE;
        tempData.device = temp;
        // The request lists this device, taken from Constant.DEVICE, plus the devices stored in
        // the stats database.
        tempData.devices = DatabaseHelper.getStatsLogic(context).getSyncDevices();
        values.put("data", getGson().toJson(tempData));

        // Make http call
        Log.v("SyncManager","Request data: " + getGson().toJson(tempData));
        // A failed download is reported once, by doInBackground.
        data = Http.getPost(Http.Url.SYNC, values, SyncData.class, getGson());
        if (data.Code == 3) {
            DatabaseHelper.getStatsLogic(context).saveSyncData(data);
        }
        return data;
    }

    private void uploadData(Map<String, String> values, SyncData result) {
        Context context = mContextReference.get();
        if (context == null) return;
        publishProgress(SyncAction.Uploading.toString(), "0");
        int index = values.size() - 1;
        values.remove(index);

        // The upload payload is derived from the downloaded response, so the download and save
        // must complete before this call.
        SyncData tempData = DatabaseHelper.getStatsLogic(context).getSyncData(result);

        String data = getGson().toJson(tempData);

        // put replaces the "data" entry left over from the download request, so the upload carries
        // the same accessToken and guid with the new payload.
        values.put("data", data);
        Log.v("SyncManager","Upload data = " + data);
        SyncData resultData = Http.getPost(Http.Url.SYNC_UPLOAD, values, SyncData.class, getGson());
        if (resultData.Code != 3) {
            publishProgress(SyncAction.Error.toString(), resultData.Code.toString());
        }
    }
}
