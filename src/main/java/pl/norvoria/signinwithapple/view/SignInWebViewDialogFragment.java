/*
 * Full-screen dialog that loads the Apple authorize URL in a JavaScript-enabled WebView and turns
 * a message posted by the redirect page into a result. The attempt arrives in the argument Bundle
 * and is read in onCreate, while the caller's callback is set separately through configure()
 * before the dialog is shown. A WebViewClient records each page URL as it starts, and the
 * JavaScript bridge accepts a message only while that URL shares scheme and host with the redirect
 * URL. The fragment implements the result interface itself, so each outcome first dismisses the
 * dialog and then forwards to the caller's callback.
 */
package pl.norvoria.signinwithapple.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;

import pl.norvoria.R;
import pl.norvoria.signinwithapple.SignInWithAppleResult;
import pl.norvoria.signinwithapple.SingInWithAppleAuthenticationAttempt;

public class SignInWebViewDialogFragment extends DialogFragment implements SignInWithAppleResult {

    /**
     * Set only by configure(), so configure() has to run before any outcome is reported.
     */
    private SignInWithAppleResult callback;

    private static final String AUTHENTICATION_ATTEMPT_KEY = "authenticationAttempt";
    private static final String WEB_VIEW_KEY = "webView";

    private SingInWithAppleAuthenticationAttempt authenticationAttempt;

    /**
     * Written by onPageStarted on the UI thread and read by postMessage, which the WebView calls
     * on its own background thread; volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl;

    public static SignInWebViewDialogFragment create(SingInWithAppleAuthenticationAttempt authenticationAttempt) {

        SignInWebViewDialogFragment fragment = new SignInWebViewDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(AUTHENTICATION_ATTEMPT_KEY, authenticationAttempt);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The attempt is read back from the arguments, which the system restores when the fragment
        // is re-created.
        this.authenticationAttempt = getArguments()
                .getParcelable(AUTHENTICATION_ATTEMPT_KEY);

        setStyle(STYLE_NORMAL, R.style.sign_in_with_apple_button_DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        WebView webView = new WebView(this.getContext());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page script reaches the bridge as appInterface.postMessage(json). The bridge reports to
        // this fragment, which dismisses the dialog before telling the caller.
        webView.addJavascriptInterface(new WebAppInterface(this), "appInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded so postMessage can tell which page is posting.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.loadUrl(this.authenticationAttempt.authenticationUri);

        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog window to fill the screen. This is done in onStart because the
        // dialog's window exists by then.
        getDialog()
        .getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

        super.onCancel(dialog);

        // A back press or outside touch reaches the caller as Cancel.
        getDialog().dismiss();

        callback.Cancel();
    }

    public void configure(SignInWithAppleResult callback) {

        this.callback = callback;
    }

    private boolean isRedirectPage(String url) {

        // A missing URL on either side never counts as the redirect page.
        if (url == null || this.authenticationAttempt == null
                || this.authenticationAttempt.redirectUri == null) {
            return false;
        }

        Uri page = Uri.parse(url);
        Uri redirect = Uri.parse(this.authenticationAttempt.redirectUri);

        // Only scheme and authority are compared, ignoring case, while path and query are ignored.
        // A page on the redirect host with another path still matches.
        return redirect.getScheme() != null
                && redirect.getScheme().equalsIgnoreCase(page.getScheme())
                && redirect.getAuthority() != null
                && redirect.getAuthority().equalsIgnoreCase(page.getAuthority());
    }

    @Override
    public void Success(String userId, String code) {

        getDialog().dismiss();

        this.callback.Success(userId, code);
    }

    @Override
    public void Failure() {

        getDialog().dismiss();

        this.callback.Failure();
    }

    @Override
    public void Cancel() {

        getDialog().dismiss();

        this.callback.Cancel();
    }

    // Web App Callback Interface
    public class WebAppInterface {

        SignInWithAppleResult callback;

        WebAppInterface(SignInWithAppleResult callback) {
            this.callback = callback;
        }

        @JavascriptInterface
        public void postMessage(String message) {

            // Messages from any page not on the redirect host are dropped without any callback.
            if (!isRedirectPage(currentPageUrl)) {
                return;
            }

            try {
                JSONObject jsonResponse = new JSONObject(message);

                // A reply containing id_token counts as success; any other valid JSON counts as
                // failure.
                if (jsonResponse.has("id_token")){

                    String id_token = jsonResponse.getString("id_token");

                    // An id_token is a JWT made of three dot-separated base64url parts. The middle
                    // part is the JSON claims payload, and its sub field is taken as the user id.
                    JSONObject decoded_id_token = new JSONObject(
                            DecodeToString(id_token.split("\\.")[1]));

                    String appleId = decoded_id_token.getString("sub");

                    String appleCode = jsonResponse.getString("code");
                    callback.Success(appleId, appleCode);
                } else {

                    callback.Failure();
                }

            } catch (Exception ex) {

                // Any JSON error, missing field or malformed token ends as Failure.
                Log.d("Error", ex.toString());
                callback.Failure();
            }

        }

        private String DecodeToString(String data) throws Exception {

            // Maps the base64url alphabet onto standard base64 before decoding.
            String urlEncoded = data.replace("-", "+").replace("_", "/");

            // Restores the padding that base64url drops. A length of 10 leaves remainder 2 and
            // gets two '=', and a length of 11 gets one. Remainder 1 cannot come from whole bytes.
            switch (urlEncoded.length() % 4)
            {
                case 0:
                    break;
                case 2:
                    urlEncoded += "==";
                    break;
                case 3:
                    urlEncoded += "=";
                    break;

                default:
                    // Not a legal base64 string!
                    throw new Exception("Not a legal base64 string!");
            }

            byte[] decodedByte = Base64.decode(urlEncoded, Base64.DEFAULT);
            return new String(decodedByte, "UTF-8");
        }
    }


}
