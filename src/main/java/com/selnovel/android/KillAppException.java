/*
 * An Error subclass whose only constructor always sets one fixed message.
 */
package com.selnovel.android;

public class KillAppException extends Error {

    private static final long serialVersionUID = 483697561537019374L;

    public KillAppException() {
        super("RemoteLog KillApp");
    }
}
