package pl.norvoria;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.services.ValidService;

/**
 * Base of the app's tests: each runs the app in its host, and the static singletons that outlive
 * one test (the database helper, ORMLite's helper, the polling flag) are reset after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AndroidHost host = new AndroidHost();

    @After
    public void resetSingletons() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            OpenHelperManager.releaseHelper();
            instance.set(null, null);
        }
        ValidService.isIntentServiceRunning = false;
    }
}
