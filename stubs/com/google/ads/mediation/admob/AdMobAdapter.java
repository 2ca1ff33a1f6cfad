// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (not served): the app only uses its class
// name as the key of the network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
