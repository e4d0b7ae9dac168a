package com.jalmedex.capeconnect.module;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Container for module definitions.
 */
public class ModuleDefinitions {

    public static final String STORE_ID = "ModuleDefinitions";
    private static final ModuleDefinition[] EMPTY_ARRAY = new ModuleDefinition[0];

    /**
     * Starts as a shared empty array, so an instance from the no-arg constructor reports size 0
     * and an empty iterator instead of failing.
     */
    private ModuleDefinition[] module = EMPTY_ARRAY;

    public ModuleDefinitions() {}

    /**
     * Creates a new instance based on the given array.
     *
     * @param aModuleDefs The array to initialise this instance
     */
    public ModuleDefinitions(ModuleDefinition[] aModuleDefs) {
        // The array is kept as given, not copied, so later changes by the caller show through. A
        // null array makes getSize and getIterator throw NullPointerException.
        module = aModuleDefs;
    }

    /**
     * @return the array of module definitions
     */
    public ModuleDefinition[] getModuleDefs() {
        return module;
    }

    /**
     * Get an iterator connected to the internal list of <a>ModuleDefinition</a> objects.
     */
    public Iterator getIterator() {
        // The list is a fixed-size view over the array, so the iterator's remove is not supported.
        return Arrays.asList(module).iterator();
    }

    /**
     * Get the number of <a>ModuleDefinitions</a> in this container.
     */
    public int getSize() {
        return module.length;
    }
}
