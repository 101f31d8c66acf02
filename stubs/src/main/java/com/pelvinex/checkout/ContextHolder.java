/* Stand-in (stubs/): compile-only replacement for a part of the checkout SDK that is not in this tree; nothing in the app reaches it. */
package com.pelvinex.checkout;

import android.content.Context;

final class ContextHolder {
    static void attach(Context context) {
    }

    static void set(Context context) {
    }
}
