/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
