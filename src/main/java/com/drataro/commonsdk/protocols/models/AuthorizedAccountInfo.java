/*
 * Mutable holder for one signed-in account's details, tied to an account type at construction. The
 * fields are volatile, so a value set on one thread is seen by reads on another. Two fields read
 * together may still come from different updates.
 */
package com.drataro.commonsdk.protocols.models;

/**
 * The account an account plug-in signed in, for the account type given; every string is "" until set.
 */
public class AuthorizedAccountInfo {

    private final int accountType;
    /**
     * Starts as the empty string, so a getter returns null only if a setter was given null.
     */
    private volatile String id = "";
    private volatile String name = "";
    private volatile String email = "";
    private volatile String avatar = "";
    private volatile String token = "";
    private volatile String tokenSecret = "";

    public AuthorizedAccountInfo(int accountType) {
        this.accountType = accountType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
