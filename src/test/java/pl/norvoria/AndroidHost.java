package pl.norvoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric, which records startService and startActivity without
 * running them: it starts the launcher activity and then every service and activity the app asks
 * for, keeping a back stack, the way the system would.
 */
public final class AndroidHost {
    static {
        // Android's URL handlers for http and https are its own (okhttp based), not the JDK's;
        // they let a POST body be written without setDoOutput and check host names their way.
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler()
                    : "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySet) {
            // set once per JVM
        }
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities started for a result, with the activity that waits for it and its request. */
    private final java.util.Map<Activity, Object[]> waiting = new java.util.HashMap<>();
    public final List<Service> services = new ArrayList<>();
    private final java.util.Map<String, ServiceController<? extends Service>> running = new java.util.HashMap<>();
    private int startId;

    /** Starts the activity that the manifest names as the launcher. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and hands on what the app starts until the condition holds. */
    public void runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top activity: " + top());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Hands an intent to the activity on top, as Android does for one already running. */
    public void newIntent(Intent intent) {
        stack.get(stack.size() - 1).newIntent(intent);
        step();
    }

    /** Waits for the given activity class to be on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMillis) {
        runUntil(() -> cls.isInstance(top()), timeoutMillis);
        return (T) top();
    }

    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        Intent activity;
        while ((activity = shadowApp.getNextStartedActivity()) != null) {
            start(activity);
        }
        running.values().removeIf(controller -> {
            boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
            if (stopped) {
                controller.destroy();
            }
            return stopped;
        });
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                Activity finished = stack.remove(i).pause().stop().destroy().get();
                Object[] caller = waiting.remove(finished);
                if (caller != null) {
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A running service gets each further start; one that stopped itself is destroyed. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, controller);
            services.add(controller.get());
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Ends the running services, as Android does when it needs their memory. */
    public void stopServices() {
        running.values().forEach(ServiceController::destroy);
        running.clear();
    }

    /** Intents for other apps (a store page, a browser) that the system would hand elsewhere. */
    public final List<Intent> external = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        int from = stack.size();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            from = 0;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (cls.isInstance(stack.get(i).get())) {
                    from = i;
                    break;
                }
            }
        }
        Activity caller = top();
        if (caller != null) {
            stack.get(stack.size() - 1).pause();
        }
        while (stack.size() > from) {
            stack.remove(stack.size() - 1).stop().destroy();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
        if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent)) {
            waiting.put(top(), new Object[] {caller, forResult.intent});
        }
    }
}
