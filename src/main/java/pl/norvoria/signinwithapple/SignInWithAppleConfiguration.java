/*
 * Holds the three Apple sign-in settings as public final strings, created only through the nested
 * Builder, whose chained setters each store one value and return the builder.
 */
package pl.norvoria.signinwithapple;

/**
 * The client id, redirect URI and scope that an Apple sign-in attempt is built from.
 */
public class SignInWithAppleConfiguration {

    public final String clientId;
    public final String redirectUri;
    public final String scope;

    private SignInWithAppleConfiguration(String clientId, String redirectUri, String scope) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    public static class Builder {
        private String clientId;
        private String redirectUri;
        private String scope;

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        /**
         * Nothing is checked here: any value never set is passed on as null, and calling a setter
         * twice before build keeps the last value.
         */
        public SignInWithAppleConfiguration build() {
            return new SignInWithAppleConfiguration(clientId, redirectUri, scope);
        }
    }
}
