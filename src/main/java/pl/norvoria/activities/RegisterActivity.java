/*
 * Hosts the server's registration page in a WebView and exposes a JavaScript bridge named
 * RegisterFunction to it. When the page sends the user's email and password, RegisterTask is run
 * with the device ID. Its completion comes back through the ServiceCallback onFinish, which ends
 * the activity with RESULT_OK. Page load errors, or an internet error reported by the page itself,
 * switch to an offline view whose button reloads the page.
 */
package pl.norvoria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import pl.norvoria.R;
import pl.norvoria.tasks.RegisterTask;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.Loader;
import pl.norvoria.utils.UserManager;

public class RegisterActivity extends AppCompatActivity {
    private WebView mWebView;
    private LinearLayout mBtnOffline;
    private ProgressDialog mProgressDialog;
    /**
     * Set false by any load error or page-reported internet error. Only the offline retry button
     * sets it back to true, which lets onPageFinished reveal the page again.
     */
    private boolean mWebviewSuccess = true;

    private UserManager mUserManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mBtnOffline = findViewById(R.id.btnOffline);
        mWebView = findViewById(R.id.webViewRegister);
        // No Facebook callback manager is passed here; this screen uses the manager only for the
        // device ID.
        mUserManager = new UserManager(this, null, new Loader(this));

        loadWeb();
    }

    private void loadWeb() {
        mProgressDialog = ProgressDialog.show(this, "", "Ładowanie...", true);
        // A fresh cache and empty history make every visit load the current form from the server.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.addJavascriptInterface(new RegisterJavascriptInterface(this), "RegisterFunction");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                if(mWebviewSuccess) {
                    mBtnOffline.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mBtnOffline.findViewById(R.id.progressInternet).setVisibility(View.GONE);
                mWebviewSuccess = false;
                // Only host lookup failures show the offline view. Other errors leave the page
                // hidden until a later successful retry.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    initOffline();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.loadUrl(Constant.DOMAIN + "/mobile/register");
    }

    private void initOffline() {
        mWebView.setVisibility(View.GONE);
        mBtnOffline.setVisibility(View.VISIBLE);
        mBtnOffline.setOnClickListener((v -> {
            mBtnOffline.findViewById(R.id.progressInternet).setVisibility(View.VISIBLE);
            mWebviewSuccess = true;
            mWebView.reload();
        }));
    }

    /**
     * Serves both as the page's bridge and as RegisterTask's callback. The two onFinish overloads
     * are told apart by their parameters, and only the String pair is visible to JavaScript.
     */
    public class RegisterJavascriptInterface implements UserManager.ServiceCallback {
        /**
         * The context argument is ignored.
         */
        RegisterJavascriptInterface(Context context) {

        }

        @Override
        public void onFinish(Integer status) {
            // RESULT_OK is returned whatever status the task reported.
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void onFinish(final String email, final String password) {
            // The activity is passed as the task's context and this object as its callback, so the
            // Integer onFinish runs when the task ends.
            RegisterTask task = new RegisterTask(RegisterActivity.this, email, password, mUserManager.getDeviceID(), this);
            task.execute();
        }

        @JavascriptInterface
        public void onInternetError() {
            // Bridge calls arrive off the UI thread, so the view changes are posted to it. The
            // flag is cleared the same way a host lookup error does.
            runOnUiThread(() -> {
                mBtnOffline.findViewById(R.id.progressInternet).setVisibility(View.GONE);
                mWebviewSuccess = false;
                initOffline();
            });
        }
    }

}
