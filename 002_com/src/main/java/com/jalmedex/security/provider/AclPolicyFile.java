package com.jalmedex.security.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ConfigFileFinder;

import java.util.Properties;

/**
 * Reads a properties file of the configuration folder (see ConfigFileFinder) whose keys are
 * slash-separated names, any part of which may be "*", and whose values are comma-separated
 * lists. A missing file gives no entries.
 */
class AclPolicyFile {

    private static final Logger logger = LogControl.getLogger(AclPolicyFile.class);

    private final Properties entries;

    AclPolicyFile(String fileName) {
        Properties p;
        try {
            p = ConfigFileFinder.loadProperties(fileName);
        } catch (Exception e) {
            logger.warning("no access policy file " + fileName + " - no entries (" + e.getMessage() + ")");
            p = new Properties();
        }
        entries = (p == null) ? new Properties() : p;
    }

    /**
     * @param names the parts of the key, most specific first
     * @return the list of the first key that matches, exact parts before "*"; null when none does
     */
    String[] lookup(String[] names) {
        int n = names.length;
        for (int mask = 0; mask < (1 << n); mask++) {
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    key.append('/');
                }
                // bits of mask set from the last part on replace parts by "*"
                key.append(((mask >> (n - 1 - i)) & 1) == 1 ? "*" : String.valueOf(names[i]));
            }
            String value = entries.getProperty(key.toString());
            if (value != null) {
                return split(value);
            }
        }
        return null;
    }

    private static String[] split(String value) {
        String[] parts = value.split(",");
        int count = 0;
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
            if (parts[i].length() > 0) {
                parts[count++] = parts[i];
            }
        }
        String[] result = new String[count];
        System.arraycopy(parts, 0, result, 0, count);
        return result;
    }
}
