// Stand-in for androidx.credentials' ClearCredentialStateRequest: asks to clear the sign-in state.
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
