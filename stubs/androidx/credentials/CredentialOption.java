// Stand-in for androidx.credentials' CredentialOption: a kind of credential a request asks for. With no provider
// service the option answers itself; grants holds the clients the accounts have signed in to.
package androidx.credentials;

import android.content.Context;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CredentialOption {
    protected static final Set<String> grants = ConcurrentHashMap.newKeySet();

    /** The credential this option yields, or null when it has none to offer. */
    protected abstract Credential answer(Context context) throws GetCredentialException;
}
