/*
 * Sends form-encoded POST requests to the app service and turns JSON replies into model objects.
 * getUrl maps each Url value to an endpoint under Constant.DOMAIN_SERVICE, getQuery builds the
 * request body, and getPost performs the request and parses the reply with Gson. The public
 * service methods read the stored User from the database for tokens and ids. activate, addPayment
 * and getPackageUrl first call verifyAccessToken, which reauthorizes and saves a new token when
 * the stored one is empty. Each request blocks the calling thread until the reply is read.
 */
package pl.norvoria.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.models.User;

public class Http {
    /**
     * Appends the endpoint path to the base URL; for example, ADD_PAYMENT gives DOMAIN_SERVICE +
     * "/App/AddPayment". A value with no case would get the bare base URL.
     */
    private static String getUrl(Url id) {
        String url = Constant.DOMAIN_SERVICE;

        switch (id) {
            case LOGIN:
                url += "/App/Login";
                break;
            case LOGOUT:
                url += "/App/Logout";
                break;
            case REAUTHORIZE:
                url += "/App/ReAuthorize";
                break;
            case ACTIVATE:
                url += "/App/Activate";
                break;
            case ADD_PAYMENT:
                url += "/App/AddPayment";
                break;
            case PAYMENT_END:
                url += "/App/PaymentEnd";
                break;
            case PACKAGER_URL:
                url += "/App/GetPackageUrl";
                break;
            case LOG:
                url += "/App/Log";
                break;
            case SYNC:
                url += "/App/Sync";
                break;
            case SYNC_UPLOAD:
                url += "/App/SyncUpload";
                break;
            case PULL:
                url += "/App/Pull";
                break;
        }

        return url;
    }

    /**
     * Fire-and-forget request: the response code is read only to complete the exchange, the body
     * is ignored, and any error is printed rather than thrown.
     */
    public static void sendPost(Url id, Map<String, String> values)
    {
        try {
            URL url = new URL(getUrl(id));

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(values));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            conn.getResponseCode();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static <T> T getPost(Url id, Map<String, String> values, Class<T> cls, Gson gson) {
        T response = null;

        try {
            // The result starts as a default-constructed instance. A non-200 reply, or an error
            // after this point, returns that empty object, while a failure of newInstance itself
            // returns null. cls therefore needs an accessible no-arg constructor.
            response = cls.newInstance();
            String json = "";

            URL url = new URL(getUrl(id));

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(values));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK)
            {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine drops line breaks, which is harmless for JSON; the stream is decoded
                // with the platform default charset, which is UTF-8 on Android.
                while ((line = br.readLine()) != null) {
                    json += line;
                }

                response = gson.fromJson(json, cls);
            }

            // The body may carry access tokens, so only the status code is logged
            Log.v("Response: " + id, "(" + responseCode + ")");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    public static <T> T getPost(Url id, Map<String, String> values, Class<T> cls) {
        // A new Gson is created on each call; pass one to the four-argument overload to reuse it.
        return getPost(id, values, cls, new Gson());
    }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding both sides as UTF-8 and
     * sending null values as empty. For example, login "a b" and password null give
     * "login=a+b&password=". Order follows the map's iteration order.
     */
    private static String getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }



    /**
     * Every credential field is sent even when it is unused, so unused login methods arrive as
     * empty values; the device id and Constant.DEVICE's id go in id and type.
     */
    public static ServiceResult login(String email, String password, String facebook, String facebookAccessToken, String appleId, String appleCode, String deviceID) {
        Map<String, String> values = new HashMap<>();
        values.put("login", email);
        values.put("password", password);
        values.put("facebookId", facebook);
        values.put("facebookAccessToken", facebookAccessToken);
        values.put("appleId", appleId);
        values.put("appleCode", appleCode);
        values.put("appleIsService", "True");
        values.put("id", deviceID);
        values.put("type", "" + Constant.DEVICE.id());
        values.put("version", "8.3.0");

        return getPost(Url.LOGIN, values, ServiceResult.class);
    }

    public static Integer activate(Context context) {
        // The user is read after verifyAccessToken so that a freshly saved token is sent; a stored
        // user is required, because its fields are read directly.
        verifyAccessToken(context);
        User user = DatabaseHelper.getUserLogic(context).get();

        Map<String, String> values = new HashMap<>();
        values.put("accessToken", user.accessToken);
        values.put("guid", user.guid);

        return getPost(Url.ACTIVATE, values, ServiceResult.class).Code;
    }

    public static ServiceResult validate(Context context, String fbPasswordOrLoginCode) {
        User user = DatabaseHelper.getUserLogic(context).get();

        Map<String, String> values = new HashMap<>();
        values.put("login", user.email);
        values.put("facebookId", user.facebook);
        values.put("appleId", user.appleId);
        values.put("guid", user.guid);
        // The single credential argument goes into the field for the user's login method. A
        // non-empty facebookId makes it a Facebook access token; otherwise a non-empty appleId
        // makes it an Apple code; otherwise it is the password.
        if (user.facebook != null && !user.facebook.isEmpty()) {
            values.put("facebookAccessToken", fbPasswordOrLoginCode);
        } else if (user.appleId != null && !user.appleId.isEmpty()) {
            values.put("appleCode", fbPasswordOrLoginCode);
            values.put("appleIsService", "true");
        } else {
            values.put("password", fbPasswordOrLoginCode);
        }

        return getPost(Url.REAUTHORIZE, values, ServiceResult.class);
    }

    public static int addPayment(Context context, Double price) {
        verifyAccessToken(context);

        User user = DatabaseHelper.getUserLogic(context).get();
        Map<String, String> values = new HashMap<>();
        values.put("amount", Double.toString(price));
        values.put("accessToken", user.accessToken);
        values.put("guid", user.guid);

        ServiceResult result = getPost(Url.ADD_PAYMENT, values, ServiceResult.class);

        // Code 3 is the success value also checked in verifyAccessToken. In that case Data holds
        // an integer, which is returned in place of the code; otherwise the code itself is
        // returned. A price of 29.99 is sent as amount "29.99".
        if (result.Code == 3) {
            return Integer.parseInt(result.Data);
        }

        return result.Code;
    }

    public static ServiceResult getPackageUrl(Context context) {
        verifyAccessToken(context);

        User user = DatabaseHelper.getUserLogic(context).get();
        Map<String, String> values = new HashMap<>();
        values.put("guid", user.guid);
        values.put("accessToken", user.accessToken);
        // Constant.PACKAGE_VERSION is sent as text, for example "15".
        values.put("version", "" + Constant.PACKAGE_VERSION);

        return getPost(Url.PACKAGER_URL, values, ServiceResult.class);
    }

    public static int logout(Context context, String deviceID) {
        User user = DatabaseHelper.getUserLogic(context).get();
        // Without a stored user there is nothing to sign out, so 1 is returned and no request is
        // made.
        if (user == null)
            return 1;

        Map<String, String> values = new HashMap<>();
        values.put("accessToken", user.accessToken);
        values.put("guid", user.guid);
        values.put("id", deviceID);
        values.put("type", "" + Constant.DEVICE.id());

        return getPost(Url.LOGOUT, values, ServiceResult.class).Code;
    }


    // Helpers

    public static void verifyAccessToken(Context context) {
        // Acts only when a user exists but has a null or empty token. It sends the stored login,
        // password and Facebook fields, and on Code 3 saves the returned AccessToken and UserId
        // into the AccessToken and Guid fields. Any other code leaves the user unchanged.
        User user = DatabaseHelper.getUserLogic(context).get();
        if (user != null && (user.accessToken == null || user.accessToken.isEmpty())) {

            Map<String, String> values = new HashMap<>();
            values.put("login", user.email);
            values.put("facebookId", user.facebook);
            values.put("guid", user.guid);
            values.put("password", user.password);
            values.put("facebookAccessToken", user.facebookAccessToken);

            ServiceResult result = getPost(Url.REAUTHORIZE, values, ServiceResult.class);

            if (result.Code == 3) {
                DatabaseHelper.getUserLogic(context).update("AccessToken", result.AccessToken);
                DatabaseHelper.getUserLogic(context).update("Guid", result.UserId);
            }
        }
    }



    // Types

    public enum Url {
        LOGIN,
        LOGOUT,
        REAUTHORIZE,
        ACTIVATE,
        ADD_PAYMENT,
        PAYMENT_END,
        PACKAGER_URL,
        LOG,
        SYNC,
        SYNC_UPLOAD,
        PULL
    }
}
