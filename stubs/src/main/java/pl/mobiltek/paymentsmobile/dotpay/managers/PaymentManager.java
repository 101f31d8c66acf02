/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import pl.mobiltek.paymentsmobile.dotpay.enums.StateType;
import pl.mobiltek.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.mobiltek.paymentsmobile.dotpay.events.PaymentManagerCallback;
import pl.mobiltek.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.mobiltek.paymentsmobile.dotpay.model.PaymentInformation;

public class PaymentManager {
    static PaymentManager instance = new PaymentManager();
    private PaymentManagerCallback mCallback;

    protected PaymentManager() {
    }

    public static PaymentManager getInstance() {
        return instance;
    }

    public void setApplicationLanguage(String language) {
    }

    public void setApplicationVersion(String version) {
    }

    public void setPaymentManagerCallback(PaymentManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Ends the payment with the state that settle gives (none: the payment failed) and reports it
     * on the main thread.
     */
    public void initialize(Context context, PaymentInformation paymentInformation) {
        StateType state = settle(paymentInformation);
        PaymentEndedEventArgs result = new PaymentEndedEventArgs(new PaymentResult(state));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == null) {
                mCallback.onPaymentFailure(result);
            } else {
                mCallback.onPaymentSuccess(result);
            }
        });
    }

    /** No payment is ever taken here, so every one ends unpaid. */
    protected StateType settle(PaymentInformation paymentInformation) {
        return StateType.REJECTED;
    }
}
