// Stand-in for androidx.credentials' CredentialManager: there is no provider service or account sheet; each
// option of a request answers for itself (the Google ID options sign in the stand-in's test account) on the
// caller's executor. A test may make the next request end as cancelled by the user.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public final class CredentialManager {
    public static final Companion Companion = new Companion();
    private static volatile boolean cancelNext;

    public static final class Companion {
        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }

    /** Test-only: the next getCredential request ends as cancelled by the user. */
    public static void testCancelNextSignIn() {
        cancelNext = true;
    }

    /**
     * Unlike AndroidX, this stub ignores the cancellation signal, here and in
     * clearCredentialStateAsync.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final boolean cancel = cancelNext;
        cancelNext = false;
        executor.execute(() -> {
            try {
                if (cancel) {
                    throw new GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED",
                            "The user cancelled the sign-in.");
                }
                for (CredentialOption option : request.getCredentialOptions()) {
                    Credential credential = option.answer(context);
                    if (credential != null) {
                        callback.onResult(new GetCredentialResponse(credential));
                        return;
                    }
                }
                throw new NoCredentialException("No credentials available.");
            } catch (GetCredentialException e) {
                callback.onError(e);
            }
        });
    }

    /** Forgets which clients the accounts have signed in to, so the next filtered request finds none. */
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> {
            CredentialOption.grants.clear();
            callback.onResult(null);
        });
    }
}
