/*
 * Callback for the three outcomes of an Apple sign-in attempt.
 */
package pl.norvoria.signinwithapple;

public interface SignInWithAppleResult {

    void Success(String userId, String code);
    void Failure();
    void Cancel();
}
