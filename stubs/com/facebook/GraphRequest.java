// Stand-in for the Facebook SDK's GraphRequest: answers the "me" path itself from the stand-in login's access token
// (id, and name, email, picture as the "fields" parameter asks); callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers only the "me" path, locally from the stub login's own token, and sends nothing over the
 * network, unlike the SDK, which sends every path to the Graph API.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Pattern PICTURE = Pattern.compile("picture(?:\\.width\\((\\d+)\\))?(?:\\.height\\((\\d+)\\))?");
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing where the SDK's version returns a GraphRequestAsyncTask, and answers the
     * requests one by one in a single main-looper post.
     */
    public static void executeBatchAsync(GraphRequestBatch batch) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : batch.requests) {
                GraphResponse response = request.answer();
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            }
        });
    }

    /** The stand-in login's token carries the user (base64url JSON before the '.'), as the Graph side knows it. */
    private GraphResponse answer() {
        JSONObject user;
        try {
            String payload = accessToken.getToken().split("\\.")[0];
            user = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return error(190, "OAuthException", "Invalid OAuth access token.");
        }
        if (accessToken.isExpired()) {
            return error(190, "OAuthException", "Error validating access token: Session has expired.");
        }
        if (!"me".equals(graphPath)) {
            return error(100, "GraphMethodException", "Unsupported get request: " + graphPath);
        }
        try {
            JSONObject me = new JSONObject().put("id", user.optString("id"));
            for (String field : parameters.getString("fields", "").split(",")) {
                Matcher picture = PICTURE.matcher(field);
                if (field.equals("name") || field.equals("email")) {
                    me.put(field, user.optString(field));
                } else if (picture.matches()) {
                    String width = picture.group(1) == null ? "50" : picture.group(1);
                    String height = picture.group(2) == null ? "50" : picture.group(2);
                    me.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("height", Integer.parseInt(height)).put("width", Integer.parseInt(width))
                            .put("is_silhouette", false)
                            .put("url", "https://example.com/fb/" + user.optString("id")
                                    + "/picture?width=" + width + "&height=" + height)));
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return error(1, "GraphMethodException", e.getMessage());
        }
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }
}
