// Stand-in for one of the remote-object factories of the Google Mobile Ads SDK's client (not
// served), which the app's SdkSettingsHolder hands to the client API. The stand-in builds its ads
// in process, so the factory holds nothing.
package com.google.android.gms.ads.internal.client;

public final class k0_2 {
}
