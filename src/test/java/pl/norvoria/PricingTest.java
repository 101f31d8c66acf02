/*
 * Exercises PricingActivity's WebView bridge. The JavaScript interface is fetched from the shadow
 * WebView, and its methods are called directly as the page's scripts would call them. The fields
 * pricing, page and bridge are set only by openPricing, so each test calls it before using them.
 * Outcomes are chosen through ProviderPayments.endPaymentsAs before a buy. The app's replies are
 * read from the latest alert or toast, the last loaded javascript: URL, or the user status in the
 * database.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.mobiltek.paymentsmobile.dotpay.enums.StateType;
import pl.mobiltek.paymentsmobile.dotpay.managers.ProviderPayments;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.PricingActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;

public class PricingTest extends AppTest {
    private PricingActivity pricing;
    private WebView page;
    private PricingActivity.BuyJavascriptInterface bridge;

    /** Opens the pricing screen from the menu's buy button. */
    private void openPricing(MainActivity menu) {
        menu.findViewById(R.id.btnBuy).performClick();
        pricing = host.waitFor(PricingActivity.class, 10_000);
        page = pricing.findViewById(R.id.webViewPricing);
        // Ties the loaded page to server.url(), so this fails if the pricing URL is built from any
        // other base.
        assertEquals(server.url() + "/mobile/pricing", shadowOf(page).getLastLoadedUrl());
        // The interface is looked up under the name BuyFunction; a different registered name would
        // leave bridge null.
        bridge = (PricingActivity.BuyJavascriptInterface) shadowOf(page).getJavascriptInterface("BuyFunction");
    }

    /**
     * Reads the newest alert's message, which is why buyAndWait checks that a dialog exists before
     * calling it.
     */
    private String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void buyAndWait(String message) {
        // Calls the bridge as the page's buy button would, then polls until the newest alert
        // carries the expected text.
        bridge.onBuy(49.0);
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(lastAlert()), 10_000);
    }

    @Test
    public void aUserWhoIsNotLoggedInLogsInThenThePaymentEndsUnpaid() {
        MainActivity menu = launchToMenu();
        openPricing(menu);
        // Without a login the bridge reports no auth, and the login dialog it leads to is picked
        // up next.
        assertFalse(bridge.isAuth());
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("kupiec@example.com");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("haslo9");
        login.findViewById(R.id.btnLogin).performClick();
        // After the login succeeds the activity runs the page's clickBuy script, which shows up as
        // the last loaded URL.
        host.runUntil(() -> "javascript:clickBuy()".equals(shadowOf(page).getLastLoadedUrl()), 10_000);
        assertTrue(bridge.isAuth());
        assertEquals("kupiec@example.com", bridge.getAuth());

        // The page's buy: a payment on the server, handed to Dotpay, which ends it unpaid.
        buyAndWait("Twoja płatność została odrzucona.");
        // The rejection ends by sending hideLoading to the page, and the user stays LOGGED, not
        // ACTIVE.
        assertEquals("javascript:hideLoading()", shadowOf(page).getLastLoadedUrl());
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(pricing).status());

        // A refused token asks for the password, then buys the same amount again.
        DatabaseHelper.getUserLogic(pricing).update("AccessToken", "stale");
        bridge.onBuy(49.0);
        // The reset keeps the wait below from matching the rejection alert left by the previous
        // buy.
        ShadowAlertDialog.reset();
        reenterPassword("haslo9");
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Twoja płatność została odrzucona.".equals(lastAlert()), 10_000);

        // With the server down the page is loaded again.
        server.stop();
        bridge.onBuy(49.0);
        // Once the server is stopped, the outcome is a page reload rather than an alert;
        // getReloadInvocations counts WebView.reload calls.
        host.runUntil(() -> shadowOf(page).getReloadInvocations() > 0, 10_000);
    }

    @Test
    public void aCompletedPaymentActivatesTheAccess() {
        // Set before launch, so the payment in this test ends as completed.
        ProviderPayments.endPaymentsAs(StateType.COMPLETED, server.url());
        MainActivity menu = launchToMenu();
        menu = login(menu, "placi@example.com", "haslo1");
        openPricing(menu);
        bridge.onBuy(99.0);
        // String.valueOf keeps the comparison working while no toast text exists yet.
        host.runUntil(() -> "Dostęp został aktywowany".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
        assertEquals(UserStatus.ACTIVE, DatabaseHelper.getUserLogic(pricing).status());
        // The return to the menu and the stored end date may land after the toast, so they get
        // their own wait.
        host.runUntil(() -> host.top() instanceof MainActivity && DatabaseHelper.getUserLogic(pricing).get().endDate != null, 10_000);
    }

    @Test
    public void pendingAndFailedPaymentsAndTheSmsActivation() throws Exception {
        // Processing first, then null. Each setting applies to the next buy, and null leads to the
        // generic error alert.
        ProviderPayments.endPaymentsAs(StateType.PROCESSING, server.url());
        MainActivity menu = launchToMenu();
        menu = login(menu, "sms@example.com", "haslo2");
        openPricing(menu);
        buyAndWait("Twoja płatność jest w trakcie realizacji. Wróć do Menu i wybierz 'Aktywuj dostęp' aby sprawdzić status płatności.");
        ProviderPayments.endPaymentsAs(null, server.url());
        buyAndWait("Wystąpił błąd. Spróbuj ponownie.");

        // The page's SMS activation: not paid yet, then paid.
        ShadowAlertDialog.reset();
        // Before any payment completes, activateSms shows the pending message and leaves the user
        // LOGGED; that text differs from the buy path's text only in its last words.
        bridge.activateSms();
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && lastAlert().equals(
                "Twoja płatność jest w trakcie realizacji. Wróć do Menu i wybierz 'Aktywuj dostęp' aby sprawdzić stan płatności."), 10_000);
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(pricing).status());
        // addPayment creates a 29.0 payment and returns its id, which is then marked completed, so
        // the second activateSms finds it paid.
        ProviderPayments.notifyCompleted(server.url(), pl.norvoria.utils.Http.addPayment(pricing, 29.0));
        bridge.activateSms();
        host.runUntil(() -> "Dostęp został aktywowany".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
        assertEquals(UserStatus.ACTIVE, DatabaseHelper.getUserLogic(pricing).status());
    }
}
