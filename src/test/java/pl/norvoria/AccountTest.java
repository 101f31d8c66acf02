package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.RegisterActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.models.User;
import pl.norvoria.signinwithapple.SingInWithAppleAuthenticationAttempt;
import pl.norvoria.signinwithapple.view.SignInWebViewDialogFragment;
import pl.norvoria.utils.Http;

public class AccountTest extends AppTest {

    private User user(MainActivity menu) {
        // A null user means no one is signed in, which several tests assert after logout.
        return DatabaseHelper.getUserLogic(menu).get();
    }

    /** Logs out from the header, confirming the dialog, and waits for the menu it reopens. */
    private MainActivity logout(MainActivity menu) {
        menu.findViewById(R.id.btnLogout).performClick();
        // The logout button only asks first; the positive button of the newest alert confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a different MainActivity instance, because the old menu is still on top until
        // replaced and would satisfy a plain type check.
        host.runUntil(() -> host.top() != menu && host.top() instanceof MainActivity, 10_000);
        return (MainActivity) host.top();
    }

    /** Plays Apple's sign-in page: its redirect page posts a token whose subject is the id. */
    private void signInWithApple(String appleId) throws Exception {
        // Runs the looper so the dialog fragment added by the Apple button is attached before it
        // is looked up by its tag.
        host.step();
        SignInWebViewDialogFragment dialog = (SignInWebViewDialogFragment) ((FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentByTag("SigInWithApple360");
        // The fragment's root view is the WebView that would show Apple's page.
        WebView web = (WebView) dialog.getView();
        // The arguments are read back from a parcel, as Android restores them after ending the process.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(dialog.getArguments());
        parcel.setDataPosition(0);
        SingInWithAppleAuthenticationAttempt attempt = parcel.readBundle(getClass().getClassLoader()).getParcelable("authenticationAttempt");
        parcel.recycle();
        // Tells the web client that a page at the attempt's redirect URI started, as Apple's
        // redirect would.
        shadowOf(web).getWebViewClient().onPageStarted(web, attempt.redirectUri, null);
        // The subject id goes into an unpadded, URL-safe Base64 payload, placed as the middle
        // segment of a three-part token between a fixed header segment and a dummy signature.
        String payload = Base64.encodeToString(("{\"sub\":\"" + appleId + "\"}").getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The object the page registered as appInterface is called by reflection; its postMessage
        // gets JSON with the token and a code built from the id.
        Object bridge = shadowOf(web).getJavascriptInterface("appInterface");
        bridge.getClass().getMethod("postMessage", String.class)
                .invoke(bridge, "{\"id_token\":\"e30." + payload + ".sig\",\"code\":\"code-" + appleId + "\"}");
    }

    /** Waits for the menu that a finished sign-in reopens. */
    private MainActivity reopened(MainActivity menu) {
        host.runUntil(() -> host.top() != menu && host.top() instanceof MainActivity, 10_000);
        return (MainActivity) host.top();
    }

    @Test
    public void loginLogoutAndAWrongPassword() {
        MainActivity menu = launchToMenu();
        // The menu reference is replaced by the instance the login reopens; the header then swaps
        // Login for Logout and shows the activation button.
        menu = login(menu, "jan@example.com", "tajne1");
        assertEquals("Logowanie powiodło się. Aby mieć dostęp do wszystkich pytań wykup pakiet.", ShadowToast.getTextOfLatestToast());
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(menu).status());
        assertEquals("jan@example.com", user(menu).email);
        assertEquals(View.GONE, menu.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnActive).getVisibility());

        menu = logout(menu);
        assertEquals("Wylogowano", ShadowToast.getTextOfLatestToast());
        assertNull(user(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnLogin).getVisibility());

        Dialog dialog = openLogin(menu, "jan@example.com", "zle");
        // The lambda below needs an effectively final variable, and menu has been reassigned.
        MainActivity m = menu;
        host.runUntil(() -> "Niepoprawny login lub hasło".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
        // A wrong password keeps the login dialog open and stores no user.
        assertTrue(dialog.isShowing());
        assertNull(user(m));
    }

    @Test
    public void registrationThroughThePage() throws Exception {
        // Another device registered this email first, with another password.
        assertEquals(Integer.valueOf(1), Http.login("ola@example.com", "pierwsze", null, null, null, null, "other-device").Code);
        MainActivity menu = launchToMenu();
        menu.findViewById(R.id.btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = host.waitFor(RegisterActivity.class, 10_000);
        // The test calls the page's JavaScript bridge directly instead of filling the form, after
        // checking that the WebView loaded the server's register page.
        WebView page = register.findViewById(R.id.webViewRegister);
        assertEquals(server.url() + "/mobile/register", shadowOf(page).getLastLoadedUrl());
        RegisterActivity.RegisterJavascriptInterface bridge =
                (RegisterActivity.RegisterJavascriptInterface) shadowOf(page).getJavascriptInterface("RegisterFunction");

        // An email already registered with another password fails as a wrong login and leaves the
        // register page on top.
        bridge.onFinish("ola@example.com", "drugie");
        host.runUntil(() -> "Niepoprawny login lub hasło".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
        assertTrue(host.top() == register);

        // A new email finishes registration: the app returns to a MainActivity, whose header hides
        // Login once the user is stored, and the login dialog that led here is closed.
        bridge.onFinish("ela@example.com", "haslo12");
        MainActivity back = host.waitFor(MainActivity.class, 10_000);
        host.runUntil(() -> back.findViewById(R.id.btnLogin).getVisibility() == View.GONE, 10_000);
        assertEquals("Rejestracja powiodła się. Aby mieć dostęp do wszystkich pytań wykup pakiet.", ShadowToast.getTextOfLatestToast());
        assertEquals("ela@example.com", user(back).email);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookAndAppleSignIn() throws Exception {
        MainActivity menu = launchToMenu();
        menu.findViewById(R.id.btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_login).performClick();
        // The Facebook button signs in here without further input and reopens the menu.
        menu = reopened(menu);
        User fb = user(menu);
        assertNotNull(fb.facebook);
        // A Facebook account is stored under an email made from its id at facebook.localhost; the
        // Apple account below follows the same pattern with apple.localhost.
        assertEquals("fb" + fb.facebook + "@facebook.localhost", fb.email);
        menu = logout(menu);

        menu.findViewById(R.id.btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apple_login).performClick();
        // The id passed here becomes the stored appleId.
        signInWithApple("001234.apple");
        menu = reopened(menu);
        assertEquals("001234.apple", user(menu).appleId);
        assertEquals("001234.apple@apple.localhost", user(menu).email);
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(menu).status());
    }

    @Test
    public void aSecondDeviceGetsTheOneDeviceAlert() {
        assertEquals(Integer.valueOf(1), Http.login("ada@example.com", "haslo", null, null, null, null, "other-device").Code);
        MainActivity menu = launchToMenu();
        openLogin(menu, "ada@example.com", "haslo");
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        assertEquals("Błąd logowania", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(user(menu));
    }

    /**
     * Logs out while the server no longer takes the stored token (as after a session that ran
     * out); gives the dialog that asks for the credential again, once it shows the given button.
     */
    private Dialog logoutAskedAgain(MainActivity menu, int button) {
        // Replaces the stored token with one the server refuses, so the logout cannot finish
        // without re-verification.
        DatabaseHelper.getUserLogic(menu).update("AccessToken", "stale");
        menu.findViewById(R.id.btnLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends once the newest dialog has the given control but no username field; the
        // login dialog also carries the Facebook and Apple buttons and must not match.
        host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(button) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtUsername) == null, 10_000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRefusedTokenAsksForTheCredentialAgainAndLogsOut() throws Exception {
        // An email account is asked for its password, and the right one completes the logout.
        MainActivity menu = login(launchToMenu(), "ewa@example.com", "haslo7");
        logoutAskedAgain(menu, R.id.txtPasswordVerify);
        reenterPassword("haslo7");
        menu = reopened(menu);
        assertEquals("Wylogowano", ShadowToast.getTextOfLatestToast());
        assertNull(user(menu));

        // The Facebook account confirms with Facebook, the Apple one with Apple.
        menu.findViewById(R.id.btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_login).performClick();
        menu = reopened(menu);
        // logoutAskedAgain returns the re-verify dialog; tapping its Facebook button signs in
        // again, completes the logout and leaves no user.
        logoutAskedAgain(menu, R.id.facebook_login).findViewById(R.id.facebook_login).performClick();
        menu = reopened(menu);
        assertNull(user(menu));

        menu.findViewById(R.id.btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apple_login).performClick();
        signInWithApple("000777.apple");
        menu = reopened(menu);
        logoutAskedAgain(menu, R.id.apple_login).findViewById(R.id.apple_login).performClick();
        // The Apple account re-verifies by playing Apple's page again with the same id.
        signInWithApple("000777.apple");
        menu = reopened(menu);
        assertNull(user(menu));
    }

    @Test
    public void aSessionTakenElsewhereLogsTheDeviceOut() {
        server.pollMillis = 5_000;
        MainActivity menu = launchToMenu();
        menu = login(menu, "iza@example.com", "haslo5");
        User me = user(menu);
        // The session ends elsewhere and another device takes the account.
        Map<String, String> logout = new HashMap<>();
        logout.put("accessToken", me.accessToken);
        logout.put("guid", me.guid);
        assertEquals(Integer.valueOf(3), Http.getPost(Http.Url.LOGOUT, logout, ServiceResult.class).Code);
        assertEquals(Integer.valueOf(1), Http.login("iza@example.com", "haslo5", null, null, null, null, "other-device").Code);

        MainActivity m = menu;
        host.runUntil(() -> {
            // Each pass advances the main looper's clock by 10 seconds, so delayed checks fire
            // without real waiting; the loop ends once the app replaces the menu.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return host.top() != m;
        }, 30_000);
        MainActivity out = host.waitFor(MainActivity.class, 10_000);
        // The replacement menu is started with invalid_session set and shows the automatic-logout
        // alert with no user stored.
        assertTrue(out.getIntent().getBooleanExtra("invalid_session", false));
        assertEquals("Automatyczne wylogowanie", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(user(out));
    }

    @Test
    public void activationEndDateAndExpiry() throws Exception {
        MainActivity menu = launchToMenu();
        menu = login(menu, "ala@example.com", "haslo3");
        menu.findViewById(R.id.btnActive).performClick();
        // An unpaid account tapping activation gets the not-paid toast and stays LOGGED.
        host.runUntil(() -> "Dostęp nie został opłacony".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(menu).status());

        // Refused credentials ask for the password, then the activation is asked again.
        DatabaseHelper.getUserLogic(menu).update("AccessToken", "stale");
        // Clearing toasts makes the checks below read only the toasts that this tap produces.
        ShadowToast.reset();
        menu.findViewById(R.id.btnActive).performClick();
        reenterPassword("haslo3");
        // The bad-credentials toast comes first; only after the password is re-entered does the
        // retried activation report not paid again.
        assertEquals("Niepoprawne dane logowania", ShadowToast.getTextOfLatestToast());
        host.runUntil(() -> "Dostęp nie został opłacony".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);

        // payAndActivate completes a 49.0 payment through the provider's notification, then taps
        // activation until the user is ACTIVE.
        payAndActivate(menu);
        assertEquals("Dostęp został aktywowany", ShadowToast.getTextOfLatestToast());
        MainActivity m = menu;
        // The end date is stored after activation, so it is polled for; it must lie in the future.
        host.runUntil(() -> user(m).endDate != null, 10_000);
        assertTrue(user(menu).endDate.getTime() > System.currentTimeMillis());

        // Once the end date has passed, the menu drops the access and says so.
        DatabaseHelper.getUserLogic(menu).update("EndDate", new Date(System.currentTimeMillis() - 60_000));
        // With the end date a minute in the past, the restarted menu shows the access alert, and
        // the user's status is back to LOGGED, not ACTIVE.
        menu.startActivity(new Intent(menu, MainActivity.class));
        MainActivity expired = reopened(menu);
        assertEquals("Dostęp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(expired).status());

        // With the server down the menu says there is no connection.
        server.stop();
        expired.findViewById(R.id.btnActive).performClick();
        host.runUntil(() -> "Brak połączenia z internetem".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000);
    }
}
