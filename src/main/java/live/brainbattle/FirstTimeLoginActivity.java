/*
 * A first-time login screen that signs the user in to IMWrapper through Facebook, Google or a
 * saved credential. Each sign-in path has a nested helper. FacebookLoginHelper routes LoginManager
 * results to a LoginListener. GoogleSignInHelper runs Google sign-in under request code 1.
 * CredentialHelper reads, saves and deletes the stored login through the Credentials API under
 * codes 727 to 729. onActivityResult offers each result to the Google and credential helpers
 * first, then handles 722 and 723, and passes the rest to Facebook's callback manager. A
 * successful server login saves the login info, sets RESULT_OK and finishes, and a receiver that
 * is registered only while the activity is started reacts to error, toast and finish broadcasts.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ezroid.chatroulette.structs.MyLocation;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.UpdateResultCallback;

import common.customview.CustomAlertBuilderNew;
import common.customview.RelaxAnimView;

import java.util.Arrays;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;

import app.setup.DeviceTypeCallback;

import app.buddy.AppPrefs;
import app.buddy.BuddyStore;

import app.renlarel.ChatListItemBinder;
import app.renlarel.TermsClickListener;

import app.billing.AppUtil;
import app.billing.AvatarUtil;
import app.billing.LoginResultListener;
import app.billing.RegistrationStore;

import app.call.AvatarHelper;
import app.call.ui.LoginListener;
import app.call.ui.UpdateListener;

import app.battle.DismissClickListener;
import app.battle.ErrorToastRunnable;
import app.battle.FirstTimeLoginUpdater;
import app.battle.ResultForwarder;

import app.dialog.ActionClickListener;

import app.core.Logger;

import app.callbacks.SaveResultListener;
import theme.ThemeHelper;

/**
 * The default result is RESULT_FIRST_USER, set in onCreate, so a caller sees that value unless a
 * login path finishes with RESULT_OK.
 */
public class FirstTimeLoginActivity extends AppCompatActivity implements View.OnClickListener    {

    // Facebook and google handling helpers
    private FacebookLoginHelper facebookHelper;
    private GoogleSignInHelper googleSignInHelper;
    /**
     * Static, so it outlives this activity instance. It is set through setGoogleSignInAccount and
     * read by performLogin(4), which falls back to the "gid" preference when it is null.
     */
    private static GoogleSignInAccount googleSignInAccount;
    public static final int initialFlag = 0;

    /**
     * Wires LoginManager results into a ProfileTrackerCallback, and starts login with the
     * public_profile and email read permissions.
     */
    static final class FacebookLoginHelper {
        private final AppCompatActivity activity;
        private ProfileTracker pendingCallback;

        /**
         * Initializes the SDK, registers the Login request code on the callback manager from
         * AvatarHelper, and logs out any earlier Facebook session so that a new login does not
         * reuse it.
         */
        public FacebookLoginHelper(final AppCompatActivity activity, final LoginListener listener) {
            this.activity = activity;
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            var manager = LoginManager.getInstance();
            final var callbackManager = AvatarHelper.getManager(activity);
            var callback = new ProfileTrackerCallback(this, listener);
            // Only a CallbackManagerImpl can route results by request code. Any other manager type
            // fails construction with FacebookException.
            if (callbackManager instanceof CallbackManagerImpl store) {
                // The registered lambda forwards results for the Login request code to
                // LoginManager, which then reports to the ProfileTrackerCallback built above.
                store.registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                        (resultCode, data) -> manager.onActivityResult(resultCode, data, callback));
            } else {
                throw new FacebookException(
                        "Unexpected CallbackManager, please use the provided Factory.");
            }
            // A logOut failure is only printed, so construction still completes and the helper
            // stays usable.
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Starts the Facebook login flow. The result returns through the activity's
         * onActivityResult into the callback manager, so the constructor must already have
         * registered the Login request code there.
         */
        public final void c() {
            var manager = LoginManager.getInstance();
            manager.logInWithReadPermissions(this.activity, AvatarHelper.getManager(this.activity),
                    Arrays.asList("public_profile","email"));
        }

        static ProfileTracker getPendingCallback(FacebookLoginHelper helper) {
            return helper.pendingCallback;
        }

        static void setPendingCallback(FacebookLoginHelper helper, ProfileTracker tracker) {
            helper.pendingCallback = tracker;
        }

        /**
         * The login result of the helper's activity.
         */
        static final class ProfileTrackerCallback implements FacebookCallback<LoginResult> {
            final FacebookLoginHelper helper;
            final LoginListener listener;

            ProfileTrackerCallback(FacebookLoginHelper helper, LoginListener listener) {
                this.helper = helper;
                this.listener = listener;
            }

            /**
             * A cancel is ignored: the listener is not called, and the screen stays as it is.
             */
            @Override
            public void onCancel() {
            }

            /**
             * Errors are only printed; the listener is never told, so no progress or error UI
             * follows a failed Facebook login.
             */
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                error.toString();
            }

            @Override
            public final void onSuccess(LoginResult result) {
                var profile = ProfileManager.Companion.getInstance().getCurrentProfile();
                // With a current profile the result is forwarded at once. Without one,
                // ProfileChangeTracker defers it, and pendingCallback keeps the tracker
                // referenced meanwhile.
                if (profile != null) {
                    final var token = result.getAccessToken();
                    // getClass throws NullPointerException when the result has no access token, so
                    // that case fails before the listener is reached.
                    token.getClass();
                    ((FacebookLoginCallback) listener).onLoginSuccess(result);
                } else {
                    helper.pendingCallback = new ProfileChangeTracker(this, result);
                    helper.pendingCallback.startTracking();
                }
            }
        }
    }

    /**
     * Runs one Google sign-in at a time. pendingCallback marks a sign-in in flight, and it is
     * cleared before the callback is told the outcome, so each callback is called at most once.
     */
    public static final class GoogleSignInHelper {
        private final GoogleSignInClient signInClient;
        private UpdateListener pendingCallback;

        public GoogleSignInHelper(final Activity activity) {
            this.pendingCallback = null;
            // Adds the id, email and profile requests to the default sign-in options. The email
            // becomes the user id that performLogin(4) sends.
            var builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestId();
            builder.requestEmail();
            builder.requestProfile();
            this.signInClient = GoogleSignIn.getClient(activity, builder.build());
        }

        public final void startSignIn(final Activity activity, final GoogleSignInCallback callback) {
            // A second tap while a sign-in is pending is ignored, so the first callback is never
            // replaced.
            if (this.pendingCallback != null) {
                return;
            }
            this.pendingCallback = callback;
            final var intent = this.signInClient.getSignInIntent();
            // Request code 1 is the only code handleSignInResult accepts.
            activity.startActivityForResult(intent, 1);
        }


        /**
         * Returns false only for other request codes, so onActivityResult can try the next
         * handler. Code 1 is always consumed, even when no sign-in was pending.
         */
        public final boolean handleSignInResult(final int requestCode, final Intent data) {
            if (requestCode != 1) {
                return false;
            } else {
                try {
                    final var task = GoogleSignIn.getSignedInAccountFromIntent(data);

                    try {
                        // getResult throws ApiException when sign-in failed. On success the
                        // callback gets code 0 and the account.
                        final var account = task.getResult(ApiException.class);
                        final UpdateListener callback = this.pendingCallback;
                        if (callback != null) {
                            this.pendingCallback = null;
                            callback.onUpdate(0, account);
                        }
                    } catch (ApiException e2) {
                        e2.printStackTrace();
                        final int statusCode = e2.getStatusCode();
                        final UpdateListener callback = this.pendingCallback;
                        if (callback != null) {
                            this.pendingCallback = null;
                            // A failed sign-in is reported with code 159 and the exception as the
                            // payload.
                            callback.onUpdate(159, e2);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    final UpdateListener callback = this.pendingCallback;
                    if (callback != null) {
                        this.pendingCallback = null;
                        callback.onUpdate(159, e);
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Wraps the Credentials API for reading, saving and deleting the stored login. When a call
     * needs the user to resolve it, the listener is parked in readCallback or saveCallback until
     * handleActivityResult sees the matching request code.
     */
    public static final class CredentialHelper {
        private final Activity activity;
        private final CredentialsClient credentialsClient;
        private final int readRequestCode;
        private final int hintRequestCode;
        private final int saveRequestCode;

        private UpdateListener saveCallback = null;
        private UpdateListener readCallback = null;

        public CredentialHelper(final Activity activity) {
            this.activity = activity;
            this.credentialsClient = Credentials.getClient(this.activity);
            this.readRequestCode = 727;
            this.hintRequestCode = 728;
            this.saveRequestCode = 729;
        }

        /**
         * The password is the provider id followed by the token; for example, provider 4 and token
         * "abc" give "4abc". onCredentialRead splits it back at the first character, so only a
         * one-digit provider id round-trips.
         */
        public final void saveCredential(final int providerId, final UpdateListener listener, final String userId, final String accessToken) {
            try {
                var b = new Credential.Builder(userId);
                b.setPassword(providerId + accessToken);
                b.setAccountType(ChatService.accountType);
                Credential credential = b.build();
                PendingResultUtil.toVoidTask(Auth.CredentialsApi.save(this.credentialsClient.asGoogleApiClient(), credential))
                        .addOnCompleteListener(new SaveResultListener(this,listener));
            } catch(Exception e){
                e.printStackTrace();
                listener.onUpdate(159,null);
            }
        }

        /**
         * The delete outcome goes to DeviceTypeCallback(4); no listener of this helper is told.
         */
        public final void deleteCredential(final Credential credential) {
            PendingResultUtil.toVoidTask(Auth.CredentialsApi.delete(this.credentialsClient.asGoogleApiClient(), credential))
                    .addOnCompleteListener(new DeviceTypeCallback(4));
        }

        /**
         * Asks for any stored credential with password login supported. The task outcome is
         * delivered to LoginResultListener together with the given updater.
         */
        public final void requestCredentials(final FirstTimeLoginUpdater update) {
            var builder = new CredentialRequest.Builder();
            builder.setPasswordLoginSupported(true);
            CredentialRequest request = builder.build();
            PendingResultUtil.toResponseTask(Auth.CredentialsApi.request(this.credentialsClient.asGoogleApiClient(), request), new CredentialRequestResponse())
                    .addOnCompleteListener(new LoginResultListener(this,update));
        }


        /**
         * Returns true for the read, hint and save request codes (727, 728, 729) and false for any
         * other, so onActivityResult moves on to its own codes. Read and save report 0 on
         * RESULT_OK and 128 otherwise.
         */
        public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == this.readRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the chosen credential is taken from the intent extras under
                    // Credential.EXTRA_KEY and passed on with code 0.
                    com.google.android.gms.auth.api.credentials.Credential credential = data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY);
                    var callback = this.readCallback;
                    if (callback != null) {
                        callback.onUpdate(0,credential);
                    }
                } else {
                    Log.e("FirstTimLgnAct","Credential Read: NOT OK");
                    Toast.makeText(this.activity, "Credential Read Failed", Toast.LENGTH_SHORT).show();
                    var callback = this.readCallback;
                    if (callback != null) {
                        callback.onUpdate(128, null);
                    }
                }
                return true;
            } else if (requestCode == this.hintRequestCode) {
                // A hint result is only consumed: nothing is forwarded, and a failure just logs
                // and shows a toast.
                if (resultCode == Activity.RESULT_OK) {
                    com.google.android.gms.auth.api.credentials.Credential credential = data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY);
                } else {
                    Log.e("FirstTimLgnAct","Hint Read: NOT OK");
                    Toast.makeText(this.activity, "Hint Read Failed", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else {
                if (requestCode == this.saveRequestCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        UpdateListener listener = this.saveCallback;
                        if (listener != null) {
                            listener.onUpdate(0,null);
                        }
                    } else {
                        Log.e("FirstTimLgnAct","SAVE: Canceled by user");
                        UpdateListener listener = this.saveCallback;
                        if (listener != null) {
                            listener.onUpdate(128, null);
                        }
                    }
                    return true;
                }
                return false;
            }
        }

        /**
         * On success with a listener, shows a welcome-back dialog whose message is the
         * credential's name, and hands one ResultForwarder to both the OK and Cancel actions. On
         * failure, status 4 or a non-resolvable error reports 103, any other resolvable error
         * starts its resolution under readRequestCode, and a resolution that cannot be launched
         * reports 159.
         */
        public static void handleReadResult(CredentialHelper helper, UpdateListener listener, Task<?> task){
            if(task.isSuccessful()){
                if(listener!=null){
                    String message = ((CredentialRequestResponse) task.getResult()).getCredential().getName();
                    ResultForwarder forwarder = new ResultForwarder(listener,task);
                    CustomAlertBuilderNew builder = new CustomAlertBuilderNew(helper.activity,0).setBanner(R.drawable.alert_dialog_banner_bkg,R.drawable.alert_dialog_banner_img).setTopIcon(R.drawable.img_rise_big);
                    AlertDialog dialog = builder.setTitle(R.string.welcome_back).setMessage(message).show();
                    builder.setOnActionListener(R.string.ok, new ActionClickListener(forwarder,dialog));
                    builder.setOnActionCancelListener(R.string.cancel,new DismissClickListener(forwarder,dialog));
                }

            } else {
                Throwable error = task.getException();
                  if(error instanceof ResolvableApiException){

                    error.printStackTrace();

                      if (((ResolvableApiException) error).getStatusCode() == 4) {
                          if (listener != null) {
                              listener.onUpdate(103, null);
                          }
                      } else {
                          try {
                              // readCallback is set before the launch so that handleActivityResult
                              // can reach the listener when the result comes back; it is cleared
                              // again if the launch throws.
                              helper.readCallback = listener;
                              ((ResolvableApiException) error).startResolutionForResult(helper.activity, helper.readRequestCode);
                          } catch (IntentSender.SendIntentException e2) {
                              e2.printStackTrace();
                              helper.readCallback = null;
                              if (listener != null) {
                                  listener.onUpdate(159, null);
                              }
                          }
                      }
                  }else {
                      error.printStackTrace();
                      if (listener != null) {
                          listener.onUpdate(103, null);
                      }
                  }
            }
        }

        /**
         * Success reports 0. A resolvable failure starts the save confirmation under
         * saveRequestCode, and its answer arrives through handleActivityResult. A launch that
         * fails reports 159, and any other failure reports 103.
         */
        public static void handleSaveResult(CredentialHelper helper, UpdateListener listener, Task<?> task) {
            if(task.isSuccessful()){
                if(listener!=null){
                    listener.onUpdate(0,null);
                }
            } else {
                final var e = task.getException();
                if (e instanceof ResolvableApiException resolvable) {
                    try {
                        resolvable.startResolutionForResult(helper.activity,helper.saveRequestCode);
                        // The listener is parked only after the launch returns. The catch clears
                        // it, so a failed launch leaves no stale listener to answer a later save
                        // result.
                        helper.saveCallback = listener;
                    } catch (IntentSender.SendIntentException e2) {
                        Logger.logError("FirstTimLgnAct","STATUS: Failed to send resolution."  ,e2);
                        helper.saveCallback = null;
                        if (listener != null) {
                            listener.onUpdate(159, null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onUpdate(103, null);
                    }
                }
            }
        }

    }

    /**
     * Static. performLogin fills it from the "at" preference when it is null, and its hash is sent
     * as the md5 argument on both provider paths.
     */
    protected static String accessToken;
    /**
     * Static. performLogin(2) fills it from the current profile and then the "fid" preference, and
     * it stops with an error toast if both are empty.
     */
    protected static String facebookUserId;
    /**
     * authData, loginType and tokenExpiry are copied from the result extras of request codes 722
     * and 723, and then passed to IMWrapper.login by performLogin.
     */
    protected String authData = "";
    protected int loginType;
    /**
     * Filled by onLocationResult. It stays null until a location arrives and is sent as it is with
     * every login call.
     */
    protected String location = null;
    /**
     * Follows onResume and onPause so the receiver shows error UI or opens the market page only
     * while the screen is in front.
     */
    private boolean isResumed = true;


    protected long tokenExpiry;
    private RelativeLayout loginMoreLayout;
    private TextView loginMoreText;
    private final IntentFilter receiverFilter;
    private CredentialHelper credentialHelper;
    /**
     * Handles the three actions put into the filter in the constructor: an error message, a plain
     * toast text, and a finish signal that returns RESULT_OK with the "live.10.dt" flag set. Any
     * exception is logged, so a malformed broadcast does not crash the activity.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                final var activity = FirstTimeLoginActivity.this;
                final var action = intent.getAction();
                if (action.equals("live.10.emsg")) {

                    if (isResumed) {
                        // A "live.10.dt" value of 404 shows the update toast, opens the market
                        // page and closes the activity. A missing extra defaults to -1 and takes
                        // the generic error display instead.
                        if (intent.getIntExtra("live.10.dt", -1) == 404) {
                            AppUtil.showLongToast(activity, R.string.please_update_to_latest_version);
                            BuddyStore.openMarketPage(activity);
                            activity.finish();
                        } else {
                            ChatListItemBinder.showErrorFromIntent(activity, intent);

                        }
                    }
                    // The waiting dialog is dismissed even while the activity is paused, so no
                    // spinner is left behind after an error broadcast.
                    BuddyStore.dismissWaitingDialog();
                } else if (action.equals("10.asdnm")) {
                    AppUtil.showLongToast(activity, intent.getStringExtra("live.10.dt"));
                } else if (action.equals("10.lacd")) {
                    BuddyStore.dismissWaitingDialog();
                    final var i = new Intent();
                    i.putExtra("live.10.dt", true);
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                }
            } catch (Exception e) {
                Logger.logError("FirstTimLgnAct", "ERROR in onReceive",e);
            }
        }
    };

    /**
     * The filter is built once per instance, so onStart can register the receiver with it each
     * time the activity starts.
     */
    public FirstTimeLoginActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("live.10.emsg");
        filter.addAction("10.asdnm");
        filter.addAction("10.lacd");
        receiverFilter = filter;
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(googleSignInHelper.handleSignInResult(requestCode, data)){
            return;
        }
        if(credentialHelper.handleActivityResult(requestCode,resultCode,data)){
            return;
        }


        // For 722 and 723, RESULT_OK finishes at once. RESULT_FIRST_USER carries auth data, login
        // type and expiry in the extras and starts performLogin with provider 2 or 4 respectively.
        // Other result codes are ignored.
        if (requestCode == 722) { //facebook
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(Activity.RESULT_OK);
                this.finish();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                this.authData = data.getStringExtra("live.10.dt");
                this.loginType = data.getIntExtra("live.10.dt2", 0);
                this.tokenExpiry = data.getLongExtra("live.10.dt4", 0);
                BuddyStore.showProgress(this);
                this.performLogin(2);
            }
        } else if (requestCode == 723) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(Activity.RESULT_OK);
                this.finish();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                this.authData = data.getStringExtra("live.10.dt");
                this.loginType = data.getIntExtra("live.10.dt2", 0);
                this.tokenExpiry = data.getLongExtra("live.10.dt4", 0);
                BuddyStore.showProgress(this);
                this.performLogin(4);
            }
        } else {
            try {
                // The cast throws ClassCastException if AvatarHelper returns another manager type,
                // and the catch below only prints it.
                CallbackManagerImpl manager = (CallbackManagerImpl) AvatarHelper.getManager(this);
                manager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                // On a FacebookAuthorizationException with a current access token, the manager call
                // from the helper's constructor is repeated. Its failures are only logged.
                if(e instanceof FacebookAuthorizationException){
                    if(AccessToken.getCurrentAccessToken()!=null){
                        try {
                            LoginManager.getInstance().logOut();
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

        /**
         * Logs in to IMWrapper as provider 2 (the Facebook path) or 4 (the Google path); any other
         * id returns after hashing the token. Values missing from memory are taken from the "tmzp"
         * preferences and removed at once, so each stored value is used by one call only.
         */
        private void performLogin (final int providerId){

            // The "at" key is removed right after it is read, so a later call falls back to the
            // empty default.
            if (accessToken == null) {
                final SharedPreferences sp = getSharedPreferences("tmzp", MODE_PRIVATE);
                final String s = sp.getString("at", "");
                sp.edit().remove("at").apply();
                accessToken = s;
            }
            final String md5 = AppUtil.md5Hex(accessToken);
            if (providerId == 2) {
                FacebookSdk.sdkInitialize(this);
                BuddyStore.showProgress(this);
                var profileToken = ProfileManager.Companion.getInstance();
                var p = profileToken.getCurrentProfile();
                // The user id comes first from the static field, then from the current profile,
                // then from the "fid" preference. Only when all three are empty does the method
                // stop, and it then dismisses the progress dialog shown above.
                if (facebookUserId == null || facebookUserId.isEmpty()) {
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    if (p != null) {
                        facebookUserId = p.getId();
                    }
                }
                if (facebookUserId == null || facebookUserId.isEmpty()) {
                    SharedPreferences sp = getSharedPreferences("tmzp", MODE_PRIVATE);
                    String s = sp.getString("fid", "");
                    sp.edit().remove("fid").apply();
                    facebookUserId = s;
                    if (facebookUserId == null || facebookUserId.length() == 0) {
                        Log.e("FirstTimLgnAct","ERROR mFacebookUserId should not be null!!!!");
                        BuddyStore.dismissWaitingDialog();
                        AppUtil.showLongToast(this, R.string.error_try_later);
                        return;
                    }
                }
                String firstName, img, lastName;
                // Without a profile, the image and both name fields are sent as empty strings;
                // otherwise img is the profile link, or an empty string when the profile has none.
                if (p == null) {
                    firstName = lastName = img = "";
                } else {
                    img = p.getLinkUri() == null ? "" : p.getLinkUri().toString();
                    lastName = p.getName();
                    firstName = p.getId();
                }
                final IMWrapper ima = IMWrapper.getInstance();
                final String facebookId = facebookUserId;
                final Activity activity = this;
                final String registrationId = RegistrationStore.getRegistrationId(activity);
                // Result 0 saves the login info and finishes with RESULT_OK and both flags true.
                // Any other result shows "ERROR:" followed by the code on the UI thread and
                // dismisses the progress dialog.
                ima.login(this, providerId, md5, facebookId, registrationId, accessToken, new ITaskCallback.Stub() {
                    @Override
                    public final void onTaskResult(int result, String id) throws RemoteException {
                        try {
                            if (result == 0) { //facebook login

                                IMWrapper.getInstance();
                                AppPrefs.saveLoginInfo(activity, providerId, facebookUserId, md5, ChatService.gender, id);
                                final Intent intent = new Intent();
                                intent.putExtra("live.10.dt", true);
                                intent.putExtra("live.10.dt2", true);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppUtil.showLongToast(activity, "ERROR:" + result);
                                            BuddyStore.dismissWaitingDialog();

                                        } catch (Exception e4) {
                                            Logger.logException("FirstTimLgnAct", e4);
                                        }
                                    }
                                });

                            }
                        } catch (Exception e2) {
                            Logger.logException("FirstTimLgnAct",e2);
                        }
                    }
                }, authData, loginType, location, img, firstName, lastName, null , null, tokenExpiry);
            } else if(providerId == 4) {
                // The user id is the signed-in account's email, or else the "gid" preference,
                // which is read once and removed. With neither, an error toast ends the call
                // before this method shows its progress dialog.
                final String usi;
                final GoogleSignInAccount googleSignInAccount = FirstTimeLoginActivity.googleSignInAccount;
                if (googleSignInAccount == null) {
                    final SharedPreferences sp = getSharedPreferences("tmzp", Context.MODE_PRIVATE);
                    String uid = sp.getString("gid", "");
                    sp.edit().remove("gid").apply();
                    usi = uid;
                    if (usi == null || usi.length() == 0) {
                        Log.e("FirstTimLgnAct","ERROR mGoogleUID shound't be empty!");
                        AppUtil.showLongToast(this, R.string.error_try_later);
                        return;
                    }
                } else {
                    usi = googleSignInAccount.getEmail();
                }
                BuddyStore.showProgress(this);
                IMWrapper ima = IMWrapper.getInstance();
                final Activity activity = this;
                {
                    String registrationId = RegistrationStore.getRegistrationId(activity);
                    String accessToken = FirstTimeLoginActivity.accessToken;
                    ITaskCallback.Stub cb = new ITaskCallback.Stub() {
                        @Override
                        public void onTaskResult(int result, String id) throws RemoteException {
                            try {
                                if (result == 0) {

                                    IMWrapper.getInstance();
                                    AppPrefs.saveLoginInfo(activity, providerId, usi, md5, ChatService.gender, id);
                                    final Intent i = new Intent();
                                    i.putExtra("live.10.dt", true);
                                    i.putExtra("live.10.dt2", true);
                                    activity.setResult(Activity.RESULT_OK, i);
                                    activity.finish();
                                } else {
                                    runOnUiThread(new ErrorToastRunnable(activity, result));
                                }
                            } catch (Exception je) {
                                Logger.logException("FirstTimLgnAct",je);
                            }

                        }
                    };
                    // Both name arguments get the account's display name, and the account's id
                    // token goes in the argument that the Facebook path leaves null. Without an
                    // account these become empty strings and null.
                    ima.login(activity, providerId, md5, usi, registrationId, accessToken, cb,
                            authData, loginType, location, "", googleSignInAccount == null ? "" : googleSignInAccount.getDisplayName(), googleSignInAccount == null ? "" : googleSignInAccount.getDisplayName(), null, googleSignInAccount == null ? null : googleSignInAccount.getIdToken(), tokenExpiry);
                }


            }
        }


    /**
     * Handles the Facebook button, the Google button, and the "more" text, which fades itself out
     * while it reveals the extra login layout.
     */
    @Override
    public final void onClick(View v) {
        final int id = v.getId();


        if (id == R.id.bt_login_facebook) {
            facebookHelper.c();
        } else if (id == R.id.loginmore_tv) {
            Animation fadein;
            Animation fadeout;
            fadein = new AlphaAnimation(1.0f, 0);
            fadeout = new AlphaAnimation(0, 1.0f);
            fadeout.setDuration(500);
            fadein.setDuration(500);
            // setFillAfter keeps the final alpha, so after 500 ms the text stays invisible and the
            // layout stays fully shown.
            fadeout.setFillAfter(true);
            fadein.setFillAfter(true);
            loginMoreText.startAnimation(fadein);
            loginMoreLayout.startAnimation(fadeout);
            loginMoreLayout.setVisibility(View.VISIBLE);
        }  else if (id == R.id.bt_login_google) {
            // Check if Google Play Services is available
            com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            int statusCode = availability.isGooglePlayServicesAvailable(this);
            // If Play Services is not ready, a missing, update-required, disabled or invalid
            // status shows Google's error dialog under request code 777. Any other status, or a
            // dialog that cannot be shown, toasts the error string instead. In every case sign-in
            // is not started.
            if (statusCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                if ((statusCode == com.google.android.gms.common.ConnectionResult.SERVICE_MISSING || statusCode == com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || statusCode == com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED || statusCode == com.google.android.gms.common.ConnectionResult.SERVICE_INVALID) && availability.showErrorDialogFragment(this, statusCode,
                        777, null)) {
                } else {
                    Toast.makeText(this, com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(statusCode), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Does nothing if a Google sign-in is already pending; otherwise the result returns
            // through onActivityResult under request code 1.
            googleSignInHelper.startSignIn(this, new GoogleSignInCallback(this));
        }
    }


    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChatService.initialize(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        AppUtil.setTransparentStatusBar(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final var root = ThemeHelper.inflateThemed(this ,R.layout.first_time_login, true);
        root.findViewById(R.id.bt_login_facebook).setOnClickListener(this);
        root.findViewById(R.id.bt_login_google).setOnClickListener(this);

        (loginMoreText = root.findViewById(R.id.loginmore_tv)).setOnClickListener(this);
        loginMoreText.setPaintFlags(loginMoreText.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        loginMoreLayout = root.findViewById(R.id.bt_login_googleandInstagram_rl);
        loginMoreLayout.setOnClickListener(this);

        ((RelaxAnimView) findViewById(R.id.logo_anim_view)).setAnimator(new RelaxAnimView.RelaxAnimator5(this));

        try {
            AppEventsLogger.activateApp(this.getApplication(), null);
        } catch (Exception ignored) {
        }

        // A user who backs out without logging in leaves RESULT_FIRST_USER as the result rather
        // than RESULT_OK.
        setResult(Activity.RESULT_FIRST_USER);

        //init controllers

        this.credentialHelper = new CredentialHelper(this);
        // Both helpers must exist before the credential request below and before any result
        // reaches onActivityResult, which uses them without a null check.
        this.googleSignInHelper = new GoogleSignInHelper(this);



        //request credentials
        final var availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int resultCode = availability.isGooglePlayServicesAvailable(this);
        if(resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            // Saved credentials are requested only when Play Services is available, and the
            // outcome goes to FirstTimeLoginUpdater.
            this.credentialHelper.requestCredentials(new FirstTimeLoginUpdater(this));
        }

        // The location arrives asynchronously through UpdateResultCallback, so a login started
        // before it arrives sends a null location.
        AppUtil.requestLocation(FirstTimeLoginActivity.this, new UpdateResultCallback(2,this));

        final TextView tv =  findViewById(R.id.tv_terms);
        tv.setOnClickListener(new TermsClickListener(1,this));
        String s = getString(R.string.sign_up_term_hint, getString(R.string.sign_up_term_button));
        // On API 23 the text is set plainly. On other versions a URLSpan with an empty URL covers
        // the whole text so it is drawn as a link, and taps go to TermsClickListener.
        if(Build.VERSION.SDK_INT ==Build.VERSION_CODES.M /* 23*/){
            tv.setText(s);
        } else {
            final var span = new SpannableString(s);
            span.setSpan(new URLSpan(""), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span, TextView.BufferType.SPANNABLE);
        }

        AvatarUtil.fetchInstallReferrer(this,new ArcAnimationListener(1,this));
        // Created last; its constructor initializes the Facebook SDK and logs out any previous
        // Facebook session before the button can be used.
        this.facebookHelper = new FacebookLoginHelper(this,new FacebookLoginCallback(this));

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        isResumed = false;
        super.onPause();
    }
    @Override
    protected final void onResume() {
        isResumed = true;
        super.onResume();
    }
    @Override
    protected final void onStart() {
        super.onStart();
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts are
        // handled only while the activity is started. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to it.
        ContextCompat.registerReceiver(this, messageReceiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);
        // Stopping also dismisses any waiting dialog, so it does not outlive the visible screen.
        BuddyStore.dismissWaitingDialog();
    }

    /**
     * Acts only when arg1 is 0. The first character of the password is the login type and the rest is
     * passed on, e.g. "4xyz" gives type 4 and "xyz". A non-digit or empty value throws, and the
     * catch deletes the credential so it is not offered again.
     */
    public static void onCredentialRead(FirstTimeLoginActivity e, final int arg1, Object arg2) {

        if (arg1 == 0) {
            final var credential = (Credential) arg2;
            try {
                String s = credential.getPassword();
                String s2 = s.substring(1);
                final int loginType = Integer.valueOf(s.substring(0, 1));
                final String at = credential.getId();
                final IMWrapper ima = IMWrapper.getInstance();
                final String registrationId = RegistrationStore.getRegistrationId(e);
                final CredentialLoginCallback cb = new CredentialLoginCallback(e, loginType, e, at, s2, credential);
                // s2 goes where the other login calls pass the md5, and the credential id where they
                // pass the user id.
                ima.login(e, loginType, s2, at, registrationId, null, cb, null, 0, e.location, null, null, null, null, null, 0);
            } catch (Exception ex) {
                ex.printStackTrace();

                e.credentialHelper.deleteCredential(credential);
            }
        }
    }

    /**
     * On code 0 the payload is cast to MyLocation and its c value is stored as the location; any
     * other code keeps the previous value.
     */
    public static void onLocationResult(FirstTimeLoginActivity e, int arg1, Object arg2) {

        if (arg1 == 0) {
            final var l = (MyLocation) arg2;
            e.location = l.c;
        }


    }

    static boolean isActivityResumed(FirstTimeLoginActivity activity) {
        return activity.isResumed;
    }

    static CredentialHelper getCredentialHelper(FirstTimeLoginActivity activity) {
        return activity.credentialHelper;
    }

    static void setGoogleSignInAccount(GoogleSignInAccount account) {
        googleSignInAccount = account;
    }
}
