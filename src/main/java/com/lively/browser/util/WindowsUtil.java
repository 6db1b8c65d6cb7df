package com.lively.browser.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Access to what Windows keeps for the program.
 */
public class WindowsUtil {

    /**
     * Returns the string value name of HKEY_LOCAL_MACHINE\SOFTWARE\company\product,
     * or null when it can't be read.
     */
    public static String regGetBuyURL(String company, String product, String name) {
        // reg query lists a value as its name, type and data split by four spaces; only REG_SZ
        // values match.
        String prefix = name + "    REG_SZ    ";
        String value = null;
        try {
            Process reg = new ProcessBuilder("reg", "query", "HKEY_LOCAL_MACHINE\\SOFTWARE\\" + company + "\\" + product, "/v", name).start();
            // Read to the end before waitFor, so a full output pipe never stalls reg.
            try (BufferedReader out = new BufferedReader(new InputStreamReader(reg.getInputStream()))) {
                for (String line; (line = out.readLine()) != null;) {
                    if (line.trim().startsWith(prefix)) {
                        value = line.trim().substring(prefix.length());
                    }
                }
            }
            return reg.waitFor() == 0 ? value : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
