/*
 * Looks up this machine's canonical host name. It falls back to the text localhost when the local
 * host cannot be resolved.
 */
package net.drasavel.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** This machine's fully qualified host name. */
    public static String getFQDN() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
