/*
 * Exposes a status code and message through getters only; nothing here assigns them.
 */
package pl.norvoria.utils;

public class HttpError {
    private int statusCode;
    private String message;

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getMessage() {
        return this.message;
    }
}
