/*
 * A process-wide holder that creates one ad registry, one settings registry and one utility
 * registry when the class loads, and hands them out through static getters.
 */
package ads.client;

import adbinder.AdRegistry;
import adbinder.SettingsRegistry;
import adbinder.UtilityRegistry;

public final class ClientServices {
    /**
     * Built eagerly during class initialisation, so all callers share the same three registries.
     */
    private static final ClientServices instance = new ClientServices();
    private final AdRegistry adRegistry;
    private final SettingsRegistry settingsRegistry;
    private final UtilityRegistry utilityRegistry;

    /**
     * The class is final and this constructor is protected, so in practice only the static field
     * above creates an instance.
     */
    protected ClientServices() {
        AdRegistry adRegistry = new AdRegistry();
        SettingsRegistry settingsRegistry = new SettingsRegistry();
        UtilityRegistry utilityRegistry = new UtilityRegistry();
        this.adRegistry = adRegistry;
        this.settingsRegistry = settingsRegistry;
        this.utilityRegistry = utilityRegistry;
    }

    public static AdRegistry getAdRegistry() {
        return instance.adRegistry;
    }

    public static void resetSettings() {
        SettingsRegistry settingsRegistry = instance.settingsRegistry;
    }

    public static UtilityRegistry getUtilityRegistry() {
        return instance.utilityRegistry;
    }
}
