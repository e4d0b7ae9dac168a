/*
 * Serializable settings for a monitor agent: a name, a registry metadata file, a component loader
 * config file, an implementation class and a nested MBeanServerFinderConfig. toString, equals and
 * hashCode each walk the name, the registry file, the implementation class and the finder. For the
 * finder they hand off to its own toString, equals and hashCode.
 */
package com.jalmedex.management.config;

import com.jalmedex.utils.StringUtils;

import java.io.Serializable;

public class MonitorAgentConfig implements Serializable {

    private String name;
    private String registryMetaDataFile;
    private String componentLoaderConfigFile;
    private String implClass;
    private MBeanServerFinderConfig mbeanServerFinder;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegistryMetaDataFile() {
        return registryMetaDataFile;
    }

    /**
     * The parameter name differs, but the value is stored as the registry metadata file path.
     */
    public void setRegistryMetaDataFile(String registryLocation) {
        this.registryMetaDataFile = registryLocation;
    }

    public String getComponentLoaderConfigFile() {
        return componentLoaderConfigFile;
    }

    public void setComponentLoaderConfigFile(String componentLoaderConfigFile) {
        this.componentLoaderConfigFile = componentLoaderConfigFile;
    }

    public String getImplClass() {
        return implClass;
    }

    public void setImplClass(String implClass) {
        this.implClass = implClass;
    }

    public MBeanServerFinderConfig getMbeanServerFinder() {
        return mbeanServerFinder;
    }

    public void setMbeanServerFinder(MBeanServerFinderConfig mbeanServerFinder) {
        this.mbeanServerFinder = mbeanServerFinder;
    }

    /**
     * Null fields are skipped, and each present field starts a new line with a padded label. The
     * output therefore begins with a newline: a name of "a" alone yields a newline followed by
     * "name       :a".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();

        if (this.name != null) {
            buff.append("\nname       :" + this.name);
        }

        if (this.registryMetaDataFile != null) {
            buff.append("\nregistryLoc:" + this.registryMetaDataFile);
        }

        if (this.implClass != null) {
            buff.append("\nimplClass  :" + this.implClass);
        }

        if (this.mbeanServerFinder != null) {
            buff.append("\nmbsFinder  :" + this.mbeanServerFinder.toString());
        }

        return buff.toString();
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof MonitorAgentConfig))
            return false;
        MonitorAgentConfig aConfig =
                (MonitorAgentConfig) o;

        // The three string fields are compared with StringUtils.stringEquals, and the first
        // mismatch returns false at once.
        if (!StringUtils.stringEquals(name, aConfig.getName()))
            return false;

        if (!StringUtils.stringEquals(registryMetaDataFile,
                aConfig.getRegistryMetaDataFile()))
            return false;

        if (!StringUtils.stringEquals(implClass,
                aConfig.getImplClass()))
            return false;

        // This side's finder decides the branch: when it is null, the other finder must also be
        // null to match.
        if (this.mbeanServerFinder != null) {
            if (!this.mbeanServerFinder.equals(aConfig.getMbeanServerFinder()))
                return false;
        } else {
            if (aConfig.getMbeanServerFinder() != null)
                return false;
        }
        return true;
    }

    public int hashCode() {
        // XOR of four field hashes, each null field counting as zero.
        return (name == null ? 0 : name.hashCode()) ^
                (registryMetaDataFile == null ? 0 : registryMetaDataFile.hashCode()) ^
                (implClass == null ? 0 : implClass.hashCode()) ^
                (mbeanServerFinder == null ? 0 : mbeanServerFinder.hashCode());
    }
}
