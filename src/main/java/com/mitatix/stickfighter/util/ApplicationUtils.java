/*
 * Holds app-wide advertising constants: the AdMob identifiers for banner and interstitial units,
 * and the ad type currently selected, which is Banner.
 */
package com.mitatix.stickfighter.util;

public class ApplicationUtils {
  public static final String ADMOB_ID = "YOUR_ADMOB_ID";
  public static final String ADMOB_BANNER_MEDIATION_ID = "YOUR_ADMOB_BANNER_MEDIATION_ID";
  public static final String ADMOB_INTERSTITIAL_MEDIATION_ID = "YOUR_ADMOB_INTERSTITIAL_MEDIATION_ID";

  public static final AdType ActiveAdType = AdType.Banner;

  public enum AdType {
    Banner,
    Interstitial,
    None
  }
}
