/*
 * Serializable wrapper around a single MonitorAgentConfig, reachable both as a public field and
 * through the getter and setter. Equality, hashing and text output all defer to that config.
 */
package com.jalmedex.management.config;

import java.io.Serializable;

public class MonitorParams implements Serializable {

    public MonitorAgentConfig agentConfig;

    public MonitorParams() {
    }

    public MonitorAgentConfig getAgentConfig() {
        return agentConfig;
    }

    public void setAgentConfig(MonitorAgentConfig agentConfig) {
        this.agentConfig = agentConfig;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        // The header line always appears; the config text and a trailing newline follow only when
        // a config is set.
        buff.append("MonitorParams:");
        buff.append("\n");
        if (this.agentConfig != null) {
            buff.append(this.agentConfig.toString());
            buff.append("\n");
        }
        return buff.toString();
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof MonitorParams))
            return false;
        MonitorParams params =  (MonitorParams) o;

        // Two params with no config compare equal; one null and one set do not.
        if (agentConfig == null ? params.getAgentConfig() != null :
                !agentConfig.equals(params.getAgentConfig()))
            return false;

        return true;
    }

    public int hashCode() {
        return agentConfig == null ? 0 : agentConfig.hashCode();
    }
}
