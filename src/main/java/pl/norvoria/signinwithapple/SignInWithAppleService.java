/*
 * Starts an Apple sign-in. show() builds an authentication attempt from the stored configuration,
 * wraps it in a web-view dialog fragment, gives that fragment the caller's result callback and
 * shows it through the stored fragment manager. Each call builds a fresh attempt and dialog.
 */
package pl.norvoria.signinwithapple;

import androidx.fragment.app.FragmentManager;

import pl.norvoria.signinwithapple.view.SignInWebViewDialogFragment;

public class SignInWithAppleService {

    private final FragmentManager fragmentManager;
    private final SignInWithAppleConfiguration configuration;
    private final SignInWithAppleResult callback;

    public SignInWithAppleService(FragmentManager fragmentManager,
                                  SignInWithAppleConfiguration configuration,
                                  SignInWithAppleResult callback){

        this.fragmentManager = fragmentManager;
        this.configuration = configuration;
        this.callback = callback;
    }

    public void show() {

        SingInWithAppleAuthenticationAttempt attempt =
                SingInWithAppleAuthenticationAttempt
                        .create(this.configuration);

        SignInWebViewDialogFragment dialog =
                SignInWebViewDialogFragment.create(attempt);

        // The callback goes into a plain field on the fragment, not into its argument Bundle, so
        // it is not part of what the fragment saves.
        dialog.configure(this.callback);
        dialog.show(this.fragmentManager, "SigInWithApple360");
    }
}
