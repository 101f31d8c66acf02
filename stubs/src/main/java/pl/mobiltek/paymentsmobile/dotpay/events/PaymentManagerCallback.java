/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.events;

public interface PaymentManagerCallback {
    void onPaymentSuccess(PaymentEndedEventArgs eventArgs);

    void onPaymentFailure(PaymentEndedEventArgs eventArgs);
}
