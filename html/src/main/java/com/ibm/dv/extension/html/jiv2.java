/*
 * Holds six integer constants and one string label as public static final fields.
 */
package com.ibm.dv.extension.html;

public class jiv2 {
    
    public static final int v1 = 4;
    public static final int v2 = 1;
    public static final int v3 = 5;
    public static final int v4 = 0;
    public static final int v5 = 2;
    public static final int v6 = 3581;
    public static final String bt = "iFix";
}
