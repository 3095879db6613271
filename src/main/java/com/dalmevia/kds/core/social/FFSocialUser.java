package com.dalmevia.kds.core.social;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A third-party account (Google 13, Facebook 10, VK 21, e-mail 102) as a sign-in plugin or the
 * passport server reports it; FFUserInfo keeps one per bind type.
 */
public class FFSocialUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public String id;
    public String name;
    public String email;
    public String avatar;
    public String token;
    public String tokenSecret;

    /**
     * Leaves out token and tokenSecret. A null field is dropped, since JSONObject.put removes a
     * key given null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("avatar", avatar);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        // Also leaves out both tokens.
        return "FFSocialUser{type=" + type + ", id='" + id + "', name='" + name + "', email='" + email + "', avatar='" + avatar + "'}";
    }
}
