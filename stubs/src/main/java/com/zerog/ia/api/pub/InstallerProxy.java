/*
 * Stand-in for com.zerog.ia.api.pub.InstallerProxy, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

/**
 * The installer's variables as an action sees them. A variable is named with or without the
 * surrounding dollar signs ("Port_1" and "$Port_1$" are the same variable). substitute replaces
 * every $NAME$ in a text by the variable's value, again inside values that name other variables;
 * an unset variable gives the empty string.
 */
public class InstallerProxy {

    private final Map<String, Object> variables;
    private final Map<Class<?>, Object> services;

    /** A new installer with no variables set. */
    public InstallerProxy() {
        variables = new HashMap<String, Object>();
        services = new HashMap<Class<?>, Object>();
    }

    /** Another view (action, panel or console) of the same installer's variables and services. */
    public InstallerProxy(InstallerProxy sameInstaller) {
        variables = sameInstaller.variables;
        services = sameInstaller.services;
    }

    public Object getVariable(String name) {
        return variables.get(key(name));
    }

    /** Sets a variable and returns the value now stored. */
    public Object setVariable(String name, Object value) {
        variables.put(key(name), value);
        return value;
    }

    public String substitute(String text) {
        return substitute(text, 0);
    }

    private String substitute(String text, int depth) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = text.indexOf('$', pos);
            int end = start < 0 ? -1 : text.indexOf('$', start + 1);
            if (end < 0) {
                out.append(text.substring(pos));
                return out.toString();
            }
            out.append(text, pos, start);
            String name = text.substring(start + 1, end);
            Object value = variables.get(name);
            // a value that names itself (directly or not) is not expanded forever
            if (value != null && depth < 32) {
                out.append(substitute(value.toString(), depth + 1));
            }
            pos = end + 1;
        }
    }

    /**
     * Returns the installer's service of the given type: one instance per type, made on first
     * request.
     */
    public Object getService(Class serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no installer service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return service;
    }

    private static String key(String name) {
        if (name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
