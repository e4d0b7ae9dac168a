package com.jalmedex.capeconnect.module;

/**
 * Definition of a module: its name, a description, the class implementing
 * <code>Module</code> and the class of its parameters, which are read from
 * the config store under the module's name.
 */
public class ModuleDefinition {

    private String name;
    private String description;
    private String className;
    private String configClassName;

    public ModuleDefinition() {}

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String aClassName) {
        className = aClassName;
    }

    public String getConfigClassName() {
        return configClassName;
    }

    public void setConfigClassName(String aConfigClassName) {
        configClassName = aConfigClassName;
    }
}
