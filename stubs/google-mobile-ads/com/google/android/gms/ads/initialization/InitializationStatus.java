// Stand-in for the Google Mobile Ads SDK: no network, no real ads.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
