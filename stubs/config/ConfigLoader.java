// Stand-in for the flag registration of the Google Mobile Ads SDK (not served), which the app's
// ClientInitializer runs once. The stand-in SDK has no flags to register.
package config;

public final class ConfigLoader {

    private ConfigLoader() {
    }

    public static void load() {
    }
}
