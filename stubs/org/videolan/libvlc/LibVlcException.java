/*
 * Stand-in for LibVLC's LibVlcException (see LibVLC.java here).
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
