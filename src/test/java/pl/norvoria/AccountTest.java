package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserStatus;

public class AccountTest extends AppTest {

    /** Opens the login dialog from the header and signs in with email and password. */
    protected Dialog login(MainActivity menu, String email, String password) {
        menu.findViewById(R.id.btnLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        return dialog;
    }

    @Test
    public void loginWithEmailAndPassword() {
        MainActivity menu = launchToMenu();
        Dialog dialog = login(menu, "jan@example.com", "tajne1");
        host.runUntil(() -> !dialog.isShowing(), 10_000);
        assertEquals("Logowanie powiodło się. Aby mieć dostęp do wszystkich pytań wykup pakiet.", ShadowToast.getTextOfLatestToast());
        MainActivity refreshed = host.waitFor(MainActivity.class, 10_000);
        host.runUntil(() -> refreshed != menu || menu.isDestroyed(), 10_000);
        assertEquals(UserStatus.LOGGED, DatabaseHelper.getUserLogic(refreshed).status());
        assertEquals(View.GONE, refreshed.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, refreshed.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.VISIBLE, refreshed.findViewById(R.id.btnActive).getVisibility());
    }
}
