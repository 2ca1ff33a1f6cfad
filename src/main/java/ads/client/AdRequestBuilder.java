/*
 * Builds a zzl from an AdRequestOptions by converting the options' values into the 24 arguments of
 * the zzl constructor. Fields not taken from options get fixed literal values. The calling package
 * is found by passing the current thread's stack trace and the application package name to
 * StackTraceUtil.resolveCaller.
 */
package ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.g0;
import com.google.android.gms.ads.internal.client.zzl;

import ads.binder.StackTraceUtil;
import ads.config.SdkConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class AdRequestBuilder
{
    public final static AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static zzl buildAdRequest(Context context, AdRequestOptions options)
    {
        // Stays -1 when no birthday is set; otherwise getTime turns the date into epoch
        // milliseconds.
        long l = -1L;
        int gender;
        List<String> unmodifiableList;
        List<String> urls;
        int childDirected;
        boolean testMode;

        Date birthdayDate = options.getBirthdayDate();
        if (birthdayDate != null)
        {
            l = birthdayDate.getTime();
        }
        gender = options.getGenderValue();
        Set<String> keywordSet = options.getKeywordSet();
        // An empty keyword set yields null rather than an empty list. A non-empty set is copied
        // into an unmodifiable list in the set's iteration order.
        if (!keywordSet.isEmpty())
        {
            unmodifiableList = Collections.unmodifiableList(new ArrayList(keywordSet));
        }
        else
        {
            unmodifiableList = null;
        }
        boolean b = options.isTestDevice(context);
        Bundle adMobExtras = options.getAdMobExtras();
        Context applicationContext = context.getApplicationContext();
        String packageName = null;
        // packageName stays null when the context has no application context.
        if (applicationContext != null)
        {
            String appPackageName = applicationContext.getPackageName();
            SdkSettingsHolder.getAdsSettings();
            packageName = StackTraceUtil.resolveCaller(Thread.currentThread().getStackTrace(), appPackageName);
        }
        testMode = options.isTestModeEnabled();
        SdkConfiguration adSdkInfo = g0.c().a();
        childDirected = options.getChildDirectedValue();
        adSdkInfo.getClass();
        // Any value below -1 is clamped to -1, so -5 becomes -1, while -1 and above pass through
        // unchanged.
        if (childDirected < -1)
        {
            childDirected = -1;
        }
        
        // Picks whichever of null and "" comes later in SdkConfiguration.orderedValues, compared
        // by StringIndexComparator. A value missing from that list ranks -1, and on a tie
        // Collections.max keeps the first element, null.
        String maxKeyword = Collections.max(Arrays.asList(new String[] {null, ""}),
                StringIndexComparator.INSTANCE);
        urls = options.getContentUrlList();

        // The leading 8 and every literal null, false and -1 below are fixed values that do not
        // come from options.
        return new zzl(8,
                l,
                adMobExtras,
                gender,
                unmodifiableList,
                b,
                childDirected,
                false,
                null,
                null,
                null,
                null,
                options.getExtrasBundle(),
                options.getCustomEventExtras(),
                Collections.unmodifiableList(new ArrayList(options.getMediationTestDeviceSet())),
                null,
                packageName,
                testMode,
                null,
                -1,
                maxKeyword,
                urls,
                options.getTimeoutValue(),
                null);
    }

    /**
     * Protected; buildAdRequest is static, so it needs no instance.
     */
    protected AdRequestBuilder()
    {
    }
}
