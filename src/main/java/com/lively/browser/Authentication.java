/*
 * An immutable pair of a user name and password, set once in the constructor and read through the
 * two getters.
 */
package com.lively.browser;

/**
 * A user name and its password.
 */
public class Authentication {

    private final String user;

    private final String password;

    public Authentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
