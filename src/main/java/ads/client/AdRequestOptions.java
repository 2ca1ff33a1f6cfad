/*
 * Turns a builder's settings into a read-only view. Sets and the mediation map are wrapped with
 * Collections.unmodifiable views, which still reflect later changes made through the builder,
 * while both Bundles and the content URL list are the builder's own objects. isTestDevice matches
 * this device's id against the request's own ids and against the ids in the global SDK
 * configuration.
 */
package ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import ads.binder.ProcessUtils;
import ads.config.SdkConfiguration;

public final class AdRequestOptions {
   private final Date birthday;
   private final ArrayList contentUrls;
   private final int gender;
   private final Set keywords;
   private final Bundle extras;
   private final Map mediationExtras;
   private final int childDirected;
   private final Set testDeviceIds;
   private final Bundle customEventExtras;
   private final Set mediationTestDevices;
   private final boolean testMode;
   private final int timeout;

   /**
    * Primitives and the birthday reference are copied here, so later setGender or setTestMode
    * calls on the builder do not reach this object.
    */
   public AdRequestOptions(AdRequestBuilder2 builder) {
      this.birthday = AdRequestBuilder2.getBirthday(builder);
      this.contentUrls = AdRequestBuilder2.getContentUrls(builder);
      this.gender = AdRequestBuilder2.getGender(builder);
      this.keywords = Collections.unmodifiableSet(AdRequestBuilder2.getKeywords(builder));
      this.extras = AdRequestBuilder2.getExtras(builder);
      this.mediationExtras = Collections.unmodifiableMap(AdRequestBuilder2.getMediationExtras(builder));
      this.childDirected = AdRequestBuilder2.getChildDirected(builder);
      this.testDeviceIds = Collections.unmodifiableSet(AdRequestBuilder2.getTestDeviceIds(builder));
      this.customEventExtras = AdRequestBuilder2.getCustomEventExtras(builder);
      this.mediationTestDevices = Collections.unmodifiableSet(AdRequestBuilder2.getMediationTestDevices(builder));
      this.testMode = AdRequestBuilder2.isTestMode(builder);
      this.timeout = AdRequestBuilder2.getTimeout(builder);
   }

   /**
    * Returns null when addNetworkExtras was never called, because Bundle.getBundle yields null for
    * a missing key.
    */
   public final Bundle getAdMobExtras() {
      return this.extras.getBundle(AdMobAdapter.class.getName());
   }

   public final boolean isTestDevice(Context context) {
      SdkConfiguration testDeviceSettings = com.google.android.gms.ads.internal.client.g0.c().a();
      SdkSettingsHolder.getAdsSettings();
      String deviceId = ProcessUtils.getDeviceId(context);
      // The check short-circuits: the global list is consulted only when the request's own set
      // lacks the id. For example, an id added through addTestDeviceId returns true at once.
      return this.testDeviceIds.contains(deviceId) 
              || testDeviceSettings.getTestDeviceIds().contains(deviceId);
   }

   @Deprecated
   public final int getGenderValue() {
      return this.gender;
   }

   public final int getTimeoutValue() {
      return this.timeout;
   }

   public final int getChildDirectedValue() {
      return this.childDirected;
   }

   public final Bundle getCustomEventExtras() {
      return this.customEventExtras;
   }

   public final Bundle getExtrasBundle() {
      return this.extras;
   }

   @Deprecated
   public final Date getBirthdayDate() {
      return this.birthday;
   }

   public final ArrayList getContentUrlList() {
      // Returns a fresh copy on each call, so callers can change it freely; the other getters
      // return the stored objects themselves.
      return new ArrayList(this.contentUrls);
   }

   public final Set getMediationTestDeviceSet() {
      return this.mediationTestDevices;
   }

   public final Set getKeywordSet() {
      return this.keywords;
   }

   @Deprecated
   public final boolean isTestModeEnabled() {
      return this.testMode;
   }
}
