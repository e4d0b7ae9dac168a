/*
 * Serializable snapshot of heap figures, the active thread count and the system properties, filled
 * in by the management service's getSystemInfo. The public no-argument constructor leaves the
 * numbers at zero and the properties null.
 */
package com.jalmedex.capeconnect.services.manage;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

public class SystemInfo implements Serializable {

    private long totalMemory;
    private long freeMemory;
    private int activeThreadCount;
    private StringNameValueMapAdapter properties;

    // zero-arg ctor required by JAXRPC
    public SystemInfo() {
    }

    public SystemInfo(long aTotalMemory, long aFreeMemory, int aActiveThreadCount,
            StringNameValueMapAdapter theProperties) {
        this.totalMemory = aTotalMemory;
        this.freeMemory = aFreeMemory;
        this.activeThreadCount = aActiveThreadCount;
        this.properties = theProperties;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public int getActiveThreadCount() {
        return activeThreadCount;
    }

    /**
     * Returns the adapter's map rather than the adapter itself.
     */
    public Map getSystemProperties() {
        return properties.getMap();
    }
}
