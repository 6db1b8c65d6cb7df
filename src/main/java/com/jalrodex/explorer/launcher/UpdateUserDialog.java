/*
 * Shows a modal dialog that asks for a username and password under a caller-supplied message and
 * returns what was typed. JalroDexExplorerAuthenticator calls getAuthentication with the request
 * prompt when the same URL asks for authentication again. The static method runs the dialog on the
 * SWT UI thread and returns the authentication field once the blocking open() ends. Update stores
 * the typed values and closes, Subscribe opens a purchase page and leaves the dialog open, and
 * Cancel sends the browser to the same page before closing with no result.
 */
package com.jalrodex.explorer.launcher;

import com.lively.browser.Authentication;
import com.lively.browser.action.GoAction;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * UI dialog used to retrieve user credentials.
 */
public class UpdateUserDialog extends Dialog {

    protected Text usernameField;

    protected Text passwordField;
    
    /**
     * Text of the top label, set once in the constructor.
     */
    protected String message;
    
    /**
     * Set only by okPressed; it stays null after Cancel or after the window is closed.
     */
    protected Authentication authentication = null;

    /**
     * Creates a new authentication dialog and waits for the user to press the "Update" button.
     * 
     * @return the created authentication info of <code>null</code> if the user pressed "cancel".
     */    
    public static Authentication getAuthentication(final String message) {
        
        class UIOperation implements Runnable {
            public Authentication authentication;
            
            public void run() {
                authentication = askForAuthentication(message);
            }
        };
        
        UIOperation uio = new UIOperation();
        // Runs directly on the UI thread, otherwise blocks the caller in syncExec until the dialog
        // closes, so the authenticator's request waits for the user's answer.
        if (Display.getCurrent() != null) {
            uio.run();
        } else {
            Display.getDefault().syncExec(uio);
        }
        
        return uio.authentication;
    }
    
    /**
     * Prompts the user for his credentials.
     */
    protected static Authentication askForAuthentication(String message) {
        
        UpdateUserDialog ui = new UpdateUserDialog(null, message);
        ui.open();
        return ui.getAuthentication();
    }

    /**
     * Create the dialog.
     */
    protected UpdateUserDialog(Shell parentShell, String message) {
        super(parentShell);
        this.message = message;
        // open() must block so that askForAuthentication reads the value only after the user has
        // answered.
        setBlockOnOpen(true);
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("US$3 Per Month to Update");
    }

    /**
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    protected Point getInitialSize() {
        return new Point(350, 140);
    }

    /**
     * @see org.eclipse.jface.window.Window#create()
     */
    public void create() {
        // The fields exist only after super.create() has built the dialog area.
        super.create();
        usernameField.selectAll();
        usernameField.setFocus();
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {

        Composite main = new Composite(parent, SWT.NONE);
        
        GridLayout layout = new GridLayout(2, false);
        main.setLayout(layout);
        
        GridData data = new GridData(GridData.FILL_BOTH);
        main.setLayoutData(data);

        // Create the top prompt

        Label label = new Label(main, SWT.WRAP);
        // The caller's prompt text fills a wrapping label that spans both columns.
        label.setText(message);
        

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        label = new Label(main, SWT.NONE);
        label.setText("Username:");

        usernameField = new Text(main, SWT.BORDER);
        usernameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(main, SWT.NONE);
        label.setText("Passward:");

        passwordField = new Text(main, SWT.BORDER | SWT.PASSWORD);
        passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return main;
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {

        // Dialog.buttonPressed maps Update to okPressed and Cancel to cancelPressed.
        createButton(parent, IDialogConstants.OK_ID, "Update", true);
        createButton(parent, IDialogConstants.ABORT_ID, "Subscribe", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        // Subscribe launches explorer.exe with the purchase page, ignores a failed launch, and
        // leaves the dialog open because super does nothing for ABORT_ID.
        if(buttonId == IDialogConstants.ABORT_ID) {
            try {
                Runtime.getRuntime().exec("explorer.exe http://www.vendor.example/purchase.html");
            } catch (IOException e) {
            }
        }
        super.buttonPressed(buttonId);
    }

    protected void okPressed() {
        // Takes the field text untrimmed and unchecked, so an empty username or password is
        // returned as it is.
        authentication = new Authentication(usernameField.getText(), passwordField.getText());
        super.okPressed();
    }
    
    
    protected void cancelPressed() {
        // Cancel also sends the browser to the purchase page before closing, so the authenticator
        // receives null.
        GoAction.getInstance().go("http://www.vendor.example/purchase.html");
        super.cancelPressed();
    }

    /**
     * Returns the authentication info entered by the user.
     * 
     * @return the authentication info entered by the user.
     */
    public Authentication getAuthentication() {
        return authentication;
    }

}
