// Stand-in for the Google Mobile Ads SDK's InitializationStatus: carries no adapter states.
package com.google.android.gms.ads.initialization;

/**
 * The state of the SDK once initialization has completed.
 */
public interface InitializationStatus {
}
