/*
 * Wraps one lazily created progress dialog for an activity; touching outside it does not close it,
 * and every show call reuses it.
 */
package pl.norvoria.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class Loader {
    private final Activity mActivity;
    private ProgressDialog mDialog;

    public Loader(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setTitle("Ładowanie");
            mDialog.setMessage("Proszę czekać...");
            mDialog.setCanceledOnTouchOutside(false);
        }

        mDialog.show();
    }

    public void hide() {
        // Dismissing is skipped once the activity is finishing or destroyed, when its window may
        // already be gone.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mDialog.dismiss();
        }
    }
}
