/*
 * Holds one public integer constant for other code to read.
 */
package com.ibm.dv.aix;

public class Settings {

    /**
     * As a compile-time constant, it is copied into callers when they compile, so changing it
     * means recompiling them.
     */
    public static final int VALUE = 0x5FFE;
}
