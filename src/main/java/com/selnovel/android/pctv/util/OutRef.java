/*
 * Mutable holder that lets a method return a value through a parameter.
 */
package com.selnovel.android.pctv.util;

public class OutRef<T> {

    public T value;
}
