/*
 * Holds fixed int and String build constants; as compile-time constants, their values are inlined
 * into any code that uses them.
 */
package com.ibm.dv.extension.daejartf;

/**
 * Version and build constants.
 */
public class jiv2 {
	public static final int v1 = 4;
	
	public static final int v2 = 1;
	
	public static final int v3 = 5;
	
	public static final int v4 = 0;
	
	public static final int v5 = 2;
	
	public static final int v6 = 3581;
	
	public static final String bt = "iFix";
}
