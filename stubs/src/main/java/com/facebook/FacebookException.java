/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
