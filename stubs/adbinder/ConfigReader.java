// Stand-in for the flag reader of the Google Mobile Ads SDK's client (not served), which the app's
// SdkSettingsHolder hands to the client API. The stand-in reads no flags.
package adbinder;

public final class ConfigReader {
}
