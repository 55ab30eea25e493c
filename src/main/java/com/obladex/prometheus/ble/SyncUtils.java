/*
 * Translates a connection failure code into a sync failure reason by adding 300 to each listed
 * code, so 10 becomes 310 and 50 becomes 350. Any other code, such as 16 or 30, returns the
 * caller's original reason unchanged.
 */
package com.obladex.prometheus.ble;

public class SyncUtils {
	
	// Maps a connect fail code to a sync failure reason; unknown codes keep the original reason.
	public static int getFailureReasonByConnectFailCode(int originFailureReason, int connectFailCode) {
		int failureReason = originFailureReason;
		
		// Only the codes 10 to 15, 20 to 24 and 50 are mapped. Zero, negative and other codes fall
		// through with no default branch.
		switch (connectFailCode) {
		 case 10:
			 failureReason = 310;
			 break;
		 case 11:
			 failureReason = 311;
			 break;
		 case 12:
			 failureReason = 312;
			 break;
		 case 13:
			 failureReason = 313;
			 break;
		 case 14:
			 failureReason = 314;
			 break;
		 case 15:
			 failureReason = 315;
			 break;
		 case 20:
			 failureReason = 320;
			 break;
		 case 21:
			 failureReason = 321;
			 break;
		 case 22:
			 failureReason = 322;
			 break;
		 case 23:
			 failureReason = 323;
			 break;
		 case 24:
			 failureReason = 324;
			 break;
		 case 50:
			 failureReason = 350;
			 break;
		}
		return failureReason;
	}
}
