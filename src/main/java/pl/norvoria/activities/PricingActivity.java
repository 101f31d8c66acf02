/*
 * Shows the server's pricing page in a WebView and lets the page drive purchases through a
 * JavaScript bridge named BuyFunction, with Dotpay payments handled by the PaymentManager
 * singleton. A buy request from the page first creates a payment record through AddPaymentTask.
 * The record id that comes back decides the next step: start a Dotpay payment, reload the page, or
 * ask for the password again. If the user is not logged in, isAuth opens the login flow. When
 * login ends, either LoginCallback or onActivityResult calls clickBuy, so the page restarts the
 * purchase. The webviewSuccess flag is shared by the page callbacks and the offline retry button,
 * and it decides whether the page is revealed.
 */
package pl.norvoria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.mobiltek.paymentsmobile.dotpay.Configuration;
import pl.mobiltek.paymentsmobile.dotpay.enums.StateType;
import pl.mobiltek.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.mobiltek.paymentsmobile.dotpay.events.PaymentManagerCallback;
import pl.mobiltek.paymentsmobile.dotpay.managers.PaymentManager;
import pl.mobiltek.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.mobiltek.paymentsmobile.dotpay.model.PaymentInformation;
import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.OnAddPaymentTaskCompleted;
import pl.norvoria.models.User;
import pl.norvoria.tasks.AddPaymentTask;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.DataHolder;
import pl.norvoria.utils.Loader;
import pl.norvoria.utils.LoginManager;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

public class PricingActivity extends AppCompatActivity {
    private WebView webView;
    private LinearLayout btnOffline;
    private ProgressDialog mProgressDialog;
    private boolean webviewSuccess = true;
    /**
     * Created before userManager because the same instance is passed to it and to every
     * LoginManager.show call.
     */
    private CallbackManager callbackManager;
    private UserManager userManager;
    private Loader loader;
    private LoginManager loginManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its window when the
        // activity closes during loading.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);

        btnOffline = findViewById(R.id.btnOffline);
        webView = findViewById(R.id.webViewPricing);
        callbackManager = CallbackManager.Factory.create();
        loader = new Loader(this);
        userManager = new UserManager(this, callbackManager, loader);

        // The singleton is configured and given its callback before the page loads, so any payment
        // started from the page reports back to PaymentCallback.
        PaymentManager.getInstance().setApplicationLanguage("pl");
        PaymentManager.getInstance().setApplicationVersion("Release version");
        Configuration.loadLastSelectedChannel(false);
        PaymentCallback paymentCallback = new PaymentCallback(this);
        PaymentManager.getInstance().setPaymentManagerCallback(paymentCallback);

        loadWeb();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager must see every result first. Request code PRICING is the one
        // given to LoginManager in isAuth, so a successful login resumes the purchase through
        // clickBuy.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginManager.LoginRequestCode.PRICING && resultCode == RESULT_OK) {
            if (loginManager != null) {
                loginManager.hide();
            }
            clickBuy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void loadWeb() {
        mProgressDialog = ProgressDialog.show(this, "", "Ładowanie...", true);
        // Clearing the cache and history makes each load fetch a fresh page and keeps back
        // navigation from going past the pricing page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript on the page reaches the methods marked @JavascriptInterface through the
        // global object BuyFunction.
        webView.addJavascriptInterface(new BuyJavascriptInterface(this), "BuyFunction");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                // After an error the flag stays false, so the page is not revealed even though
                // onPageFinished still fires. Only the offline retry button sets it back to true.
                if(webviewSuccess) {
                    btnOffline.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                btnOffline.findViewById(R.id.progressInternet).setVisibility(View.GONE);
                webviewSuccess = false;
                // Only a host lookup failure switches to the offline view. Other errors just clear
                // the flag and leave the current views as they are.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    initOffline();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(Constant.DOMAIN + "/mobile/pricing");
    }

    private void initOffline() {
        webView.setVisibility(View.GONE);
        btnOffline.setVisibility(View.VISIBLE);
        btnOffline.setOnClickListener((v -> {
            // The retry shows the spinner and re-arms the flag before reloading, so a clean load
            // reveals the page through onPageFinished.
            btnOffline.findViewById(R.id.progressInternet).setVisibility(View.VISIBLE);
            webviewSuccess = true;
            webView.reload();
        }));
    }

    public void clickBuy() {
        // Calls the page's own clickBuy function through a javascript: URL, so the purchase
        // restarts inside the page.
        webView.loadUrl("javascript:clickBuy()");
    }

    public class BuyJavascriptInterface implements OnAddPaymentTaskCompleted {
        private AppCompatActivity activity;
        /**
         * Holds the last requested amount, so the password retry in DotpayCallback and the payment
         * description reuse it.
         */
        private double dotpayAmount;

        BuyJavascriptInterface(AppCompatActivity activity) {
            this.activity = activity;
        }

        /**
         * Called from the page's script on the WebView's bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void onBuy(final double amount) {
            dotpayAmount = amount;
            AddPaymentTask task = new AddPaymentTask(activity.getApplicationContext(), this, amount);
            task.execute();
        }

        @Override
        public void onTaskCompleted(Integer id) {
            // A positive id is the new payment record and starts Dotpay. -1 reloads the page, and
            // any other value, such as 0 or -2, asks for the password again. In every case the
            // page is then told to hide its loading indicator.
            if (id > 0) {
                initializeDotpay(id);
            } else if (id == -1) {
                webView.reload();
            } else {
                reEnterPassword();
            }
            webView.loadUrl("javascript:hideLoading()");
        }

        @JavascriptInterface
        public boolean isAuth() {
            // The login UI must be built on the UI thread, so it is posted there and false is
            // returned at once. The page learns of a later login only through clickBuy.
            if(DatabaseHelper.getUserLogic(getApplicationContext()).status() == UserStatus.NOT_LOGGED) {
                runOnUiThread(()-> {
                    loginManager = new LoginManager(activity, userManager, LoginManager.LoginRequestCode.PRICING, loader);
                    loginManager.show(new LoginCallback(), callbackManager);
                });
                return false;
            }
            return true;
        }

        @JavascriptInterface
        public String getAuth() {
            // Returns the logged-in user's email to the page.
            return DatabaseHelper.getUserLogic(getApplicationContext()).get().email;
        }

        @JavascriptInterface
        public void activateSms() {
            // Runs the same activation that follows a completed payment.
            userManager.activateDotpay();
        }

        public void reEnterPassword() {
            runOnUiThread(() -> userManager.reEnterPassword(new DotpayCallback()));
        }

        public class LoginCallback implements UserManager.ServiceCallback {
            @Override
            public void onFinish(Integer status) {
                // The flag is set before clickBuy, so code reading DataHolder can tell that this
                // login came from the pricing screen.
                DataHolder.setAuthFromPricing(true);
                clickBuy();
            }
        }

        public class DotpayCallback implements UserManager.ServiceCallback {
            @Override
            public void onFinish(Integer status) {
                // Status 3 retries the buy with the stored amount. Status 0 shows an invalid-data
                // toast and prompts again, so the prompt repeats until another status arrives.
                // Status -1 shows a no-connection toast. Any other status does nothing.
                switch (status) {
                    case 3:
                        onBuy(dotpayAmount);
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), "Niepoprawne dane. Spróbuj ponownie", Toast.LENGTH_LONG).show();
                        reEnterPassword();
                        break;
                    case -1:
                        Toast.makeText(getApplicationContext(), "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        private void initializeDotpay(Integer id) {
            User user = DatabaseHelper.getUserLogic(activity.getApplicationContext()).get();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy/");
            // For an amount of 99.0 and id 17, the text is the fee phrase, then 99.0 zł, then the
            // current day in dd/MM/yyyy/ form, with 17 added directly after the trailing slash.
            String description = "Opłata za kurs " + dotpayAmount + " zł " + dateFormat.format(new Date()) + id;
            PaymentInformation paymentInformation = new PaymentInformation(Constant.DOTPAY, dotpayAmount, description, "PLN");

            Map<String, String> senderInformation = new HashMap<>();
            senderInformation.put("email", user.email);

            HashMap<String, String> additionalInformation = new HashMap<>();
            senderInformation.put("p_info", "course-shop.example");

            paymentInformation.setSenderInformation(senderInformation);
            paymentInformation.setAdditionalInformation(additionalInformation);
            // The payment record id is passed as the Dotpay control value as a string.
            paymentInformation.setControl("" + id);

            PaymentManager.getInstance().initialize(PricingActivity.this, paymentInformation);
        }
    }

    public class PaymentCallback implements PaymentManagerCallback {
        Context mContext;

        PaymentCallback(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPaymentSuccess(PaymentEndedEventArgs eventArgs) {
            PaymentResult result = eventArgs.getPaymentResult();
            // Only COMPLETED triggers activation and REJECTED shows a rejection alert. Any other
            // state is treated as pending and tells the user to check the status later from the
            // menu.
            if (result.getStateType() == StateType.COMPLETED) {
                userManager.activateDotpay();
            } else if (result.getStateType() == StateType.REJECTED) {
                Util.showAlert("Płatność Dotpay", "Twoja płatność została odrzucona.", mContext, android.R.drawable.ic_dialog_alert);
            } else {
                Util.showAlert("Płatność Dotpay", "Twoja płatność jest w trakcie realizacji. Wróć do Menu i wybierz 'Aktywuj dostęp' aby sprawdzić status płatności.", mContext, android.R.drawable.ic_dialog_alert);
            }
        }

        @Override
        public void onPaymentFailure(PaymentEndedEventArgs eventArgs) {
            Util.showAlert("Płatność Dotpay", "Wystąpił błąd. Spróbuj ponownie.", mContext, android.R.drawable.ic_dialog_alert);
        }
    }
}
