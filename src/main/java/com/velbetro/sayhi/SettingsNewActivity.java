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

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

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
     * Returns the sound of channel "10s_notif", creating the channel first if it is missing.
     * Channel APIs need Android 8 (API 26), and this method does no version check of its own. Any
     * exception yields null.
     */
    static Uri getNotificationSound(final Context context) {

        try {
            final NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            final  NotificationChannel nc =
                    notificationManager.getNotificationChannel("10s_notif");
            if(nc == null) {
                // Android fixes a channel's importance and sound once it has been created. Editing
                // these settings later only affects devices where the channel does not exist yet.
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
     * Formats quiet hours as "HH:MM - HH:MM", padding each of the four fields to two digits. For
     * example {22,0,7,30} gives "22:00 - 07:30". It returns "" when nothing is stored and needs at
     * least four entries otherwise.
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


    private final IntentFilter actionFilter;


    /**
     * The filter is built once per instance and reused on every onStart.
     */
    public SettingsNewActivity() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("live.10.emsg");
        filter.addAction("10.asdnm");
        this.actionFilter = filter;
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        if (requestCode==1501) {
            if (resultCode==Activity.RESULT_OK) {
                throw null;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode==1502) {
            // Result 1 from request 1502 is passed on to this activity's caller, and the screen
            // closes.
            if (resultCode==1) {
                setResult(1);
                finish();
            } else if (resultCode==167) {
                throw null;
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


    public static class SettingsFragment extends androidx.preference.f {
        public static final int DEFAULT_CODE = 0;

        @Override
        public final void onViewCreated(final View view,
                                        final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            a("pre_hide_keyboard").c0(new SettingsPrefCallback(2));

            a("pre_feedback").d0(new SettingsLinkListener(this));

            a("pre_notify").c0(new androidx.core.app.d_2(this));

            final Preference acp = a("pre_silent_period");

            acp.f0(formatSilentPeriod(getContext()));

            // registerForActivityResult must be called before the fragment reaches STARTED.
            // onViewCreated meets that rule, but a click handler would not.
            final androidx.activity.result.b_2<Intent> silentLauncher = this.registerForActivityResult(
                    new IntentResultContract(), new SilentPeriodResultCallback(this, acp));


            acp.d0(new SwitchListener(this, 1, silentLauncher));

            // the sound preference is handled differently before and since Android 8
            final Preference acpNew = a("pre_sound_new");

            // Before Android 8 the sound is an app-level choice made through a launcher. From
            // Android 8 on, it belongs to the notification channel, so a different handler and
            // observer are used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                final androidx.activity.result.b_2<Intent> setNotificationChannelLauncher =
                        this.registerForActivityResult(new IntentResultContract(), new ExceptionLogger(this, acpNew));
                acpNew.d0(new CallbackAdapter(setNotificationChannelLauncher));
            } else {
                final androidx.lifecycle.s_2<Object> switchObject = new androidx.lifecycle.s_2<>();
                switchObject.l(new Object());

                final androidx.activity.result.b_2<Intent> setNotificationChannelLauncher =
                         this.registerForActivityResult(new IntentResultContract(), new ClearHistoryListener(switchObject));

                acpNew.d0(new ActionHandler(this, setNotificationChannelLauncher, 3));

                switchObject.h(getViewLifecycleOwner(), new RingtonePreferenceObserver(this, acpNew));
            }

            final Preference acpSoundSolo = a("solo_sound");
            final androidx.activity.result.b_2<Intent> sl_new = this.registerForActivityResult(
                    new IntentResultContract(), new RingtonePickedCallback(this, acpSoundSolo));

            acpSoundSolo.d0(new androidx.core.app.d_2(sl_new));

            // From Android 8, pre_vibrate gets j0() instead of VibrateChangeListener. Vibration is
            // enabled on the channel in getNotificationSound.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                a("pre_vibrate").j0();
            } else {
                a("pre_vibrate").c0(new VibrateChangeListener(this));
            }

            a("pre_block_list").d0(new BlockListOpenListener(this));

            final androidx.activity.result.b_2<Intent> l_new = this.registerForActivityResult(
                    new IntentResultContract(), new UpdateResultCallback(1, this));

            a("pre_account").d0(new AccountIntentListener(this, l_new));

            a("pre_clear_history").d0(new ClearHistoryListener(this));
            a("pre_logout").d0(new LogoutPreferenceListener(this));
            // Kind 2 falls into PreferenceClickHandler's default branch, which opens AboutActivity
            // and casts the fragment to SettingsFragment.
            a("pre_about").d0(new PreferenceClickHandler(this, 2));
        }


        @Override
        public final void f(final String s) {
            g(R.xml.preferences_compat, s);
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.inflate2(this,R.layout.layout_settings_new);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.X(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);




        if (getSupportFragmentManager().R(R.id.content) == null) {
            final androidx.fragment.app.z fragmentTransaction = getSupportFragmentManager().g();
            final SettingsFragment fragment = new SettingsFragment();
            fragmentTransaction.b(R.id.content,fragment, "settings");
            fragmentTransaction.g();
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
        // The exit animation is mirrored for right-to-left layouts.
        if (AppUtil.isRtl(this)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();
        // The receiver is registered only while the activity is started. onStart and onStop must
        // stay paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(notifyReceiver,actionFilter);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(notifyReceiver);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    /**
     * "live.10.emsg" shows an error taken from the intent, and "10.asdnm" toasts the "live.10.dt"
     * extra. Any exception, including one from a null action, is logged and dropped.
     */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try{
                final String action = intent.getAction();

                if(action.equals("live.10.emsg")) {
                    ChatListItemBinder.showErrorFromIntent(SettingsNewActivity.this, intent);
                }else if(action.equals("10.asdnm")){
                    AppUtil.showToastText(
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
