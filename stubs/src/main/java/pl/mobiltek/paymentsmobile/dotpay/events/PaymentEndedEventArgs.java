/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.events;

import pl.mobiltek.paymentsmobile.dotpay.model.Json.PaymentResult;

public class PaymentEndedEventArgs {
    private final PaymentResult paymentResult;

    public PaymentEndedEventArgs(PaymentResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    public PaymentResult getPaymentResult() {
        return paymentResult;
    }
}
