/*
 * Checks the update credentials after a trial start. The loopback server takes only alice /
 * secret, so a stored secret passes without any dialog. A stored old password brings up the update
 * dialog, and its entries are kept in the preferences and in Session.update. Subscribe and Cancel
 * each open the purchase page.
 */
package com.jalrodex.explorer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;

import java.util.List;

import org.junit.Test;

public class UpdateCredentialsTest extends FrameworkTest {

    static final String PURCHASE = "http://www.vendor.example/purchase.html";

    /** The start, Trial pressed, on the stored user and password. */
    static void start(String password) throws Exception {
        UiSteps.fresh();
        Preference.setString(UiSteps.NODE, "user", "alice");
        Preference.setString(UiSteps.NODE, "password", password);
        // The hand presses Trial, so the start goes past the gate and loads the stored user and
        // password.
        UiSteps.start(UiSteps::trial);
    }

    @Test
    public void acceptedStoredCredentialsOpenNoDialog() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        start("secret");
        assertEquals(200, UiSteps.request(null)); // a dialog would fail on the null hand
    }

    @Test
    public void refusedStoredCredentialsAreAskedForAndStored() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        start("old");
        assertEquals(200, UiSteps.request(shell -> {
            UpdateUserDialog dialog = (UpdateUserDialog) shell.getData();
            assertEquals(UiSteps.REALM, dialog.message);
            dialog.usernameField.setText("alice");
            dialog.passwordField.setText("secret");
            UiSteps.press(UiSteps.button(shell, "Update"));
        }));
        // The accepted entries replace the stored old password.
        assertEquals("alice secret", UiSteps.stored("user") + " " + UiSteps.stored("password"));
        assertEquals("alice secret", Session.update.getUser() + " " + Session.update.getPassword());
    }

    @Test
    public void subscribeAndCancelOpenThePurchasePage() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        start("old");
        // No entries are given, so the server's refusal comes back as 401.
        assertEquals(401, UiSteps.request(shell -> {
            UiSteps.press(UiSteps.button(shell, "Subscribe"));
            assertEquals(List.of(PURCHASE), UiSteps.pages(1));
            assertFalse(shell.isDisposed());
            UiSteps.press(UiSteps.button(shell, "Cancel"));
        }));
        // Cancel opened the page a second time.
        assertEquals(List.of(PURCHASE, PURCHASE), UiSteps.pages(2));
    }
}
