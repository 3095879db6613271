// Stand-in for androidx.credentials' PasswordCredential (the stand-in never hands one out).
package androidx.credentials;

import android.os.Bundle;

public final class PasswordCredential extends Credential {
    private PasswordCredential() {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
    }
}
