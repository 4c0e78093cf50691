/*
 * Maps privacy status strings to codes and tests format ids against the interstitial and video ids
 * named in AdManager.formatName.
 */
package com.nornetor.ads;

public abstract class AdUtil {
	public static int parsePrivacyStatus(String status) {
		return "PrivacyStatusNonPersonalized".equals(status) ? 1
				: "PrivacyStatusPersonalized".equals(status) ? 2
						: 0;
	}
	
	public static boolean isInterstitialOrVideo(int type) {
		return type == 1612 || type==1610 
				|| type==1611;
	}
	
	public static boolean isVideoFormat(int theType, int test) {
		return theType==1610  || theType==1611;
	}
}
