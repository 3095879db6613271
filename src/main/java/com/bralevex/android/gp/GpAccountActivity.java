/*
 * Runs a Google sign-in through Credential Manager and hands the outcome to
 * GoogleAccountImpl.getInstance().onLoginFinished. onCreate checks the server client id in
 * GoogleAccountImpl.VALUE_TOKEN. It then starts a silent request when the "type" extra is "login",
 * and the interactive Sign in with Google request for any other non-empty value. Both requests go
 * through startSignInFlow, whose callbacks run on a shared single-thread executor; a
 * NoCredentialException from the silent request triggers one interactive retry, tracked by
 * oneTapStatus. handleSignIn reports success only for a Google ID token credential, with profile
 * claims read from its payload, and each path that reports a result finishes the activity first.
 */
package com.bralevex.android.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GpAccountActivity extends Activity
{
    private static final String TAG = "GpAccountActivity#";

    // one thread for every sign-in request of the process: onResult and onError run off the main thread
    private static final Executor CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Created in onCreate only after the token check passes, so startSignInFlow relies on onCreate
     * having got that far. It is volatile because the interactive retry reads it on the callback
     * thread.
     */
    private volatile CredentialManager credentialManager;

    /**
     * Set true once the interactive request starts. onError reads it on the executor thread to
     * decide whether a NoCredentialException falls back or is reported, so an empty interactive
     * result does not start yet another interactive attempt.
     */
    private volatile boolean oneTapStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PlainLogger.d(TAG + "onCreate(...) called");

        // The same value is the server client id for both credential options, so an empty one is
        // rejected here with code -1 before any request is built.
        if(StringUtils.isNullOrEmpty(GoogleAccountImpl.VALUE_TOKEN))
        {
            this.finish();
            GoogleAccountImpl.getInstance().onLoginFinished(-1,"Google Token is null or empty.",new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
            return;
        }

        credentialManager = CredentialManager.Companion.create(this);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");

        // A missing or empty "type" extra starts neither request and reports nothing, leaving the
        // activity open.
        if(!TextUtils.isEmpty(type))
        {
            // Only the exact string "login" selects the silent path; any other non-empty value,
            // for example "switch", opens the interactive UI.
            if(type.equals("login"))
            {
                signInSilently();
            }
            else
            {
                showInteractiveSignInUI();
            }
        }
    }

    private void signInSilently()
    {
        PlainLogger.d(TAG + "signInSilently() called");
        // Restricting to already authorized accounts and enabling auto-select lets the request
        // return without user interaction when exactly one such account exists. With none, the
        // request fails with NoCredentialException, which onError turns into the interactive flow.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setServerClientId(GoogleAccountImpl.VALUE_TOKEN)
                .setAutoSelectEnabled(true)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
        startSignInFlow(request);
    }

    private void showInteractiveSignInUI()
    {
        PlainLogger.d(TAG + "showInteractiveSignInUI() called");
        // Set before the request is issued, so an error arriving for this request already sees the
        // flag.
        oneTapStatus = true;
        GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(GoogleAccountImpl.VALUE_TOKEN)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
        startSignInFlow(request);
    }

    private void startSignInFlow(GetCredentialRequest request)
    {
        PlainLogger.d(TAG + "startSignInFlow(...) called");
        // The cancel listener clears oneTapStatus, so after a cancellation a later
        // NoCredentialException would again be treated as coming from the silent request.
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() ->
        {
            if (oneTapStatus)
            {
                oneTapStatus = false;
            }
            PlainLogger.w(TAG + "#Preparing credentials with Google was cancelled.");
        });
        // The activity is passed as the context for any account picker. onResult and onError are
        // delivered on CALLBACK_EXECUTOR, not the main thread, so everything they call, including
        // showInteractiveSignInUI, runs there.
        credentialManager.getCredentialAsync(this, request, cancellationSignal, CALLBACK_EXECUTOR, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
        {
            @Override
            public void onResult(GetCredentialResponse result)
            {
                PlainLogger.d(TAG + "CredentialManagerCallback.onResult(...) called");
                handleSignIn(result);
            }

            @Override
            public void onError(GetCredentialException e)
            {
                PlainLogger.e(TAG + "CredentialManagerCallback.onError(...) called , " + e);
                // An empty silent sign-in falls back to the interactive UI once; a NoCredentialException
                // from the interactive request (oneTapStatus set) is reported like any other error.
                if (e instanceof NoCredentialException && !oneTapStatus)
                {
                    PlainLogger.w(TAG + "No credentials found. Prompting user to sign in manually.");
                    // No authorized account available, fall back to the interactive sign-in UI.
                    showInteractiveSignInUI();
                }
                else
                {
                    // Any other error, including NoCredentialException once oneTapStatus is set,
                    // finishes and reports code 12501 with the exception message and an account
                    // info carrying only the account type.
                    GpAccountActivity.this.finish();
                    GoogleAccountImpl.getInstance().onLoginFinished(12501,e.getMessage(),new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
                }
            }
        });
    }

    /**
     * Runs on the callback thread with a successful response; only a CustomCredential of the
     * Google ID token type leads to a success report.
     */
    private void handleSignIn(GetCredentialResponse result)
    {
        PlainLogger.d(TAG + "handleSignIn(...) called");

        Credential credential = result.getCredential();
        // The passkey and password branches only log an error; they neither finish the activity
        // nor report a result.
        if (credential instanceof PublicKeyCredential)
        {
            PlainLogger.e(TAG + "credential is instance of PublicKeyCredential");
        }
        else if (credential instanceof PasswordCredential)
        {
            PlainLogger.e(TAG + "credential is instance of PasswordCredential");
        }
        else if (credential instanceof CustomCredential)
        {
            PlainLogger.d(TAG + "credential is instance of CustomCredential");

            // Custom credentials of any other type go to the else branch below and are reported
            // with code -1.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType()))
            {
                try
                {
                    // createFrom throws on data that is not a valid Google ID token bundle; the
                    // outer catch then finishes and reports -1 with the exception message.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    String idToken = googleIdTokenCredential.getIdToken();
                    PlainLogger.d(TAG + "idToken received");

                    // These defaults remain when payload decoding fails, so a parse problem never
                    // blocks the success report.
                    String googleID = "";
                    String email = "";
                    String userName = "";
                    String avatarPath = "";
                    try
                    {
                        // The ID token is a JWT of the form header.payload.signature; for
                        // "aaa.bbb.ccc", split[1] is "bbb", the base64url-encoded JSON claims. A
                        // token without a dot makes split[1] throw, and the inner catch absorbs
                        // that.
                        String[] split = idToken.split("\\.");
                        String base64EncodedBody = split[1];

                        // URL_SAFE matches the base64url alphabet of JWT segments, which uses '-'
                        // and '_' in place of '+' and '/'.
                        String data = new String(Base64.decode(base64EncodedBody, Base64.URL_SAFE), "UTF-8");
                        JSONObject loginInfo = new JSONObject(data);
                        PlainLogger.d(TAG + "jsonPayload: " + loginInfo);
                        // optString returns the given "" for a missing claim, so each field is
                        // filled independently. sub is the account's stable id and picture the
                        // avatar URL.
                        googleID = loginInfo.optString("sub", "");
                        email = loginInfo.optString("email", "");
                        userName = loginInfo.optString("name", "");
                        avatarPath = loginInfo.optString("picture", "");
                    }
                    catch (Throwable t)
                    {
                        // Fields not read from the token payload stay empty.
                    }

                    // The raw ID token is always attached, even when every profile field stayed
                    // empty.
                    AuthorizedAccountInfo info = new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE);
                    info.setId(googleID);
                    info.setEmail(email);
                    info.setName(userName);
                    info.setAvatar(avatarPath);
                    info.setToken(idToken);

                    GpAccountActivity.this.finish();
                    GoogleAccountImpl.getInstance().onLoginFinished(ResultConstants.SUCCEEDED_CODE,"success",info);

                }
                catch (Exception e)
                {
                    PlainLogger.e(TAG + "#Error :" + e.getMessage());
                    GpAccountActivity.this.finish();
                    GoogleAccountImpl.getInstance().onLoginFinished(-1,e.getMessage(),new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
                }
            }
            else
            {
                PlainLogger.e(TAG + "#Unexpected type of credential");
                GpAccountActivity.this.finish();
                GoogleAccountImpl.getInstance().onLoginFinished(-1,"Catch any unrecognized custom credential type here.", new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
            }
        }
        else
        {
            // Any credential class not matched above is reported with code -1.
            PlainLogger.e(TAG + "#Unexpected type of credential");
            GpAccountActivity.this.finish();
            GoogleAccountImpl.getInstance().onLoginFinished(-1,"Unexpected type of credential", new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
        }
    }

    /**
     * Both overrides only log; the sign-in result arrives through the CredentialManager callback,
     * not through onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PlainLogger.d(TAG + "onActivityResult(...) called");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PlainLogger.d(TAG + "onResume() called");
    }
}
