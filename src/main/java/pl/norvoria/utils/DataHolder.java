/*
 * Keeps two process-wide flags in static fields, so every caller sees the same values; they are
 * not persisted and start as false again when the process restarts.
 */
package pl.norvoria.utils;

public class DataHolder {
    private static boolean mIsAuthFromPricing = false;
    private static boolean reopenTest = false;

    public static boolean isAuthFromPricing() {
        return mIsAuthFromPricing;
    }

    public static void setAuthFromPricing(boolean isAuthFromPricing) {
        mIsAuthFromPricing = isAuthFromPricing;
    }

    public static boolean reopenTest() {
        return reopenTest;
    }

    public static void setReopenTest(boolean bool) {
        reopenTest = bool;
    }
}
