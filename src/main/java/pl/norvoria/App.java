/*
 * At process start, initializes the payments SDK, then replaces the MONOSPACE typeface with the
 * bundled OpenSans font.
 */
package pl.norvoria;

import android.app.Application;

import pl.mobiltek.paymentsmobile.dotpay.AppSDK;
import pl.norvoria.utils.FontsOverride;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppSDK.initialize(this);
        FontsOverride.setDefaultFont(this, "MONOSPACE", "OpenSans-Regular.ttf");
    }
}
