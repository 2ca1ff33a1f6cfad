/*
 * Collects ad request settings in mutable fields that AdRequestOptions reads through the
 * package-private static getters. Collections start empty, gender and childDirected start at -1
 * until a setter runs, and timeout starts at 60000. Network extras go into a Bundle keyed by the
 * AdMobAdapter class name, the same key AdRequestOptions.getAdMobExtras reads.
 */
package ads.client;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public final class AdRequestBuilder2 {
   private final HashSet keywords = new HashSet();
   private final Bundle extras = new Bundle();
   private final HashMap mediationExtras = new HashMap();
   private final HashSet testDeviceIds = new HashSet();
   private final Bundle customEventExtras = new Bundle();
   private final HashSet mediationTestDevices = new HashSet();
   private final ArrayList contentUrls = new ArrayList();
   private boolean testMode;
   private int gender = -1;
   private Date birthday;
   /**
    * Stays at 60000 because no method in this class changes it.
    */
   private int timeout = 60000;
   /**
    * setChildDirected only ever writes 1 or 0, so -1 means it was never called.
    */
   private int childDirected = -1;

   /**
    * These getters return the live fields, so AdRequestOptions ends up sharing the same Bundles
    * and collections that the builder still holds.
    */
   static boolean isTestMode(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.testMode;
   }

   static int getGender(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.gender;
   }

   static int getTimeout(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.timeout;
   }

   static int getChildDirected(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.childDirected;
   }

   static Bundle getCustomEventExtras(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.customEventExtras;
   }

   static Bundle getExtras(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.extras;
   }

   static Date getBirthday(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.birthday;
   }

   static HashMap getMediationExtras(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.mediationExtras;
   }

   static HashSet getMediationTestDevices(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.mediationTestDevices;
   }

   static HashSet getKeywords(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.keywords;
   }

   static HashSet getTestDeviceIds(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.testDeviceIds;
   }

   static ArrayList getContentUrls(AdRequestBuilder2 adRequestBuilder2) {
      return adRequestBuilder2.contentUrls;
   }

   /**
    * Bundle.putBundle overwrites, so calling this twice keeps only the second bundle.
    */
   public final void addNetworkExtras(Bundle bundle) {
      this.extras.putBundle(AdMobAdapter.class.getName(), bundle);
   }

   @Deprecated
   public final void setGender(int gender) {
      this.gender = gender;
   }

   @Deprecated
   public final void setTestMode(boolean test) {
      this.testMode = test;
   }

   @Deprecated
   public final void setChildDirected(boolean childDirected) {
      this.childDirected = childDirected ? 1 : 0;
   }

   /**
    * The HashSet drops duplicates, so adding the same keyword twice stores it once.
    */
   public final void addKeyword(String keyword) {
      this.keywords.add(keyword);
   }

   public final void addTestDeviceId(String testDeviceIds) {
      this.testDeviceIds.add(testDeviceIds);
   }

   public final void clearTestDeviceIds() {
      this.testDeviceIds.remove("B3EEABB8EE11C2BE770B684D95219ECB");
   }

   @Deprecated
   public final void setBirthday(Date birthday) {
      this.birthday = birthday;
   }
}
