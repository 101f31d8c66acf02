/*
 * Groups static helpers for starting and stopping the SDK and for reading device, package and view
 * details. initialize attaches a context, updates BridgeHelper, applies the given Profile through
 * ProfileManager and flushes EventQueue; setup and reset run the matching teardown, clearing
 * ContextHolder and resetting ProfileManager before the same flush. initAll and initCore both
 * prepare TaskRunner, EventQueue, CacheStore and ProfileManager in that order. Constant strings
 * come from decode, which reads the static table, offset and mode flags that initDecoder fills
 * during class initialization, and all methods share the flowState and flowCounter fields.
 */
package com.pelvinex.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import java.util.Iterator;

/**
 * Starts and stops the SDK components and offers device and package helpers.
 */
final class SdkBootstrap {

    // State of the opaque predicates that guard the branches below.
    private static int flowState = 1;
    /**
     * Subtracted from each table entry by decode.
     */
    private static int decodeOffset;
    /**
     * When true, decode takes the byte path and ignores the char and code inputs.
     */
    private static boolean decodeFromBytes;
    /**
     * Chooses the char path over the int-code path when the byte path is off.
     */
    private static boolean decodeFromChars;
    /**
     * Lookup table that decode indexes with each input unit shifted by delta.
     */
    private static char[] decodeTable;
    private static int flowCounter;

    static {
        // Fills the decoder fields first, so every later decode call in this class sees them set.
        initDecoder();
        int i = flowState + 5;
        flowCounter = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 0) {
            try {
                int i1 = 27 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Order here is attach the context, update the bridge, apply the profile, then flush the event
     * queue; setup runs its teardown in the same order.
     */
    static void initialize(Context context, Profile profile) {
        int i = flowState + 75;
        flowCounter = i % 128;
        if ((i % 2 != 0 ? 21 : 59) != 59) {
            ContextHolder.attach(context);
            BridgeHelper.BridgeMode bridgeMode = BridgeHelper.BridgeMode.START;
            BridgeHelper.update();
            ProfileManager.apply(context, profile);
            EventQueue.flush();
            try {
                ((SdkBootstrap) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        } else {
            ContextHolder.attach(context);
            BridgeHelper.BridgeMode bridgeMode2 = BridgeHelper.BridgeMode.START;
            BridgeHelper.update();
            ProfileManager.apply(context, profile);
            EventQueue.flush();
        }
    }

    static void initAll() {
        int i = flowCounter + 29;
        flowState = i % 128;
        int i1 = i % 2;
        // Preparation order is task runner, event queue, cache store, profile manager; initCore
        // uses the same sequence.
        TaskRunner.prepare();
        EventQueue.prepare();
        CacheStore.prepare();
        ProfileManager.prepare();
        int i2 = flowCounter + 77;
        flowState = i2 % 128;
        if ((i2 % 2 != 0 ? 33 : 77) != 33) {
            try {
                int i3 = 70 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Despite its name this is teardown: it clears ContextHolder with null, updates the bridge,
     * resets ProfileManager with the given context and flushes EventQueue; reset passes null, so
     * ProfileManager.reset then receives a null context.
     */
    static void setup(Context context) {
        int i = flowState + 25;
        flowCounter = i % 128;
        int i1 = i % 2;
        ContextHolder.set(null);
        BridgeHelper.BridgeMode bridgeMode = BridgeHelper.BridgeMode.STOP;
        BridgeHelper.update();
        ProfileManager.reset(context);
        EventQueue.flush();
        int i2 = flowCounter + 63;
        flowState = i2 % 128;
        int i3 = i2 % 2;
    }

    // Stops the bridge and drops the held context once the last button is detached.
    static void reset() {
        setup(null);
    }

    /**
     * Appends decoded segments to the WebView's own user agent string; both values of variant fill
     * str through the same decode call, so variant changes only the counter updates.
     */
    static String buildUserAgent(WebView webView, boolean variant) {
        String str;
        int i = flowState + 19;
        flowCounter = i % 128;
        int i1 = i % 2;
        if ((variant ? 69 : 29) != 69) {
            str = decode(127, null, null, "").intern();
        } else {
            str = decode(127, null, null, "").intern();
            int i2 = flowState + 65;
            flowCounter = i2 % 128;
            int i3 = i2 % 2;
        }
        // Reads the settings from the passed WebView, so webView must be non-null.
        String userAgentString = webView.getSettings().getUserAgentString();
        return new StringBuilder().append(userAgentString)
                .append(decode(127, null, null, "").intern()).append(str)
                .append(decode(127, null, null, "").intern())
                .append(decode(127, null, null, "").intern()).toString();
    }

    /**
     * Returns the view's context when it is an Activity; otherwise walks ContextWrapper base
     * contexts until one is an Activity, and returns null if the chain ends first, as with an
     * application context.
     */
    static Activity getActivity(View view) {
        Context context;
        int i = flowCounter + 15;
        flowState = i % 128;
        notActivity: {
            if ((i % 2 == 0 ? 83 : 92) != 83) {
                context = view.getContext();
                if (!(context instanceof Activity)) {
                    break notActivity;
                }
            } else {
                context = view.getContext();
                boolean isActivity = context instanceof Activity;
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable th) {
                    throw th;
                }
                if (!isActivity) {
                    break notActivity;
                }
            }
            Activity activity = (Activity) context;
            int i1 = flowCounter + 55;
            flowState = i1 % 128;
            int i2 = i1 % 2;
            return activity;
        }
        // Unwrap context wrappers until an activity is found.
        for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            int i1 = flowCounter + 61;
            int i2 = i1 % 128;
            flowState = i2;
            int i3 = i1 % 2;
            // The first pass re-tests the view's own context, which already failed the check, so a
            // match here comes from some base context.
            if ((context instanceof Activity ? 1 : 0) != 0) {
                i2 += 73;
                flowCounter = i2 % 128;
                int i4 = i2 % 2;
                return (Activity) context;
            }
        }
        return null;
    }

    /**
     * Scans installed packages (flags 0) and compares names ignoring case, so com.example.App
     * matches com.example.app.
     */
    static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        Iterator<PackageInfo> it;
        try {
            // Any failure while listing packages yields false instead of propagating.
            it = context.getPackageManager().getInstalledPackages(0).iterator();
        } catch (Exception e) {
            return installed;
        }
        while (true) {
            int match;
            try {
                if (!it.hasNext()) {
                    return installed;
                }
                match = it.next().packageName.equalsIgnoreCase(packageName) ? 86 : 75;
            } catch (Exception e) {
                // An exception thrown during iteration also ends the scan with false.
                break;
            }
            // Non-matching entries continue the scan; the first match stops it.
            if (match != 86) {
                int i1 = flowCounter + 97;
                flowState = i1 % 128;
                int i2 = i1 % 2;
                continue;
            }
            int i1 = flowState + 3;
            flowCounter = i1 % 128;
            if ((i1 % 2 != 0 ? 1 : 0) != 1) {
                installed = true;
            }
            return installed;
        }
        return installed;
    }

    /**
     * Avoids repeating the maker when the model already starts with it: manufacturer Acme and
     * model Acme X1 give ACME X1, while model X1 gives ACME, then a decoded separator, then X1,
     * with the model left in its own case.
     */
    static String getDeviceName() {
        String manufacturer;
        String model;
        int i = flowState + 75;
        flowCounter = i % 128;
        notPrefixed: {
            if ((i % 2 != 0 ? 30 : 57) != 57) {
                manufacturer = Build.MANUFACTURER;
                model = Build.MODEL;
                boolean startsWith = model.startsWith(manufacturer);
                try {
                    ((SdkBootstrap) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
                if (!startsWith) {
                    break notPrefixed;
                }
            } else {
                manufacturer = Build.MANUFACTURER;
                model = Build.MODEL;
                // startsWith is case-sensitive, so model acme X1 with manufacturer Acme takes the
                // joined form.
                if (!model.startsWith(manufacturer)) {
                    break notPrefixed;
                }
            }
            int i1 = flowState + 83;
            flowCounter = i1 % 128;
            String name;
            if ((i1 % 2 != 0 ? 3 : 35) != 35) {
                name = model.toUpperCase();
                try {
                    ((SdkBootstrap) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                name = model.toUpperCase();
            }
            return name;
        }
        return new StringBuilder().append(manufacturer.toUpperCase()).append(decode(127, null, null, "").intern())
                .append(model).toString();
    }

    /**
     * Asks PackageManager for the application label; a lookup error or an empty label falls back
     * to packageName, or to a decoded default when packageName is null or empty.
     */
    static String getAppLabel(Context context, String packageName) {
        int i = flowState + 99;
        flowCounter = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        labelEmpty: {
            lookupFailed: {
                String label;
                int empty;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    // 128 is PackageManager.GET_META_DATA; the label is cast to String, so a
                    // CharSequence of another type throws and takes the lookup-failed path.
                    label = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName,
                            128));
                    empty = !label.isEmpty() ? 0 : 1;
                } catch (Exception e) {
                    break lookupFailed;
                }
                if (empty != 0) {
                    int i3 = flowState + 69;
                    flowCounter = i3 % 128;
                    int i4 = i3 % 2;
                    break labelEmpty;
                }
                int i3 = flowState + 79;
                flowCounter = i3 % 128;
                if (i3 % 2 == 0) {
                    return label;
                }
                try {
                    ((SdkBootstrap) null).superHashCode();
                    return label;
                } catch (Exception e) {
                    // Falls through to the fallback below.
                }
            }
            decode(127, null, null, "").intern();
        }
        // The null check comes before isEmpty, so a null packageName never reaches isEmpty.
        if ((packageName != null ? 1 : i2) != 1 || packageName.isEmpty()) {
            String fallback = decode(127, null, null, "").intern();
            int i3 = flowState + 93;
            flowCounter = i3 % 128;
            int i4 = i3 % 2;
            return fallback;
        }
        return packageName;
    }

    /**
     * Returns the versionName of the named package, or -1 as text when the package is not found;
     * other exceptions propagate.
     */
    static String getAppVersion(Context context, String packageName) {
        int i = flowState + 97;
        flowCounter = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        String versionName;
        try {
            // The flags are 0 or 1 (PackageManager.GET_ACTIVITIES) by the parity of flowState;
            // either way only versionName is read, and it can be null when the package declares
            // none.
            versionName = (i1 != 0 ? context.getPackageManager().getPackageInfo(packageName, 0)
                    : context.getPackageManager().getPackageInfo(packageName, 1)).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.toString(-1);
        }
        int i2 = flowState + 117;
        flowCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 37 : 71) != 71) {
            try {
                ((SdkBootstrap) null).superHashCode();
                return versionName;
            } catch (Throwable th) {
                throw th;
            }
        }
        return versionName;
    }

    /**
     * Same four prepare calls in the same order as initAll.
     */
    static void initCore() {
        int i = flowCounter + 49;
        flowState = i % 128;
        if ((i % 2 == 0 ? 39 : 3) != 3) {
            TaskRunner.prepare();
            EventQueue.prepare();
            CacheStore.prepare();
            ProfileManager.prepare();
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            TaskRunner.prepare();
            EventQueue.prepare();
            CacheStore.prepare();
            ProfileManager.prepare();
        }
    }

    // Decodes an obfuscated string through the lookup table.
    private static String decode(int delta, String chars, int[] codes, String bytes) {
        // Byte mode wins when decodeFromBytes is set; otherwise decodeFromChars picks chars over
        // codes. Each mode reads its input from the end, so output position i takes input
        // length-1-i: with three units, result[0] comes from the last one.
        try {
            byte[] bs = (byte[]) (bytes != null ? bytes.getBytes("") : bytes);
            char[] cs = (char[]) (chars != null ? chars.toCharArray() : chars);
            char[] table = decodeTable;
            int offset = decodeOffset;
            int mode = decodeFromBytes ? 81 : 85;
            int i3 = 0;
            if (mode != 85) {
                int length = bs.length;
                char[] result = new char[length];
                for (; i3 < length; i3++) {
                    // Each byte, shifted by delta, indexes the table, and offset is subtracted
                    // from the entry before the char cast.
                    result[i3] = (char) (table[bs[length - 1 - i3] + delta] - offset);
                }
                return new String(result);
            }
            if (decodeFromChars) {
                int length = cs.length;
                char[] result = new char[length];
                int i4 = 0;
                while ((i4 < length ? 0 : 1) != 1) {
                    int i5 = flowState + 29;
                    int i6 = i5 % 128;
                    flowCounter = i6;
                    if (i5 % 2 != 0) {
                        result[i4] = (char) (table[cs[length / 0 << i4] % delta] << offset);
                        i4 += 68;
                    } else {
                        // Char path: the input char minus delta indexes the table, then offset is
                        // subtracted, with input order reversed.
                        result[i4] = (char) (table[cs[length - 1 - i4] - delta] - offset);
                        i4++;
                    }
                    i6 += 115;
                    flowState = i6 % 128;
                    int i7 = i6 % 2;
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            int i4 = flowState + 9;
            flowCounter = i4 % 128;
            int i5 = i4 % 2;
            for (int i6 = 0; (i6 < length ? 0 : 1) == 0; i6++) {
                // Int-code path follows the char path's rule: reversed order, code minus delta as
                // the index, minus offset.
                result[i6] = (char) (table[codes[length - 1 - i6] - delta] - offset);
            }
            return new String(result);
        } catch (Throwable t) {
            // Checked and unchecked failures alike leave through rethrow, so callers need no
            // throws clause.
            throw rethrow(t);
        }
    }

    /**
     * Called from the static initializer; with decodeFromBytes set to true, the byte path is the
     * one decode takes.
     */
    static void initDecoder() {
        decodeTable = new char[]{};
        decodeFromChars = true;
        decodeOffset = 166;
        decodeFromBytes = true;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so any Throwable, checked ones
        // included, is thrown as is; the RuntimeException return type only lets callers write
        // throw rethrow(t) so the compiler sees the path end.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
