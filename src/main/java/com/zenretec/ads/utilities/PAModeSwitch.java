/*
 * Three compile-time boolean switches for the assert, debug and statistics modes.
 */
package com.zenretec.ads.utilities;

public class PAModeSwitch {
	
	public static final boolean PA_ASSERT_MODE 		 = false;
	public static final boolean PA_DEBUG_MODE  		 = true;
	public static final boolean PA_STATISTICS_MODE  = true;
	
}
