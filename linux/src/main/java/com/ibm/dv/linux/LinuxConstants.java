/*
 * Holds one public integer constant, fixed at compile time.
 */
package com.ibm.dv.linux;

public class LinuxConstants {

	/**
	 * Equals 24574 decimal; callers inline it, so changes need their recompilation.
	 */
	public static final int VALUE = 0x5FFE;
}
