// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only its class is used, as the key of a
// request's network extras; it adapts nothing.
package com.google.ads.mediation.admob;

/**
 * Marker class naming the AdMob network in AdRequest.Builder.addNetworkExtrasBundle.
 */
public class AdMobAdapter {
}
