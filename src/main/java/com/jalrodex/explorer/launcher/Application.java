/*
 * Runs the launcher's start gate on a fresh SWT Display, which is disposed on every way out.
 * Unless the stored id and sn verify or the registration dialog yields an authentication, the
 * start uses one trial and ends at once when none is left. The trials are held as the length of
 * the stored times string. Past the gate, the stored user and password become Session.update, and
 * the JalroDexExplorerAuthenticator becomes the JVM-wide default.
 */
package com.jalrodex.explorer.launcher;

import com.lively.browser.Authentication;
import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;

import java.net.Authenticator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;

/**
 * The start of the launcher: the registration gate with its trial count, then the update credentials.
 */
public class Application implements IApplication {

    private static final String NODE = "com.jalrodex.explorer.launcher";

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    public Object start(IApplicationContext context) {
        Display display = new Display();
        try {
            if (!Preference.verify(Preference.getString(NODE, "id"), Preference.getString(NODE, "sn"))
                    && RegisterUserDialog.getRegisterAuthentication() == null) {
                // not registered: this start uses one trial
                String times = Preference.getString(NODE, "times");
                if (times.length() == 0) {
                    return EXIT_OK;
                }
                // Dropping the first character counts one trial: ten characters leave nine.
                Preference.setString(NODE, "times", times.substring(1));
            }
            Session.update = new Authentication(Preference.getString(NODE, "user"), Preference.getString(NODE, "password"));
            Authenticator.setDefault(JalroDexExplorerAuthenticator.getInstance());
            return EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    public void stop() {
    }
}
