package com.lively.browser.session;

import com.lively.browser.Authentication;

/**
 * The credentials of this run: for updates, and of the registration.
 */
public class Session {

    /**
     * Static and unsynchronised: one pair for the whole run, null until set.
     */
    public static Authentication update;

    public static Authentication register;
}
