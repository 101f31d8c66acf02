/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
