/* Stand-in (stubs/): compile-only replacement for a part of the checkout SDK that is not in this tree; nothing in the app reaches it. */
package com.pelvinex.checkout;

import android.content.Context;

import java.util.EnumSet;

final class CheckoutStorage {
    interface StorageCallback {
        void onValue(Object value);
    }

    CheckoutStorage(Context context, String name) {
    }

    void load(String key, StorageCallback callback) {
    }

    void store(String key, String value, EnumSet<StorageFlag> flags, String tag) {
    }

    void close() {
    }
}
