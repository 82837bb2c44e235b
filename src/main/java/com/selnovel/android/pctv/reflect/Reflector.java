package com.selnovel.android.pctv.reflect;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an object and calls its methods by reflection, for methods that the platform has but
 * does not publish.
 */
public class Reflector<T> {

    private final T mReal;

    public Reflector(@NotNull T real) {
        mReal = real;
    }

    /**
     * Calls the wrapped object's method that has the calling method's name and as many
     * parameters as args. Null when there is none or the call fails.
     */
    @Nullable
    protected Object callByReflection(Object... args) {
        String name = Thread.currentThread().getStackTrace()[2].getMethodName();
        for (Class<?> c = mReal.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(mReal, args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
