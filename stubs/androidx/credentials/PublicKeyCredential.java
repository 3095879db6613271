// Stand-in for androidx.credentials' PublicKeyCredential (passkeys; the stand-in never hands one out).
package androidx.credentials;

import android.os.Bundle;

public final class PublicKeyCredential extends Credential {
    private PublicKeyCredential() {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
    }
}
