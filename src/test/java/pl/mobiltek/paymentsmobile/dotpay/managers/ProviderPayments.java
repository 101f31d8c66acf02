package pl.mobiltek.paymentsmobile.dotpay.managers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pl.mobiltek.paymentsmobile.dotpay.enums.StateType;
import pl.mobiltek.paymentsmobile.dotpay.model.PaymentInformation;

/**
 * Test-only: plays the payment provider. It sends the provider's notification to the server for a
 * payment id, and can make the client stand-in report a payment with a chosen state.
 */
public final class ProviderPayments {

    /** Completes the payment on the server, as the provider's notification would. */
    public static void notifyCompleted(String serverUrl, int paymentId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/Dotpay/Notify").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("control=" + paymentId + "&operation_status=completed").getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            throw new AssertionError("notify: " + conn.getResponseCode());
        }
    }

    private static StateType endState;
    private static String endServer;

    /** From now on the client stand-in ends payments in this state; COMPLETED also notifies. */
    public static void endPaymentsAs(StateType state, String serverUrl) {
        endState = state;
        endServer = serverUrl;
        if (PaymentManager.instance.getClass() == PaymentManager.class) {
            PaymentManager.instance = new PaymentManager() {
                @Override
                protected StateType settle(PaymentInformation paymentInformation) {
                    if (endState == StateType.COMPLETED) {
                        try {
                            notifyCompleted(endServer, Integer.parseInt(paymentInformation.getControl()));
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }
                    return endState;
                }
            };
        }
    }

    public static void reset() {
        PaymentManager.instance = new PaymentManager();
    }
}
