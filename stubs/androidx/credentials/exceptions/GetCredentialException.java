// Stand-in for androidx.credentials' GetCredentialException: a failed credential request, with its type.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    /**
     * Unlike AndroidX, this stub has no getType(); the type shows only in toString().
     */
    private final String type;

    public GetCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + type + ": " + getMessage();
    }
}
