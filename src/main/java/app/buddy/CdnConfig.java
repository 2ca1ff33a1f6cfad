/*
 * Holds mutable static base addresses and hosts for content and API requests, plus a session
 * timeout, all shared process-wide so any code can read or reassign them.
 */
package app.buddy;

public final class CdnConfig {

    public static String cdnBaseUrl = "https://cdn0.example/";
    public static String primaryBaseUrl;
    public static String fallbackBaseUrl;

    public static String strategyFunBaseUrl = "https://eu.api-server.example";

    public static String cdnHostOne   = "cdn1.example/";
    public static String cdnHostTwo   = "cdn2.example/";
    public static String cdnHostThree = "cdn3.example/";
    public static String cdnHostFour  = "cdn4.example/";
    public static String s3BaseUrl    = "storage.example/";
    /**
     * Built once at class initialization; reassigning s3BaseUrl later does not change this value.
     */
    public static String s3SpUrl      = s3BaseUrl + "sp/10s/";
    public static String cdnHostFive = "cdn5.example/";
    public static String cdnHostSix = "cdn6.example/";

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static int sessionTimeoutMs = 30 * 60 * 1000;
}
