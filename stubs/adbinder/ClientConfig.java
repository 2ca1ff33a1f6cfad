// Stand-in for a configuration part of the Google Mobile Ads SDK's client (not served), which the
// app's SdkSettingsHolder hands to the client API. The stand-in has no settings.
package adbinder;

public final class ClientConfig {
}
