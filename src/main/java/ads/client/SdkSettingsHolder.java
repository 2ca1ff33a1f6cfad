/*
 * A process-wide holder that builds, once when the class loads, a main handler, a k_2 settings
 * object made from five parts, a zzcag version object and a Random, and serves them through static
 * getters.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.h0;
import com.google.android.gms.ads.internal.client.j0_2;
import com.google.android.gms.ads.internal.client.k0_2;
import com.google.android.gms.ads.internal.client.k_2;
import com.google.android.gms.internal.ads.zzcag;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import adbinder.ClientConfig;
import adbinder.ConfigReader;
import adbinder.MainHandler;

public final class SdkSettingsHolder {
    /**
     * Assigned in the static block below; the getters read it without any checks.
     */
    private static final SdkSettingsHolder instance;
    private final MainHandler adsConfig;
    private final k_2 adsSettings;
    private final zzcag versionInfo;
    private final Random random;

    static {
        // The constructor declares NoSuchAlgorithmException, so class initialisation wraps it in
        // ExceptionInInitializerError. After such a failure, later uses of the class throw
        // NoClassDefFoundError.
        try {
            instance = new SdkSettingsHolder();
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected SdkSettingsHolder() throws NoSuchAlgorithmException {
        MainHandler mainHandler = new MainHandler();
        k_2 settings = new k_2(
                new k0_2(),
                new j0_2(),
                new h0(),
                new ClientConfig(),
                new ConfigReader());

        UUID randomUUID = UUID.randomUUID();
        byte[] bytes = BigInteger.valueOf(randomUUID.getLeastSignificantBits()).toByteArray();
        byte[] bytes2 = BigInteger.valueOf(randomUUID.getMostSignificantBits()).toByteArray();
        new BigInteger(1, bytes).toString();
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(bytes);
                digest.update(bytes2);
                byte[] bArr = new byte[8];
                System.arraycopy(digest.digest(), 0, bArr, 0, 8);
                new BigInteger(1, bArr).toString();
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        zzcag version = new zzcag(0, 233012000);
        Random random = new Random();
        adsConfig = mainHandler;
        adsSettings = settings;
        versionInfo = version;
        this.random = random;
    }

    /**
     * Returns the k_2 settings object, which is stored in the field named adsSettings.
     */
    public static k_2 getAdsConfig() {
        k_2 settings = instance.adsSettings;
        return settings;
    }

    /**
     * Returns the MainHandler, which is stored in the field named adsConfig.
     */
    public static MainHandler getAdsSettings() {
        MainHandler mainHandler = instance.adsConfig;
        return mainHandler;
    }

    public static zzcag getVersionInfo() {
        return instance.versionInfo;
    }

    /**
     * One Random instance shared by all callers.
     */
    public static Random getRandom() {
        return instance.random;
    }
}
