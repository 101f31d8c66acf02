/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.model.Json;

import pl.mobiltek.paymentsmobile.dotpay.enums.StateType;

public class PaymentResult {
    private final StateType stateType;

    public PaymentResult(StateType stateType) {
        this.stateType = stateType;
    }

    public StateType getStateType() {
        return stateType;
    }
}
