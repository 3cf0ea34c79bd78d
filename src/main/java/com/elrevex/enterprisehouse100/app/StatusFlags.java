/*
 * Holds shared string codes for a success result and an enabled flag.
 */
package com.elrevex.enterprisehouse100.app;

public class StatusFlags {
    public static String successCode = "0";
    public static String enabled = "1";
}
