package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import com.velbetro.sayhi.profile.SafetyTipsActivity;

import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * The first-run sign-in: MainActivity opens FirstTimeLoginActivity, a way of signing in ends in a
 * login at the stand-in server, and MainActivity shows the home screen with the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Backend backend;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private Intent loginIntent;
    private FirstTimeLoginActivity login;

    @Before
    public void firstRun() throws Exception {
        backend = TestServer.backend();
        final Context c = ApplicationProvider.getApplicationContext();
        c.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectionChecker.saveSession(0, c, null);
        googlePlayServices(c);
        playStoreWithReferrer(c, "utm_source=buddy_100777&utm_medium=invite");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // the sign-in screen covers it
        mainScreen.pause().stop();
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
    }

    /**
     * Android's URLConnection reads a GET that was given a streaming mode; the JDK's throws
     * ("cannot write to a URLConnection if doOutput=false"), and Facebook's SDK sets one on every
     * Graph request. So in this JVM connections to the Graph stand-in drop the streaming mode.
     */
    static void graphConnectionsAsOnAndroid() throws Exception {
        if (System.getProperties().put("signin.graph.handler", "set") != null) {
            return;
        }
        final URL base = new URL("https://graph.example/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(final URL u) throws IOException {
                final HttpURLConnection d = (HttpURLConnection) new URL(base, u.toExternalForm()).openConnection();
                return !u.getHost().equals("graph.example") ? d : new HttpURLConnection(u) {
                    @Override public void setChunkedStreamingMode(int n) { }
                    @Override public void setRequestMethod(String m) throws ProtocolException { d.setRequestMethod(m); }
                    @Override public String getRequestMethod() { return d.getRequestMethod(); }
                    @Override public void setRequestProperty(String k, String v) { d.setRequestProperty(k, v); }
                    @Override public String getRequestProperty(String k) { return d.getRequestProperty(k); }
                    @Override public void setConnectTimeout(int t) { d.setConnectTimeout(t); }
                    @Override public void setReadTimeout(int t) { d.setReadTimeout(t); }
                    @Override public void setDoOutput(boolean b) { d.setDoOutput(b); }
                    @Override public OutputStream getOutputStream() throws IOException { return d.getOutputStream(); }
                    @Override public InputStream getInputStream() throws IOException { return d.getInputStream(); }
                    @Override public InputStream getErrorStream() { return d.getErrorStream(); }
                    @Override public int getResponseCode() throws IOException { return d.getResponseCode(); }
                    @Override public String getHeaderField(String n) { return d.getHeaderField(n); }
                    @Override public String getContentEncoding() { return d.getContentEncoding(); }
                    @Override public void connect() throws IOException { d.connect(); }
                    @Override public void disconnect() { d.disconnect(); }
                    @Override public boolean usingProxy() { return d.usingProxy(); }
                };
            }
        });
    }

    @After
    public void reset() {
        backend.newAccounts = false;
        backend.maxUsers = Integer.MAX_VALUE;
    }

    private List<String> logins() {
        synchronized (backend) {
            return backend.log.stream().filter(l -> l.contains(" /l "))
                    .collect(Collectors.toList());
        }
    }

    /** The device's Play Store, whose referrer service tells how the app was installed. */
    private static void playStoreWithReferrer(final Context c, final String referrer) {
        final ShadowPackageManager pm = shadowOf(c.getPackageManager());
        final ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        final Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf((Application) c).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(final Bundle request) {
                        final Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
    }

    /**
     * Google Play services as a device has them: the package signed with Google's certificate (the
     * one Play services' client library checks against), a Play Store signed alike, and the
     * credentials service of Smart Lock, which holds the saved sign-ins.
     */
    private void googlePlayServices(final Context c) throws Exception {
        final Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        final Object cert = ((Object[]) certs.get(null))[0];
        final Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        final Signature google = new Signature((byte[]) bytes.invoke(cert));
        for (final String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            final PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 250_000_000;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(c.getPackageManager()).installPackage(info);
        }
        final ComponentName broker = new ComponentName("com.google.android.gms", "CredentialsService");
        shadowOf((Application) c).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.auth.api.credentials.service.START").setPackage(broker.getPackageName()),
                broker, new IGmsServiceBroker.Stub() {
                    @Override
                    public void getService(final IGmsCallbacks callbacks, final GetServiceRequest request) throws RemoteException {
                        callbacks.onPostInitComplete(0, credentialsService, null);
                    }
                });
    }

    /** Saved sign-ins on the device; a read with any asks the user to pick one (request 1). */
    private final List<Credential> saved = new ArrayList<>();
    private final Binder credentialsService = new Binder("com.google.android.gms.auth.api.credentials.internal.ICredentialsService") {
        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            data.enforceInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            final IBinder callbacks = data.readStrongBinder();
            final Parcel answer = Parcel.obtain();
            answer.writeInterfaceToken("com.google.android.gms.auth.api.credentials.internal.ICredentialsCallbacks");
            answer.writeInt(1);
            if (code == 1) {
                final Status status = saved.isEmpty() ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED)
                        : new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(
                        ApplicationProvider.getApplicationContext(), 0, new Intent("com.google.android.gms.auth.api.credentials.PICKER"),
                        PendingIntent.FLAG_IMMUTABLE));
                status.writeToParcel(answer, 0);
                answer.writeInt(0);
            } else {
                Status.RESULT_SUCCESS.writeToParcel(answer, 0);
            }
            callbacks.transact(code == 1 ? 1 : 2, answer, Parcel.obtain(), 0);
            reply.writeNoException();
            return true;
        }
    };

    /** Taps "Log in with Facebook" and answers the Facebook screen it opens as Facebook does. */
    private void facebookSignsIn(final String userId, final String token) throws Exception {
        backend.facebook.put(token, new JSONObject().put("id", userId).put("name", "Fay Book")
                .put("first_name", "Fay").put("last_name", "Book").put("gender", "female"));
        FacebookSdk.setFacebookDomain("example");
        graphConnectionsAsOnAndroid();
        Profile.setCurrentProfile(null);
        login.findViewById(R.id.bt_login_facebook).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        final LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        final AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken)));
        // the profile Facebook's SDK then loads for the new token
        Profile.setCurrentProfile(new Profile(userId, "Fay", null, "Book", "Fay Book", null));
    }

    /** The sign-in screen closes with RESULT_OK, and MainActivity, given the result, shows home. */
    private void homeShown() {
        SignedIn.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        mainScreen.restart();
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        mainScreen.resume();
        assertNotNull(main.findViewById(R.id.bt_start));
        assertTrue(main.findViewById(R.id.bt_start).isShown());
    }

    @Test
    public void facebookSignsANewUserUp() throws Exception {
        backend.newAccounts = true;
        final int users = backend.users().size();
        final int before = logins().size();
        facebookSignsIn("5550001", "fb-token-new");
        homeShown();
        // asked for the profile (160), read it from the Graph API, and logged in again with it
        assertEquals(2, logins().size() - before);
        synchronized (backend) {
            assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("graph.example /v16.0/") && l.contains("/5550001 ")));
        }
        assertEquals(users + 1, backend.users().size());
    }

    @Test
    public void facebookSignsAReturningUserIn() throws Exception {
        final int before = logins().size();
        facebookSignsIn("5550002", "fb-token-back");
        homeShown();
        assertEquals(1, logins().size() - before);
        assertEquals("5550002", ApplicationProvider.getApplicationContext()
                .getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", ""));
    }

    /** Taps "Log in with Google" and answers Google's sign-in screen as it does. */
    private void googleSignsIn(final String id, final String email) throws Exception {
        login.findViewById(R.id.bt_login_google).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        final GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "id-token-" + id, email, "Gus Gle", "Gus", "Gle",
                null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void googleSignsANewUserUp() throws Exception {
        backend.newAccounts = true;
        final int users = backend.users().size();
        final int before = logins().size();
        googleSignsIn("10987654321", "gus@mail.example");
        homeShown();
        assertEquals(2, logins().size() - before);
        assertEquals(users + 1, backend.users().size());
        assertEquals("gus@mail.example", login.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", ""));
    }

    @Test
    public void googleSignsAReturningUserIn() throws Exception {
        final int before = logins().size();
        googleSignsIn("10987654322", "gina@mail.example");
        homeShown();
        assertEquals(1, logins().size() - before);
        assertEquals("gina@mail.example", login.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", ""));
    }

    @Test
    public void aSavedSignInSignsItsUserBackIn() throws Exception {
        saved.add(new Credential.Builder("cleo@mail.example").setName("Cleo")
                .setPassword("4" + app.billing.AppUtil.md5Hex("10987654323")).build());
        final int before = logins().size();
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
        SignedIn.waitFor(() -> shadowOf(login).getLastIntentSenderRequest() != null);
        // the user picks the saved sign-in on Play services' screen
        shadowOf(login).callOnActivityResult(shadowOf(login).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, saved.get(0)));
        homeShown();
        assertEquals(1, logins().size() - before);
        assertEquals("cleo@mail.example", login.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", ""));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() throws Exception {
        backend.maxUsers = backend.users().size();
        facebookSignsIn("5550003", "fb-token-full");
        SignedIn.waitFor(() -> ShadowToast.showedToast("ERROR max limit reached"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theInstallReferrerIsReportedAfterSignIn() throws Exception {
        final SharedPreferences rxs = login.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        SignedIn.waitFor(() -> rxs.contains("referer"));
        assertEquals("buddy_100777", rxs.getString("referer", ""));
        final int before = backend.log.size();
        facebookSignsIn("5550004", "fb-token-invited");
        homeShown();
        SignedIn.waitFor(() -> !rxs.contains("referer"));
        synchronized (backend) {
            assertTrue(backend.log.subList(before, backend.log.size()).stream()
                    .anyMatch(l -> l.startsWith("rs.example /aha/ainv ")));
        }
    }

    @Test
    public void termsLinkOpensTheTerms() {
        login.findViewById(R.id.tv_terms).performClick();
        final Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("com.velbetro.sayhi.profile.SafetyTipsActivity", next.getComponent().getClassName());
        final SafetyTipsActivity terms = Robolectric.buildActivity(SafetyTipsActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.sign_up_term_button), terms.getSupportActionBar().getTitle().toString());
    }
}
