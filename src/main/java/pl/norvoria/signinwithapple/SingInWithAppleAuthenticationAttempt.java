/*
 * Holds the two URLs an Apple sign-in needs: the authorize URL the web view opens, and the
 * redirect URL used to recognise the return page. create() derives both from a configuration, and
 * the Parcelable members let the pair travel inside a fragment's argument Bundle.
 */
package pl.norvoria.signinwithapple;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SingInWithAppleAuthenticationAttempt implements Parcelable {

    public String authenticationUri;
    public String redirectUri;

    public static SingInWithAppleAuthenticationAttempt create(
            SignInWithAppleConfiguration configuration) {

        // Uri.Builder encodes each appended value, so a scope such as "name email" is sent with an
        // encoded space. The form_post response mode has the result posted to the redirect URL
        // instead of being placed in the query.
        String authUri = Uri.parse("https://appleid.apple.com/auth/authorize")
                .buildUpon()
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("client_id", configuration.clientId)
                .appendQueryParameter("redirect_uri", configuration.redirectUri)
                .appendQueryParameter("scope", configuration.scope)
                .appendQueryParameter("response_mode", "form_post")
                .build()
                .toString();

        return new SingInWithAppleAuthenticationAttempt(authUri, configuration.redirectUri);
    }

    public SingInWithAppleAuthenticationAttempt(String authUri, String redirectUrl) {

        this.authenticationUri = authUri;
        this.redirectUri = redirectUrl;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; swapping either side would
     * swap the two URLs.
     */
    public SingInWithAppleAuthenticationAttempt(Parcel parcel) {

        this.authenticationUri = parcel.readString();
        this.redirectUri = parcel.readString();
    }

    public static final Parcelable.Creator<SingInWithAppleAuthenticationAttempt> CREATOR = new Parcelable.Creator<SingInWithAppleAuthenticationAttempt>() {
        @Override
        public SingInWithAppleAuthenticationAttempt createFromParcel(Parcel source) {
            return new SingInWithAppleAuthenticationAttempt(source);
        }

        @Override
        public SingInWithAppleAuthenticationAttempt[] newArray(int size) {
            return new SingInWithAppleAuthenticationAttempt[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.authenticationUri);
        dest.writeString(this.redirectUri);
    }

}
