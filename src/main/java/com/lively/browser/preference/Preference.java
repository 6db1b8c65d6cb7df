package com.lively.browser.preference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Access to the stored preferences of a node.
 */
public class Preference {

    /**
     * Returns the value of key in node: the stored one, else its default, else "".
     */
    public static String getString(String node, String key) {
        // A null scope list means the default lookup order across scopes.
        return Platform.getPreferencesService().getString(node, key, "", null);
    }

    /**
     * Stores value under key in node, so that it lasts between starts.
     */
    public static void setString(String node, String key, String value) {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(node);
        prefs.put(key, value);
        try {
            // Flushed at once so the value survives a kill before shutdown; a store failure
            // surfaces unchecked.
            prefs.flush();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The licence check of an ID and its SN. The scheme that pairs them is not part of this code
     * and is not made up here, so every pair is refused.
     */
    public static boolean verify(String id, String sn) {
        return false;
    }
}
