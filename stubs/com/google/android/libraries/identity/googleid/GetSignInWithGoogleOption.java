// Stand-in for Google ID's GetSignInWithGoogleOption: the "Sign in with Google" flow; the device's account signs
// in to the server client (no sheet is shown) and answers its Google ID token.
package com.google.android.libraries.identity.googleid;

import android.content.Context;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;

    private GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    protected Credential answer(Context context) {
        grants.add(serverClientId);
        return GoogleIdTokenCredential.signIn(serverClientId);
    }

    public static final class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
