/*
 * Listener that receives the Integer result code of adding a payment.
 */
package pl.norvoria.interfaces;

public interface OnAddPaymentTaskCompleted {
    void onTaskCompleted(Integer code);
}
