/*
 * Checks that one trial start, made by pressing the registration dialog's Trial button while ten
 * trials remain, leaves nine stored and installs a JalroDexExplorerAuthenticator as the default.
 */
package com.jalrodex.explorer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Authenticator;

import org.junit.Test;

public class ApplicationTest extends FrameworkTest {

    @Test
    public void trialStartIsCountedAndHandsTheAuthenticatorOn() throws Throwable {
        if (ranInFramework()) {
            return;
        }
        UiSteps.fresh();
        UiSteps.start(shell -> UiSteps.press(UiSteps.button(shell, "Trial ( 10 times left)")));
        assertEquals(9, UiSteps.stored("times").length());
        assertTrue(Authenticator.getDefault() instanceof JalroDexExplorerAuthenticator);
    }
}
