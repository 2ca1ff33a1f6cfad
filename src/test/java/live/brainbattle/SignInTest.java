/*
 * Tests first-run sign-in end to end under Robolectric. firstRun clears the "rxs" preferences and
 * the saved session, installs fake Play services and Play Store packages with their bound
 * services, then builds MainActivity and the FirstTimeLoginActivity it starts for a result. Each
 * test drives one way of signing in (Facebook, Google or a saved Smart Lock credential) by feeding
 * the provider's result intent back into the login screen. homeShown then hands the login result
 * to MainActivity and checks that the home screen shows. The backend's flags newAccounts,
 * maxUsers, accountsDeleted and userType choose how the server answers, and reset puts them back
 * after each test.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.billing.AppUtil;
import app.request.ConnectionChecker;
import server.Backend;
import server.SignedIn;
import server.TestServer;

/**
 * The first-run sign-in: MainActivity opens FirstTimeLoginActivity, each way of signing in ends in
 * a login at the stand-in server, and MainActivity shows the home screen with the result. The
 * device has Google Play services and the Play Store; Facebook and Google answer as they do.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The descriptor prefix of the credentials interface; appending "Service" gives the token the
     * binder enforces, and appending "Callbacks" gives the token it writes to its answers.
     */
    private static final String CREDENTIALS = "com.google.android.gms.auth.api.credentials.internal.ICredentials";
    /**
     * Fetched once per test in firstRun and used both to steer the server's answers and to read
     * its request log.
     */
    private Backend backend;
    private ActivityController<MainActivity> mainScreen;
    private Intent loginIntent;
    private FirstTimeLoginActivity login;
    /** Sign-ins saved in Smart Lock; a read with any asks the user to pick one. */
    private final List<Credential> saved = new ArrayList<>();

    @Before
    public void firstRun() throws Exception {
        backend = TestServer.backend();
        final Application app = ApplicationProvider.getApplicationContext();
        // An empty "rxs" file plus a null saved session make MainActivity treat this as a first
        // run, so it starts the sign-in screen for a result.
        app.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectionChecker.saveSession(0, app, null);
        // The packages and service bindings must exist before any activity starts, because the
        // login screen reads the install referrer and the saved credentials as soon as it is set
        // up.
        googlePlayServices(app);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // The request intent is kept so that homeShown can return the login result against the
        // same request.
        loginIntent = shadowOf(mainScreen.get()).getNextStartedActivityForResult().intent;
        mainScreen.pause().stop(); // the sign-in screen covers it
        // Built from the intent MainActivity sent, so the login screen gets the same extras it
        // would get on a device.
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
    }

    @After
    public void reset() {
        // Puts the backend flags back to the values the other tests take for granted.
        backend.newAccounts = false;
        backend.maxUsers = Integer.MAX_VALUE;
        backend.accountsDeleted = false;
        backend.userType = 0;
    }

    private long logins() {
        // Counts the backend's recorded requests to "/l" through BlockTest.requests; tests compare
        // the count before and after a sign-in to get the number of logins it made.
        return BlockTest.requests(backend, "/l");
    }

    private String signedInAs() {
        // Falls back to an empty string, so a sign-in that stored nothing fails the equality check
        // instead of throwing.
        return login.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", "");
    }

    /**
     * Play services and the Play Store signed with Google's certificate (the one the client library
     * checks), the Store's install referrer service and Smart Lock's credentials service.
     */
    private void googlePlayServices(final Application app) throws Exception {
        // Reads the first entry of the private static array zza in zzm and turns it into bytes
        // with zzj.zzf; setAccessible is needed because both members are private.
        final Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        final Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        certs.setAccessible(true);
        bytes.setAccessible(true);
        // Wrapping those bytes in a Signature lets the installed packages carry the certificate
        // the library compares against.
        final Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        final ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Both packages get the same version, signature and enabled ApplicationInfo; only the
        // package name differs.
        for (final String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            final PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 250_000_000;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            pm.installPackage(info);
        }
        final ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        final Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store);
        // Registering the service and an intent filter lets the package manager resolve the bind
        // intent to the Store component.
        pm.addServiceIfNotPresent(store);
        pm.addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        // Makes bindService with exactly this intent connect to the stub below, so the referrer
        // client receives the bundle it returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(final Bundle request) {
                final Bundle details = new Bundle();
                // The utm_source value is what theInstallReferrerIsReportedAfterSignIn later
                // expects to find stored under "referer".
                details.putString("install_referrer", "utm_source=buddy_100777&utm_medium=invite");
                return details;
            }
        });
        final ComponentName gms = new ComponentName("com.google.android.gms", "CredentialsService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.auth.api.credentials.service.START").setPackage(gms.getPackageName()),
                gms, new IGmsServiceBroker.Stub() {
                    @Override
                    public void getService(final IGmsCallbacks callbacks, final GetServiceRequest request) throws android.os.RemoteException {
                        // Passes the credentials Binder below to the broker's callback with status
                        // 0, so every credentials call from the client lands in that Binder.
                        callbacks.onPostInitComplete(0, credentials, null);
                    }
                });
    }

    /** ICredentialsService: 1 reads the saved sign-ins, the others (save, ...) succeed. */
    private final Binder credentials = new Binder(CREDENTIALS + "Service") {
        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws android.os.RemoteException {
            // Throws if the caller wrote a different interface token, so calls meant for another
            // interface are not answered as credential calls.
            data.enforceInterface(CREDENTIALS + "Service");
            final Parcel answer = Parcel.obtain();
            answer.writeInterfaceToken(CREDENTIALS + "Callbacks");
            // The 1 marks the following Status as present in the parcel.
            answer.writeInt(1);
            if (code != 1) {
                // Every code other than a read gets a bare success status.
                Status.RESULT_SUCCESS.writeToParcel(answer, 0);
            } else if (saved.isEmpty()) {
                // With nothing saved, a read answers SIGN_IN_REQUIRED, and the trailing 0 marks
                // that no credential follows.
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED).writeToParcel(answer, 0);
                answer.writeInt(0);
            } else {
                // With saved entries, a read answers RESOLUTION_REQUIRED with a PendingIntent for
                // the picker; the login screen launches it, which aSavedSignInSignsItsUserBackIn
                // waits for.
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(ApplicationProvider.getApplicationContext(), 0,
                        new Intent("com.google.android.gms.auth.api.credentials.PICKER"), PendingIntent.FLAG_IMMUTABLE))
                        .writeToParcel(answer, 0);
                answer.writeInt(0);
            }
            // The caller's callbacks binder is read from the request and called: transaction 1
            // answers a read, transaction 2 answers any other call.
            data.readStrongBinder().transact(code == 1 ? 1 : 2, answer, Parcel.obtain(), 0);
            // Tells the caller that the transaction itself succeeded; the outcome travels in the
            // callback's Status.
            reply.writeNoException();
            return true;
        }
    };

    /** Taps "Log in with Facebook" and answers the Facebook screen it opens as Facebook does. */
    private void facebookSignsIn(final String userId, final String token) throws Exception {
        // Registers the Graph profile the backend returns for this token, so a server lookup with
        // the token finds this user id.
        backend.facebook.put(token, new JSONObject().put("id", userId).put("name", "Fay Book").put("gender", "female"));
        // Setting the domain to "example" makes the SDK's Graph host graph.example, which
        // facebookSignsANewUserUp matches in the backend log.
        FacebookSdk.setFacebookDomain("example");
        // Clearing the current profile keeps one test's Facebook profile from leaking into the
        // next sign-in.
        Profile.setCurrentProfile(null);
        login.findViewById(R.id.bt_login_facebook).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The token result must be built from the same request the SDK sent, so it is read back
        // out of the started intent.
        final LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        // The token expires one hour later: now plus 3,600,000 ms.
        final AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        // Returning RESULT_OK with the token result stands for FacebookActivity finishing, and the
        // login flow continues from onActivityResult.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken)));
        // the profile Facebook's SDK then loads for the new token
        Profile.setCurrentProfile(new Profile(userId, "Fay", null, "Book", "Fay Book", null));
    }

    /** Taps "Log in with Google" and answers Google's sign-in screen as it does. */
    private void googleSignsIn(final String id, final String email) throws Exception {
        login.findViewById(R.id.bt_login_google).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The expiry is in seconds, so now / 1000 + 3600 makes it one hour later.
        final GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "id-token", email, "Gus Gle", "Gus", "Gle",
                null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
        // The account and the status go under the extra keys the Google sign-in client reads from
        // a successful result.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    /** The sign-in screen closes with RESULT_OK, and MainActivity, given the result, shows home. */
    private void homeShown() {
        // The login runs asynchronously, so the test waits for the screen to finish before reading
        // its result.
        SignedIn.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Restart, result and resume follow the platform's order: the covered activity is started
        // again, gets onActivityResult, then resumes.
        mainScreen.restart();
        shadowOf(mainScreen.get()).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        mainScreen.resume();
        assertTrue(mainScreen.get().findViewById(R.id.bt_start).isShown());
    }

    @Test
    public void facebookSignsANewUserUp() throws Exception {
        // With newAccounts set the server does not know the user on the first login, which leads
        // to the two-login path checked below.
        backend.newAccounts = true;
        final int users = backend.users().size();
        final long before = logins();
        facebookSignsIn("5550001", "fb-token-new");
        homeShown();
        // asked for the profile (160), read it from the Graph API, and logged in again with it
        assertEquals(2, logins() - before);
        // The log is read under the backend's monitor so that no entry is added while the stream
        // runs.
        synchronized (backend) {
            assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("graph.example /v16.0/") && l.contains("/5550001 ")));
        }
        // A new user adds exactly one account to the backend.
        assertEquals(users + 1, backend.users().size());
        assertEquals("5550001", signedInAs());
    }

    @Test
    public void facebookSignsAReturningUserIn() throws Exception {
        final long before = logins();
        facebookSignsIn("5550002", "fb-token-back");
        homeShown();
        // A returning user takes one login and no profile lookup.
        assertEquals(1, logins() - before);
        assertEquals("5550002", signedInAs());
    }

    @Test
    public void googleSignsANewUserUp() throws Exception {
        backend.newAccounts = true;
        final int users = backend.users().size();
        final long before = logins();
        googleSignsIn("10987654321", "gus@mail.example");
        homeShown();
        assertEquals(2, logins() - before);
        assertEquals(users + 1, backend.users().size());
        assertEquals("gus@mail.example", signedInAs());
    }

    @Test
    public void googleSignsAReturningUserIn() throws Exception {
        final long before = logins();
        googleSignsIn("10987654322", "gina@mail.example");
        homeShown();
        assertEquals(1, logins() - before);
        assertEquals("gina@mail.example", signedInAs());
    }

    @Test
    public void aSavedSignInSignsItsUserBackIn() throws Exception {
        saved.add(new Credential.Builder("cleo@mail.example").setName("Cleo")
                .setPassword("4" + AppUtil.md5Hex("10987654323")).build());
        final long before = logins();
        // A new login screen is needed because the one from firstRun read the credentials while
        // the list was still empty.
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
        // Waits until the screen launches the picker's PendingIntent with
        // startIntentSenderForResult.
        SignedIn.waitFor(() -> shadowOf(login).getLastIntentSenderRequest() != null);
        // the user picks the saved sign-in on Play services' screen
        shadowOf(login).callOnActivityResult(shadowOf(login).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, saved.get(0)));
        homeShown();
        assertEquals(1, logins() - before);
        assertEquals("cleo@mail.example", signedInAs());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() throws Exception {
        // A limit equal to the current user count makes the server refuse the login; the screen
        // shows the server's text and stays open.
        backend.maxUsers = backend.users().size();
        facebookSignsIn("5550003", "fb-token-full");
        SignedIn.waitFor(() -> ShadowToast.showedToast("ERROR max limit reached"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aDeletedOrSuspendedAccountIsRefusedAndALaterSignInLogsIn() throws Exception {
        // Three rounds run on the same Facebook id with a new token each; every round builds a new
        // login screen because a refused one stays open.
        backend.accountsDeleted = true;
        facebookSignsIn("5550005", "fb-token-deleted");
        SignedIn.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.account_deleted)));
        backend.accountsDeleted = false;
        // userType 4 makes the server answer that the account is suspended, and the toast carries
        // the address given in the formatted string.
        backend.userType = 4;
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
        facebookSignsIn("5550005", "fb-token-suspended");
        SignedIn.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.sys_msg_account_suspended, "reinstate@mail.example")));
        backend.userType = 0;
        login = Robolectric.buildActivity(FirstTimeLoginActivity.class, loginIntent).setup().get();
        facebookSignsIn("5550005", "fb-token-reinstated");
        homeShown();
    }

    @Test
    public void theInstallReferrerIsReportedAfterSignIn() throws Exception {
        final SharedPreferences rxs = login.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // The referrer is read when the login screen is set up and stored under "referer" as the
        // utm_source value alone, before any sign-in.
        SignedIn.waitFor(() -> rxs.contains("referer"));
        assertEquals("buddy_100777", rxs.getString("referer", ""));
        // The log size is taken first so that only entries made after this sign-in are searched.
        final int before = backend.log.size();
        facebookSignsIn("5550004", "fb-token-invited");
        homeShown();
        // The key is removed once the referrer has been reported, so waiting for it to disappear
        // marks the report as done.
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
        assertEquals(SafetyTipsActivity.class.getName(), next.getComponent().getClassName());
        final SafetyTipsActivity terms = Robolectric.buildActivity(SafetyTipsActivity.class, next).setup().get();
        // The terms screen opened from the link uses the sign-up terms button text as its action
        // bar title.
        assertEquals(login.getString(R.string.sign_up_term_button), terms.getSupportActionBar().getTitle().toString());
    }
}
