package com.jalmedex.utils;

/**
 * Loads and instantiates classes by name, trying first a class loader a thread may set.
 */
public final class ClassUtilities {

    private static final ThreadLocal preferredClassLoader = new ThreadLocal();

    private ClassUtilities() {
    }

    /**
     * Sets the class loader that loadClass tries first on this thread; null clears it.
     */
    public static void setPreferredClassLoader(ClassLoader loader) {
        preferredClassLoader.set(loader);
    }

    /**
     * Loads a class by name: through this thread's preferred loader, then the context class
     * loader, then the loader of this class.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        ClassLoader[] loaders = {
            (ClassLoader) preferredClassLoader.get(),
            Thread.currentThread().getContextClassLoader()
        };
        for (int i = 0; i < loaders.length; i++) {
            if (loaders[i] != null) {
                try {
                    return Class.forName(className, true, loaders[i]);
                } catch (ClassNotFoundException e) {
                    // try the next loader
                }
            }
        }
        return Class.forName(className);
    }

    /** Makes an instance through the class's no-argument constructor. */
    public static Object createInstance(Class cls) throws Exception {
        return cls.getDeclaredConstructor().newInstance();
    }
}
