package com.selnovel.android.pctv;

import dagger.ObjectGraph;

import org.jetbrains.annotations.NotNull;

public class Dagger {

    private static ObjectGraph sGraph;

    private Dagger() {
    }

    /**
     * initializes dagger graph
     *
     * @param modules
     */
    static void initialize(Object... modules) {
        // Later calls are ignored, so the modules from the first call stay in effect.
        if (sGraph == null) {
            sGraph = ObjectGraph.create(modules);
        }
    }

    /**
     * Inject requested object
     *
     * @param <T> - type
     * @param clz - class
     * @return dependency instance
     */
    public static <T> T get(@NotNull Class<T> clz) {
        checkInit();
        return sGraph.get(clz);
    }

    /**
     * Inject dependencies in object
     *
     * @param <T>
     * @param object
     * @return injected object
     */
    public static <T> T inject(@NotNull T object) {
        checkInit();
        return sGraph.inject(object);
    }

    /**
     * get and inject throw IllegalStateException until initialize has run once.
     */
    private static void checkInit() {
        if (sGraph == null) {
            throw new IllegalStateException("Call initialize before first usage");
        }
    }
}
