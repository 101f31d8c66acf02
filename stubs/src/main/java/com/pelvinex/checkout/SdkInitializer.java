/* Stand-in (stubs/): compile-only replacement for a part of the checkout SDK that is not in this tree; nothing in the app reaches it. */
package com.pelvinex.checkout;

final class SdkInitializer {
    static void start() {
    }
}
