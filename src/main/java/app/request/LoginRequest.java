/*
 * Builds the login request and reads its encrypted reply. The constructor assembles a URL-encoded
 * query of account, password, device and optional profile fields. encrypt RSA-decrypts an embedded
 * key and RC4-encrypts that query with it, and the result is stored as "ed". Once response holds
 * the reply, loadSessionKey RSA-decrypts its "ed" value into the static sessionKey, which
 * encryptWithSessionKey uses for later requests such as ReferrerRequest. getFetchEventsHost turns
 * the reply's "e" value into a base URL.
 */
package app.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.billing.AppUtil;
import app.billing.ByteUtils;
import app.buddy.DeviceUtils;
import app.buddy.CdnConfig;
import app.log.Logger;
import network.CallStateChecker;

public final class LoginRequest extends BaseRequest {

    private final Context context;
    /**
     * The key is static, so all instances share it and each load replaces it. An empty key makes
     * encryptWithSessionKey return "".
     */
    private static String sessionKey = "";
    
    public final String getFetchEventsHost() {
        try {
            final String host = this.response.getString("e");
            if (host != null && host.length() > 0) {
                return CallStateChecker.useHttpsOnly(this.context) ? "https://" + host + "/" : "http://" + host + "/";
            } else {
                return "";
            }
        }
        catch (Exception e) {
            Logger.error("LoginReq", "ERROR in getFetchEventsIP", e);
            return "";
        }
    }
    
    public static String getSessionKey() {
        return LoginRequest.sessionKey;
    }
    
    @Override
    protected final String getPath() {
        return CdnConfig.cdnBaseUrl + "l";
    }
    
    public final void loadSessionKey() {
        try {
            final String s = this.response.getString("ed");
            if (s != null && s.length() != 0) {
                // The value is turned into bytes and passed through ByteUtils.decode, then
                // decrypted in mode 2 (Cipher.DECRYPT_MODE) with the embedded public key. An empty
                // value or any failure leaves the key as "".
                final Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                instance.init(2, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"), new BigInteger("65537"))));
                try {
                    // iso-8859-1 maps each char to one byte. The default-charset branch runs only
                    // if that charset is reported as unsupported.
                    final byte[] bytes = s.getBytes("iso-8859-1");
                    // The decrypted bytes become the key through the platform default charset.
                    LoginRequest.sessionKey = new String(instance.doFinal(ByteUtils.decode(bytes.length, bytes)));
                }
                catch (UnsupportedEncodingException ex) {
                    final byte[] bytes2 = s.getBytes();
                    LoginRequest.sessionKey = new String(instance.doFinal(ByteUtils.decode(bytes2.length, bytes2)));
                }
            }
            else {
                LoginRequest.sessionKey = "";
            }
        }
        catch (Exception ex2) {
            Logger.error("LoginReq", "ERROR", ex2);
            LoginRequest.sessionKey = "";
        }
    }
    
    public LoginRequest(final Context context, final int loginType, final String password, final String account, final String country, final boolean rebind, final String key, final int versionNumber, final String device, final String nickname, final int gender, final String locality, final String realName, final String avatarUrl, final String wd, final String email, final long birthday) {
        // account and password go straight to URLEncoder.encode, so a null value throws
        // NullPointerException, which the UnsupportedEncodingException catch does not handle. If
        // encoding fails, the error is logged and "ed" is not set.
        super(false, false);
        this.context = context;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("lt");
            sb.append("=");
            sb.append(loginType);
            sb.append("&");
            sb.append("h");
            sb.append("=");
            sb.append(URLEncoder.encode(account, "UTF-8"));
            if (device != null && device.length() > 0) {
                sb.append("&");
                sb.append("d");
                sb.append("=");
                sb.append(URLEncoder.encode(device, "UTF-8"));
            }
            sb.append("&");
            sb.append("pwd");
            sb.append("=");
            sb.append(URLEncoder.encode(password, "UTF-8"));
            sb.append("&");
            sb.append("type");
            // type and rl are always sent as 0, and ts is the current time in milliseconds.
            sb.append("=0&");
            sb.append("vn");
            sb.append("=");
            sb.append(versionNumber);
            sb.append("&");
            sb.append("rl");
            sb.append("=0&");
            sb.append("ts");
            sb.append("=");
            sb.append(System.currentTimeMillis());
            if (key != null && key.length() > 0) {
                sb.append("&");
                sb.append("k");
                sb.append("=");
                sb.append(URLEncoder.encode(key, "UTF-8"));
            }
            sb.append("&");
            sb.append("lan");
            sb.append("=");
            sb.append(URLEncoder.encode(AppUtil.getLanguageCode(), "UTF-8"));
            // rebind adds rb=2. When rebind is false, rb is omitted.
            if (rebind) {
                sb.append("&");
                sb.append("rb");
                sb.append("=");
                sb.append(2);
            }
            // A non-null nickname adds the profile block. An empty or null country falls back to
            // the default locale's country and is appended without URL encoding. ii is 1 when
            // gender is 0 and 0 otherwise, and lc is always "0.0,0.0".
            if (nickname != null) {
                final String countryCode;
                if (country != null && country.length() != 0) {
                    countryCode = country;
                }
                else {
                    countryCode = Locale.getDefault().getCountry();
                }
                sb.append("&");
                sb.append("n");
                sb.append("=");
                sb.append(URLEncoder.encode(nickname, "UTF-8"));
                sb.append("&");
                sb.append("g");
                sb.append("=");
                sb.append(gender);
                sb.append("&");
                sb.append("c");
                sb.append("=");
                sb.append(countryCode);
                sb.append("&");
                sb.append("ii");
                sb.append("=");
                sb.append(gender == 0 ? 1 : 0);
                sb.append("&");
                sb.append("lc");
                sb.append("=");
                sb.append("0.0");
                sb.append(",");
                sb.append("0.0");
                if (locality != null) {
                    sb.append("&");
                    sb.append("l");
                    sb.append("=");
                    sb.append(URLEncoder.encode(locality, "UTF-8"));
                }
                if (realName != null) {
                    sb.append("&");
                    sb.append("rea");
                    sb.append("=");
                    sb.append(URLEncoder.encode(realName, "UTF-8"));
                }
                if (avatarUrl != null) {
                    sb.append("&");
                    sb.append("u");
                    sb.append("=");
                    sb.append(URLEncoder.encode(avatarUrl, "UTF-8"));
                }
                if (wd != null) {
                    sb.append("&");
                    sb.append("wd=");
                    sb.append(URLEncoder.encode(wd, "UTF-8"));
                }
                // The referrer is read from the "rxs" preferences under "referer", the entry that
                // ReferrerRequest removes after a successful report.
                final String string = context.getSharedPreferences("rxs", 0).getString("referer", "");
                if (string != null && string.length() > 0) {
                    sb.append("&");
                    sb.append("f");
                    sb.append("=");
                    sb.append(URLEncoder.encode(string, "UTF-8"));
                }
                sb.append("&devid=");
                // devid is added whenever the profile block runs.
                sb.append(URLEncoder.encode(DeviceUtils.getDeviceHash(context), "UTF-8"));
            }
            if (email != null && email.length() > 0) {
                sb.append("&");
                sb.append("em");
                sb.append("=");
                sb.append(URLEncoder.encode(email, "UTF-8"));
            }
            // A birthday of 0 is treated as absent.
            if (birthday != 0L) {
                sb.append("&");
                sb.append("bir");
                sb.append("=");
                sb.append(birthday);
            }
            // Time zone offset in half-hour units
            final int n8 = TimeZone.getDefault().getRawOffset() / 1800000;
            // getRawOffset ignores daylight saving, and the division truncates toward zero. For
            // example, UTC+5:30 (19800000 ms) gives 11, UTC+5:45 gives 11, and UTC-3 gives -6.
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("&tz=");
            sb2.append(n8);
            sb.append(sb2.toString());
            // The whole query, including tz, is encrypted in one piece and stored under "ed".
            this.params.putString("ed", encrypt(sb.toString()));
        }
        catch (UnsupportedEncodingException ex) {
            Logger.error(LoginRequest.class, "ERROR", ex);
        }
    }

    public static String rc4(final String data, final String key) throws Exception {
        // Mode 1 is Cipher.ENCRYPT_MODE. iso-8859-1 maps bytes 0 to 255 one-to-one with chars, so
        // the ciphertext survives the round trip through String. Chars in data above 255 become
        // '?' before encryption.
        final byte[] keyBytes = key.getBytes("iso-8859-1");
        final Cipher instance = Cipher.getInstance("RC4");
        instance.init(1, new SecretKeySpec(keyBytes, "RC4"));
        final byte[] encrypted = instance.update(data.getBytes("iso-8859-1"));
        return new String(encrypted, "iso-8859-1");
    }

    public static String encryptWithSessionKey(final String data) {
        try {
            final String key = LoginRequest.sessionKey;
            // The same pipeline as encrypt, but keyed with the session key. No key and a failure
            // both return "", so callers cannot tell them apart.
            if (key != null && key.length() != 0) {
                return URLEncoder.encode(ByteUtils.encode(rc4(data, LoginRequest.sessionKey).getBytes("iso-8859-1")), "UTF-8");
            }
            return "";
        }
        catch (Exception e) {
            Logger.error("LoginReq", e);
            return "";
        }
    }

    // Recovers the embedded request key with the public key, then RC4-encrypts the data with it.
    public static String encrypt(final String data) {
        try {
            // The key is recovered with RSA decryption on every call. Any failure in that step or
            // in RC4 returns "" instead of throwing.
            final Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            final RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"), new BigInteger("65537"));
            instance.init(2, KeyFactory.getInstance("RSA").generatePublic(spec));
            String key;
            try {
                final byte[] bytes = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==".getBytes("iso-8859-1");
                key = new String(instance.doFinal(ByteUtils.decode(bytes.length, bytes)));
            }
            catch (UnsupportedEncodingException ex) {
                final byte[] bytes2 = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==".getBytes();
                key = new String(instance.doFinal(ByteUtils.decode(bytes2.length, bytes2)));
            }
            // The RC4 output goes through ByteUtils.encode and then URL encoding, so it can be
            // placed directly in a form parameter.
            return URLEncoder.encode(ByteUtils.encode(rc4(data, key).getBytes("iso-8859-1")), "UTF-8");
        }
        catch (Exception e) {
            Logger.error("LoginReq", e);
            return "";
        }
    }
}
