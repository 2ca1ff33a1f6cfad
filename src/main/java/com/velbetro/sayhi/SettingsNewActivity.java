/*
 * Builds the main settings screen. The activity hosts SettingsFragment, which links each
 * preference key to a click or change listener or to an activity-result launcher; the launcher's
 * callback receives the preference. Two broadcast actions are received only between onStart and
 * onStop: one shows an error taken from the intent, and the other a short toast with a text extra.
 * getNotificationSound creates the notification channel when it is missing and returns its sound.
 * formatSilentPeriod builds the quiet-hours summary shown on the silent-period preference. In
 * onActivityResult, request 1502 with result 1 passes result 1 to this activity's caller and
 * closes the screen.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import live.brainbattle.R;

import app.alert.ExceptionLogger;
import app.alert.VibrateChangeListener;
import app.buddy.AccountIntentListener;
import app.buddy.AppPrefs;
import app.buddy.BlockListOpenListener;
import app.buddy.ClearHistoryListener;
import app.buddy.LogoutPreferenceListener;
import app.buddy.RingtonePickedCallback;
import app.buddy.SettingsLinkListener;
import app.buddy.SwitchListener;
import app.contract.IntentResultContract;
import app.dialog.CallbackAdapter;
import app.renlarel.ChatListItemBinder;
import app.request.ActionHandler;
import app.schedule.SilentPeriodResultCallback;
import app.setup.SettingsPrefCallback;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import theme.ThemeHelper;

@SuppressLint("NewApi")
public class SettingsNewActivity extends SwipeActionBarActivity {
    public static final int DEFAULT_CODE = 0;

    /**
     * Looks up the channel by its fixed id and returns its sound, or null on any exception.
     * NotificationChannel exists only from API 26, and the class-level NewApi suppression hides
     * the lint check, so callers need API 26 or later.
     */
    static Uri getNotificationSound(final Context context) {

        try {
            final NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            final  NotificationChannel nc =
                    notificationManager.getNotificationChannel("10s_notif");
            // Name, description, high importance, lights and vibration are set only when the
            // channel does not exist yet; after that the existing channel, with any changes the
            // user made, is read as it is.
            if(nc == null) {
                final NotificationChannel channel = new NotificationChannel(
                        "10s_notif"
                        ,context.getString(R.string.app_name_10s),
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription(
                        context.getString(R.string.notif_new_msg)
                );
                channel.enableLights(true);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                return channel.getSound();
            }else {

                return nc.getSound();
            }
        }catch (final Exception e){e.printStackTrace(); return null;}

    }


    /**
     * Prints the four stored values as two colon-separated pairs, padding each value below 10 with
     * a leading zero. Example: {22, 5, 7, 30} gives "22:05 - 07:30". With nothing stored it
     * returns an empty string, which leaves the summary blank. A non-null array must hold at least
     * four values, or indexing throws.
     */
    public static String formatSilentPeriod(Context context) {
        final int[] quietHours = AppPrefs.getQuietHours(context);
        if (quietHours!=null) {
            final StringBuilder sb = new StringBuilder();
            if (quietHours[0]<10) {
                sb.append("0");
            }
            sb.append(quietHours[0]);
            sb.append(":");
            if (quietHours[1]<10) {
                sb.append("0");
            }
            sb.append(quietHours[1]);
            sb.append(" - ");
            if (quietHours[2]<10) {
                sb.append("0");
            }
            sb.append(quietHours[2]);
            sb.append(":");
            if (quietHours[3]<10) {
                sb.append("0");
            }
            sb.append(quietHours[3]);
            return sb.toString();
        }
        return "";
    }


    /**
     * Holds both actions that notifyReceiver handles; it is built once in the constructor and
     * registered again on every onStart.
     */
    private final IntentFilter actionFilter;


    public SettingsNewActivity() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("live.10.emsg");
        filter.addAction("10.asdnm");
        this.actionFilter = filter;
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Request 1501 and every 1502 result other than 1 go to the superclass unchanged.
        if (requestCode==1501) {
            if (resultCode==Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode==1502) {
            // Result 1 becomes this activity's own result before it finishes, so the caller
            // receives the same code.
            if (resultCode==1) {
                setResult(1);
                finish();
            } else if (resultCode==167) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }			
		} else if (requestCode == 5) {
			try {
				throw null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Every key looked up in onViewCreated must exist in preferences_compat, because each
     * findPreference result is used without a null check.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        public static final int DEFAULT_CODE = 0;

        @Override
        public final void onViewCreated(final View view,
                                        final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            findPreference("pre_hide_keyboard").setOnPreferenceChangeListener(new SettingsPrefCallback(2));

            findPreference("pre_feedback").setOnPreferenceClickListener(new SettingsLinkListener(this));

            findPreference("pre_notify").setOnPreferenceChangeListener(new androidx.core.app.SettingsPreferenceListener(this));

            final Preference acp = findPreference("pre_silent_period");

            // Shows the stored quiet hours, or an empty summary when none are stored.
            acp.setSummary(formatSilentPeriod(getContext()));

            // SwitchListener gets the launcher, and SilentPeriodResultCallback gets the returned
            // result together with the preference.
            final ActivityResultLauncher<Intent> silentLauncher = this.registerForActivityResult(
                    new IntentResultContract(), new SilentPeriodResultCallback(this, acp));


            acp.setOnPreferenceClickListener(new SwitchListener(this, 1, silentLauncher));

            // the sound preference is handled differently before and since Android 8
            final Preference acpNew = findPreference("pre_sound_new");

            // Before API 26 the result of the launcher goes to ExceptionLogger with the
            // preference. From API 26 the click goes to ActionHandler kind 3 with a launcher whose
            // result goes to ClearHistoryListener.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                final ActivityResultLauncher<Intent> setNotificationChannelLauncher =
                        this.registerForActivityResult(new IntentResultContract(), new ExceptionLogger(this, acpNew));
                acpNew.setOnPreferenceClickListener(new CallbackAdapter(setNotificationChannelLauncher));
            } else {
                // This LiveData carries no data; each posted value only triggers
                // RingtonePreferenceObserver. One value is posted now so the observer runs once
                // after the view exists, and the same LiveData goes to the launcher's callback.
                final MutableLiveData<Object> switchObject = new MutableLiveData<>();
                switchObject.postValue(new Object());

                final ActivityResultLauncher<Intent> setNotificationChannelLauncher =
                         this.registerForActivityResult(new IntentResultContract(), new ClearHistoryListener(switchObject));

                acpNew.setOnPreferenceClickListener(new ActionHandler(this, setNotificationChannelLauncher, 3));

                // Bound to the view lifecycle, so delivery stops when the view is destroyed.
                switchObject.observe(getViewLifecycleOwner(), new RingtonePreferenceObserver(this, acpNew));
            }

            // solo_sound uses its own launcher on every API level; RingtonePickedCallback receives
            // the result and the preference.
            final Preference acpSoundSolo = findPreference("solo_sound");
            final ActivityResultLauncher<Intent> sl_new = this.registerForActivityResult(
                    new IntentResultContract(), new RingtonePickedCallback(this, acpSoundSolo));

            acpSoundSolo.setOnPreferenceClickListener(new androidx.core.app.SettingsPreferenceListener(sl_new));

            // From Android 8, pre_vibrate is hidden instead of getting VibrateChangeListener. Vibration is
            // enabled on the channel in getNotificationSound.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                findPreference("pre_vibrate").setVisible(false);
            } else {
                findPreference("pre_vibrate").setOnPreferenceChangeListener(new VibrateChangeListener(this));
            }

            findPreference("pre_block_list").setOnPreferenceClickListener(new BlockListOpenListener(this));

            // The account screen's result comes back to UpdateResultCallback code 1 with this
            // fragment.
            final ActivityResultLauncher<Intent> l_new = this.registerForActivityResult(
                    new IntentResultContract(), new UpdateResultCallback(1, this));

            findPreference("pre_account").setOnPreferenceClickListener(new AccountIntentListener(this, l_new));

            // The remaining three preferences take no result back; pre_about uses
            // PreferenceClickHandler kind 2, which opens AboutActivity.
            findPreference("pre_clear_history").setOnPreferenceClickListener(new ClearHistoryListener(this));
            findPreference("pre_logout").setOnPreferenceClickListener(new LogoutPreferenceListener(this));
            findPreference("pre_about").setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
        }


        @Override
        public final void onCreatePreferences(final Bundle savedInstanceState, final String s) {
            setPreferencesFromResource(R.xml.preferences_compat, s);
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.inflate2(this,R.layout.layout_settings_new);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);




        // The null check keeps a restored fragment from being added twice after recreation, and
        // the "settings" tag makes the fragment findable with findFragmentByTag.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final SettingsFragment fragment = new SettingsFragment();
            fragmentTransaction.add(R.id.content,fragment, "settings");
            fragmentTransaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition follows super.onBackPressed, which finishes the activity;
        // right-to-left layouts swap the slide direction so the exit matches the reading
        // direction.
        if (AppUtil.isRtl(this)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver, and the
        // start/stop pairing limits delivery to while the activity is started.
        ContextCompat.registerReceiver(this, notifyReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Must stay paired with the registration in onStart, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(notifyReceiver);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registered without a Handler, so it runs on the main thread and can show toasts directly; a
     * null action or any other failure is logged and ignored.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try{
                final String action = intent.getAction();

                if(action.equals("live.10.emsg")) {
                    ChatListItemBinder.showErrorFromIntent(SettingsNewActivity.this, intent);
                }else if(action.equals("10.asdnm")){
                    AppUtil.showShortToast(
                            SettingsNewActivity.this,
                            intent.getStringExtra("live.10.dt")
                    );
                }

            }catch(Exception ex){
                Log.e("SettingsActivity", "ERROR in onReceive");
                ex.printStackTrace();
            }
        }
    };



}
