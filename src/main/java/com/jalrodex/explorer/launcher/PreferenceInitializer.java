/*
 * Supplies the plugin's default preference values when the Eclipse preference system initializes
 * them, here a single default string for the "times" key.
 */
package com.jalrodex.explorer.launcher;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        Preferences prefs = Activator.getDefault().getPluginPreferences();
         // A default only takes effect while no explicit value is stored for the key.
         prefs.setDefault("times", "0123456789");
    }
}
