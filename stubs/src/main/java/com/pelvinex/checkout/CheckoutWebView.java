/* Stand-in (stubs/): compile-only replacement for a part of the checkout SDK that is not in this tree; nothing in the app reaches it. */
package com.pelvinex.checkout;

import android.content.Context;
import android.webkit.WebView;

class CheckoutWebView extends WebView {
    CheckoutWebView(Context context) {
        super(context);
    }
}
