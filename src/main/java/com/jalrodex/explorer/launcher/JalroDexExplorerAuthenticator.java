package com.jalrodex.explorer.launcher;

import com.lively.browser.Authentication;
import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Authenticator that answers with the stored update credentials and prompts the user
 * with a dialog when the same URL asks for authentication again.
 */
public class JalroDexExplorerAuthenticator extends Authenticator {
    
    private static JalroDexExplorerAuthenticator INSTANCE = new JalroDexExplorerAuthenticator();
    
    /**
     * Returns this authenticator.
     */
    public static JalroDexExplorerAuthenticator getInstance() {
        return INSTANCE;
    }
    
    /**
     * Last URL answered with the stored credentials. There is one instance, so every request
     * shares this field.
     */
    private URL url = null;
    
    /**
     * Constructor.
     */
    private JalroDexExplorerAuthenticator() {
    }

    /* (non-Javadoc)
     * @see java.net.Authenticator#getPasswordAuthentication()
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        
        // A second request for the same URL means the credentials just sent were refused, so the
        // user is asked instead of resending them.
        if ((url!=null) && (url.equals(getRequestingURL()))) {
            // the stored credentials were rejected, ask the user
            Authentication auth = UpdateUserDialog.getAuthentication(getRequestingPrompt());
            if (auth!=null) {
                Preference.setString("com.jalrodex.explorer.launcher", "user", auth.getUser());
                Preference.setString("com.jalrodex.explorer.launcher", "password", auth.getPassword());
                // Updating the session makes later first requests for other URLs send the newly
                // entered credentials.
                Session.update = new Authentication(auth.getUser(), auth.getPassword());
                return new PasswordAuthentication(auth.getUser(), auth.getPassword().toCharArray());
            }
            
            // the user cancelled the dialog
            return null;
        } else {
            // Session.update must already hold a non-null user and password, or the next line
            // throws.
            url = getRequestingURL();
            return new PasswordAuthentication(Session.update.getUser(), Session.update.getPassword().toCharArray());
        }
    }
    

}
