package com.jalrodex.explorer.launcher;

import com.lively.browser.preference.Preference;
import com.lively.browser.session.Session;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Steps inside the framework: a fresh state, the start, a request, and the hands that act on the dialogs.
 */
public class UiSteps {

    static final String NODE = "com.jalrodex.explorer.launcher";

    static final String REALM = "JalroDex updates";

    /**
     * Both variables must be set in the environment; a missing one fails loading this class.
     */
    static final Path EXPLORER_LOG = Paths.get(System.getenv("EXPLORER_LOG"));

    static final Path REG_DATA = Paths.get(System.getenv("REG_DATA"));

    /** What a user does with an open dialog. */
    interface Hand {
        void act(Shell shell) throws Exception;
    }

    private static Throwable failure;

    /**
     * Clears what earlier tests left. A failure on the UI thread closes every shell, to be thrown where they return.
     */
    static void fresh() throws Exception {
        // Drops every stored key, so each reads its default again.
        InstanceScope.INSTANCE.getNode(NODE).clear();
        Session.update = null;
        Session.register = null;
        // These statics outlive a test within one JVM, so each start begins from null.
        Authenticator.setDefault(null);
        Files.deleteIfExists(EXPLORER_LOG);
        Files.deleteIfExists(REG_DATA);
        // Disposing every shell ends the modal loops, so the start returns and rethrow reports the
        // failure.
        Window.setExceptionHandler(t -> {
            failure = t;
            for (Shell shell : Display.getCurrent().getShells()) {
                shell.dispose();
            }
        });
    }

    /** Runs Application.start, handing the registration dialog to the hand. */
    static void start(Hand register) {
        // JFace asks this, on the UI thread, for the parent of a dialog that has none
        Window.setDefaultModalParent(() -> {
            // Queued before the dialog opens, because its loop blocks from then on; null still
            // lets it open without a parent.
            onShell(Display.getCurrent(), "Only US$9 to Register now", register);
            return null;
        });
        // A null context is enough, as start never reads it.
        new Application().start(null);
        rethrow();
    }

    /**
     * Requests a page, from another thread as an update check would, of a server on loopback that takes only
     * alice / secret, while this thread runs the event loop and hands the update dialog to the hand.
     */
    static int request(Hand update) throws Exception {
        // Port 0 picks a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator(REALM) {
            public boolean checkCredentials(String user, String password) {
                return user.equals("alice") && password.equals("secret");
            }
        });
        server.start();
        URL url = new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/");
        Display display = new Display();
        try {
            // done wakes the event loop, else it could sleep on after the response arrives.
            FutureTask<Integer> request = new FutureTask<>(() -> ((HttpURLConnection) url.openConnection()).getResponseCode()) {
                protected void done() {
                    display.wake();
                }
            };
            new Thread(request).start();
            onShell(display, "US$3 Per Month to Update", update);
            // The update dialog can only show while this thread dispatches events, so loop until
            // the request ends.
            while (!request.isDone()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            // Before get, so a UI-thread failure is reported ahead of the response.
            rethrow();
            return request.get();
        } finally {
            display.dispose();
            server.stop(0);
        }
    }

    /** Once a shell titled title is open, hands it to the hand on the UI thread. */
    static void onShell(Display display, String title, Hand hand) {
        // Re-armed every 50 ms until the shell is visible, so the hand never acts on a dialog
        // still being built.
        display.timerExec(50, () -> {
            for (Shell shell : display.getShells()) {
                if (title.equals(shell.getText()) && shell.isVisible()) {
                    try {
                        hand.act(shell);
                    } catch (Exception e) {
                        // Wrapped because a Runnable can't throw checked exceptions.
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
            onShell(display, title, hand);
        });
    }

    private static void rethrow() {
        Throwable t = failure;
        // Cleared first, so one failure is reported once and not again by a later test.
        failure = null;
        if (t != null) {
            throw new AssertionError("failed on the UI thread", t);
        }
    }

    /** Returns the button in parent, at any depth, whose text starts with text; null when there is none. */
    static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            // Depth-first, so the first match in child order wins; a prefix match lets labels
            // carry a changing count.
            Button found = child instanceof Button && ((Button) child).getText().startsWith(text) ? (Button) child
                    : child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void press(Button button) {
        // Calls the listeners directly, so the button need not be enabled or visible.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Presses the registration dialog's Trial button. */
    static void trial(Shell shell) {
        press(button(shell, "Trial ("));
    }

    static String stored(String key) {
        return Preference.getString(NODE, key);
    }

    /** Returns the pages that the explorer.exe stand-in was asked to open, once there are count (5 s at most). */
    static List<String> pages(int count) throws Exception {
        // Polls 50 times at 100 ms, then returns what lines exist; throws if the log never
        // appears.
        for (int wait = 0; wait < 50 && (!Files.exists(EXPLORER_LOG) || Files.readAllLines(EXPLORER_LOG).size() < count); wait++) {
            Thread.sleep(100);
        }
        return Files.readAllLines(EXPLORER_LOG);
    }
}
