/*
 * Drives the registration dialog inside the framework. A refused ID and SN, filled or empty, raise
 * an error dialog, keep the registration dialog open and store nothing. With zero trials, Trial is
 * disabled and closing the dialog ends the start without an authenticator. Buy Now opens the
 * default buy page until registry data names another.
 */
package com.jalrodex.explorer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;

import java.net.Authenticator;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class RegisterUserDialogTest extends FrameworkTest {

    @Test
    public void registerRefusesAndStaysOpen() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        UiSteps.fresh();
        int[] errors = {0};
        UiSteps.start(shell -> {
            RegisterUserDialog dialog = (RegisterUserDialog) shell.getData();
            for (String id : new String[] {"1234", ""}) {
                dialog.usernameField.setText(id);
                dialog.passwordField.setText(id.isEmpty() ? "" : "5678");
                // Armed before the press, so that it is already polling when the error dialog
                // opens; it counts and closes that dialog.
                UiSteps.onShell(shell.getDisplay(), "Invalid ID and SN", error -> {
                    errors[0]++;
                    error.close();
                });
                UiSteps.press(UiSteps.button(shell, "Register"));
                assertFalse(shell.isDisposed());
            }
            // Pressing Trial closes the dialog so that start can return.
            UiSteps.trial(shell);
        });
        assertEquals(2, errors[0]);
        assertEquals("", UiSteps.stored("id") + UiSteps.stored("sn"));
        assertNull(Session.register);
    }

    @Test
    public void trialOverEndsTheStart() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        UiSteps.fresh();
        // An empty times value means no trials are left.
        Preference.setString(UiSteps.NODE, "times", "");
        UiSteps.start(shell -> {
            assertFalse(UiSteps.button(shell, "Trial ( 0 times left)").isEnabled());
            shell.close();
        });
        assertEquals("", UiSteps.stored("times"));
        // Start returned before the authenticator step, so the null set by fresh remains.
        assertNull(Authenticator.getDefault());
    }

    @Test
    public void buyNowOpensTheRegistrysBuyPageElseTheDefault() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        UiSteps.fresh();
        String defaultPage = "http://www.regnow.com/softsell/nph-softsell.cgi?item=14649-5";
        UiSteps.start(shell -> {
            UiSteps.press(UiSteps.button(shell, "Buy Now"));
            assertEquals(List.of(defaultPage), UiSteps.pages(1));
            Files.write(UiSteps.REG_DATA, List.of("HKEY_LOCAL_MACHINE\\SOFTWARE\\Livelybrowser.com\\JalroDex Explorer\\0=http://localhost/buy"));
            UiSteps.press(UiSteps.button(shell, "Buy Now"));
            assertEquals(List.of(defaultPage, "http://localhost/buy"), UiSteps.pages(2));
            assertFalse(shell.isDisposed());
            UiSteps.trial(shell);
        });
    }
}
