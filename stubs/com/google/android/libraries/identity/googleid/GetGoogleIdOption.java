// Stand-in for Google ID's GetGoogleIdOption: asks for the Google ID token of the device's account for a server
// client; with the filter on, only an account that has signed in to that client before answers. There is no
// account sheet, so auto-select is always in effect.
package com.google.android.libraries.identity.googleid;

import android.content.Context;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

public final class GetGoogleIdOption extends CredentialOption {
    private final boolean filterByAuthorizedAccounts;
    private final String serverClientId;

    private GetGoogleIdOption(boolean filterByAuthorizedAccounts, String serverClientId) {
        this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
        this.serverClientId = serverClientId;
    }

    @Override
    protected Credential answer(Context context) {
        if (filterByAuthorizedAccounts && !grants.contains(serverClientId)) {
            return null;
        }
        grants.add(serverClientId);
        return GoogleIdTokenCredential.signIn(serverClientId);
    }

    public static final class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private String serverClientId = "";

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * The flag is ignored, since there is no account sheet to skip.
         */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(filterByAuthorizedAccounts, serverClientId);
        }
    }
}
