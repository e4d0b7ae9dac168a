/*
 * Holds the name under which the default monitor agent is cached.
 */
package com.jalmedex.management;

public abstract class MonitorConstants {

	public static final String AGENT_MONITORAGENT_DEFAULTNAME = "default";

    public MonitorConstants() {
    }
}
