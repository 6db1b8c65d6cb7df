/*
 * Shows a modal registration dialog that asks for an ID and SN and returns them only after they
 * pass validation. The static getRegisterAuthentication runs askForAuthentication on the SWT UI
 * thread, which builds the dialog, blocks in open() and then reads the authentication field.
 * Register checks the input, stores it in the preferences and in Session.register, and closes. Buy
 * Now opens a purchase page and keeps the dialog open, while the trial button closes it without
 * setting any authentication. The trial button's label and enabled state come from the length of
 * the stored "times" string.
 */
package com.jalrodex.explorer.launcher;

import com.lively.browser.Authentication;
import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;
import com.lively.browser.util.WindowsUtil;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * UI dialog used to retrieve user credentials.
 */
public class RegisterUserDialog extends Dialog {

    /**
     * Created in createDialogArea during create(), so it is null until the dialog has been
     * created.
     */
    protected Text usernameField;

    protected Text passwordField;
    
    /**
     * Set only by a successful okPressed; it stays null when the dialog is closed any other way.
     */
    protected Authentication authentication = null;

    /**
     * Creates a new authentication dialog and waits for the user to press the "Register" button.
     * 
     * @return the created authentication info of <code>null</code> if the user did not register.
     */    
    public static Authentication getRegisterAuthentication() {
        
        // A local Runnable lets the result be handed back from whichever thread ends up running
        // it.
        class UIOperation implements Runnable {
            public Authentication authentication;
            
            public void run() {
                authentication = askForAuthentication();
            }
        };
        
        UIOperation uio = new UIOperation();
        // A non-null current display means the caller is already on the UI thread and can run the
        // dialog directly; any other thread blocks in syncExec until the dialog has closed.
        if (Display.getCurrent() != null) {
            uio.run();
        } else {
            Display.getDefault().syncExec(uio);
        }
        
        // Null unless the user registered with a valid ID and SN.
        return uio.authentication;
    }
    
    /**
     * Prompts the user for his credentials.
     */
    protected static Authentication askForAuthentication() {
        
        // With no parent shell, the dialog is a top-level window.
        RegisterUserDialog ui = new RegisterUserDialog(null);
        ui.open();
        return ui.getAuthentication();
    }

    /**
     * Create the dialog.
     */
    protected RegisterUserDialog(Shell parentShell) {
        super(parentShell);
        // Makes open() wait until the dialog closes, so getAuthentication in askForAuthentication
        // sees the final value.
        setBlockOnOpen(true);
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Only US$9 to Register now");
    }

    /**
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    protected Point getInitialSize() {
        return new Point(365, 140);
    }

    /**
     * @see org.eclipse.jface.window.Window#create()
     */
    public void create() {
        // The text fields only exist after super.create() has built the dialog area, so selecting
        // and focusing must come after it.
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
        label.setText("Input your ID and SN to register:");

        data = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning both grid columns puts the prompt on its own row above the label and field
        // pairs.
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        label = new Label(main, SWT.NONE);
        label.setText("ID:");

        usernameField = new Text(main, SWT.BORDER);
        usernameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(main, SWT.NONE);
        label.setText("SN:");

        passwordField = new Text(main, SWT.BORDER | SWT.PASSWORD);
        passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return main;
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {

        ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
        
        // Dialog.buttonPressed routes OK_ID to okPressed and CANCEL_ID to cancelPressed; ABORT_ID
        // has no default handling and is caught in buttonPressed below.
        createButton(parent, IDialogConstants.OK_ID, "Register", true);
        createButton(parent, IDialogConstants.ABORT_ID, "Buy Now", false);
        String times=Preference.getString("com.jalrodex.explorer.launcher", "times");
        // The count shown is the string's character count, so a stored value of "abc" reads "Trial
        // ( 3 times left)".
        String text = "Trial ( " + times.length() + " times left)";
        Button button2 = createButton(parent, IDialogConstants.CANCEL_ID, text, false);
        // An empty string, with length 0, disables the trial button.
        button2.setEnabled(times.length()>0);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        
        // The trimmed values are the ones that get validated and stored.
        String id = usernameField.getText().trim();
        String sn = passwordField.getText().trim();
        
        // Both the verify call and a leading "1" or "5" in the ID must hold; otherwise the error
        // is shown and the dialog stays open for another attempt.
        if (Preference.verify(id,sn) && (id.startsWith("1")||id.startsWith("5"))) {
        
            Session.register = new Authentication(id,sn);
            
            Preference.setString("com.jalrodex.explorer.launcher","id",id);
            Preference.setString("com.jalrodex.explorer.launcher","sn",sn);
            
            // Unlike the stored values, the returned authentication holds the untrimmed field
            // text.
            authentication = new Authentication(usernameField.getText(), passwordField.getText());
            
            MessageDialog.openInformation(this.getShell(),"Thank you, ^-^","Welcome to become our registered user, thank you!");
            
            // Closes the dialog with the OK return code only after the values have been saved.
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(),"Invalid ID and SN","Sorry, the ID and SN you input is invalid.");
        }
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        // Buy Now opens a purchase page; passing ABORT_ID on to super does not close the dialog.
        if(buttonId == IDialogConstants.ABORT_ID) {
            try {
                // A purchase URL is looked up in the Windows registry first.
                String buyURL = WindowsUtil.regGetBuyURL("Livelybrowser.com", "JalroDex Explorer", "0");
                
                // use the default buy url if nothing can be found in the registry
                if (buyURL == null) {
                    buyURL = "http://www.regnow.com/softsell/nph-softsell.cgi?item=14649-5";
                }
                
                // Launches explorer.exe with the quoted URL, so this path only works on Windows; a
                // failed launch is silently ignored.
                Runtime.getRuntime().exec("explorer.exe \"" + buyURL + "\"");
            } catch (IOException e) {
            }
        }
        super.buttonPressed(buttonId);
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
