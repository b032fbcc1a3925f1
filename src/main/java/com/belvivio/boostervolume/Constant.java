/*
 * Holds the AdMob ad unit identifiers for the banner and the full-screen ad.
 */
package com.belvivio.boostervolume;

public class Constant {
    public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_FULL_SCREEN = "ca-app-pub-0000000000000000/1111111111";
}
