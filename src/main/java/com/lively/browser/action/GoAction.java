/*
 * Opens a URL by starting explorer.exe with the URL as its own argument, and ignores any failure
 * to start that process.
 */
package com.lively.browser.action;

import java.io.IOException;

/**
 * Opens a page in the web browser.
 */
public class GoAction {

    private static final GoAction INSTANCE = new GoAction();

    public static GoAction getInstance() {
        return INSTANCE;
    }

    public void go(String url) {
        try {
            Runtime.getRuntime().exec(new String[] {"explorer.exe", url});
        } catch (IOException e) {
        }
    }
}
