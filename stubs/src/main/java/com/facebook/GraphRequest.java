/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers the "me" request from the token's user id: that id, a name and an email made from it. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = accessToken.getUserId();
            try {
                JSONObject me = new JSONObject()
                        .put("id", id)
                        .put("name", "Facebook " + id)
                        .put("email", "fb" + id + "@facebook.localhost");
                callback.onCompleted(me, new GraphResponse());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        });
    }
}
