// Stand-in for androidx.credentials' ClearCredentialException: clearing the sign-in state failed.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
}
