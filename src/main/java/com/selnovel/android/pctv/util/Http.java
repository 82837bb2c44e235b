/*
 * Shared names for HTTP methods and the not-found status code.
 */
package com.selnovel.android.pctv.util;

public class Http {

    public static final String GET = "GET";

    public static final String POST = "POST";

    public static final String PUT = "PUT";

    public static final String DELETE = "DELETE";

    public static final int PAGE_NOT_FOUND = 404;
}
