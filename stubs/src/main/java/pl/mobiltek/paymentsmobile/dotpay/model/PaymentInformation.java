/* Stand-in (stubs/) for the Dotpay payment SDK: billing is not rebuilt. Every payment ends unpaid
   (REJECTED), reported to the callback. */
package pl.mobiltek.paymentsmobile.dotpay.model;

import java.util.Map;

/**
 * Carries fixed merchant, amount, description and currency plus settable maps and control; only
 * control can be read back.
 */
public class PaymentInformation {
    private final String merchantId;
    private final double amount;
    private final String description;
    private final String currency;
    private Map<String, String> senderInformation;
    private Map<String, String> additionalInformation;
    private String control;

    public PaymentInformation(String merchantId, double amount, String description, String currency) {
        this.merchantId = merchantId;
        this.amount = amount;
        this.description = description;
        this.currency = currency;
    }

    public void setSenderInformation(Map<String, String> senderInformation) {
        this.senderInformation = senderInformation;
    }

    public void setAdditionalInformation(Map<String, String> additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public String getControl() {
        return control;
    }
}
