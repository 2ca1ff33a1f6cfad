/*
 * Builds the account settings screen. The activity inflates a themed layout, loads the stored
 * delete flag into an AccountDeleteViewModel scoped to itself, and adds AccountSettingsFragment
 * once. The fragment observes the flag with DeleteLabelObserver and wires the delete and
 * clear-all-data preferences. handleDeleteAccount either cancels a pending deletion through
 * IMWrapper or opens dialog 33, and onCreateDialog builds the dialogs. The flag lives in
 * SharedPreferences and is mirrored into LiveData, so each write also reaches the observers.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import live.brainbattle.R;

import app.buddy.DeleteLabelObserver;
import app.buddy.DeleteReasonClickListener;
import app.buddy.LogoutClickListener;
import app.buddy.ModeClickListener;
import app.buddy.NoOpClickListener;
import app.billing.ActivityNavigator;
import app.request.ActionHandler;
import theme.ThemeHelper;

public class SettingsAccountNewActivity extends SwipeActionBarActivity {
	public static final int ACTION_CODE=0;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ThemeHelper.inflate2(this,R.layout.layout_settings_new);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);


		// Scoped to this activity, so the fragment's ViewModelProvider(activity) call returns the
		// same instance with the loaded flag.
		AccountDeleteViewModel viewModel = new ViewModelProvider(this).get(AccountDeleteViewModel.class);

		// The value is posted, so observers receive it on a later main-loop pass, not during
		// onCreate.
		viewModel.loadDeleteFlag(this);
		
		// After recreation the restored fragment already sits in R.id.content, and this check
		// prevents a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			final AccountSettingsFragment fragment = new AccountSettingsFragment();
			fragmentTransaction.add(R.id.content, fragment);
			fragmentTransaction.commit();
		}
		
	}

	@Override
	protected final Dialog onCreateDialog(final int id, final Bundle args) {
		// Dialog 1932 is the clear-all-data confirmation that PreferenceClickHandler kind 1 opens;
		// yes goes to LogoutClickListener.
		if (id==1932) {
			return new AlertDialog.Builder(this).setTitle(R.string.title_clear_all_data)
			.setPositiveButton(R.string.yes,new LogoutClickListener(this))
			.setNegativeButton(R.string.no,new NoOpClickListener())
					.create();
		}

		// Dialog 33 is the delete-account warning that handleDeleteAccount opens when the flag is
		// false; yes goes on to DeleteReasonClickListener.
		if (id==33) {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.delete_account)
					.setMessage(R.string.delete_account_warning)
					.setPositiveButton(R.string.yes, new DeleteReasonClickListener(this))
					.setNegativeButton(R.string.no, new ModeClickListener(0))
					.create();
		}

		// No dialog is created for any other id.
		return null;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar's up arrow finishes through ActivityNavigator instead of the default up
		// navigation.
		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class AccountSettingsFragment extends PreferenceFragmentCompat {
		public static final int DEFAULT_CODE = 0;

		// a pending deletion gets cancelled, otherwise the delete dialog is shown
		public static void handleDeleteAccount(AccountSettingsFragment fragment, AccountDeleteViewModel model) {
			// When getValue() yields null, the click does nothing. True cancels the pending deletion, and
			// false opens dialog 33.
			if (model.getDeleteFlag().getValue() != null) {
				if (model.getDeleteFlag().getValue()) {
					// The callback is built in its fragment form, so a 0 result writes false and
					// shows the canceled toast.
					Context context = fragment.getContext();
					DeleteAccountCallback callback = new DeleteAccountCallback(fragment, model);
					IMWrapper.deleteAccount(context, callback, null);
				} else {
					// Uses the activity's managed dialogs, and onCreateDialog builds id 33.
					fragment.getActivity().showDialog(33);
				}
			}
		}

		@Override
		public final void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Both keys must exist in preferences_account, since the results of findPreference are
			// used without a null check.
			final Preference p_del_acc = findPreference("pre_delete_account");

			final FragmentActivity activity = getActivity();
			final AccountDeleteViewModel accountDeleteViewModel = new ViewModelProvider(activity).get(AccountDeleteViewModel.class);
			
			// Bound to the view lifecycle, so the observation ends with the view, and a recreated
			// view does not stack observers.
			accountDeleteViewModel.getDeleteFlag().observe(
					getViewLifecycleOwner(),new DeleteLabelObserver(this, p_del_acc));
			p_del_acc.setOnPreferenceClickListener(new ActionHandler(this, accountDeleteViewModel, 2));
			findPreference("pre_clear_all_data").setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
		}

		@Override
		public final void onCreatePreferences(final Bundle savedInstanceState, final String s) {
			setPreferencesFromResource(R.xml.preferences_account, s);
		}

	}


	public static final class AccountDeleteViewModel extends ViewModel {
		/**
		 * Holds no value until loadDeleteFlag posts one, and handleDeleteAccount does nothing
		 * while it is null.
		 */
		private MutableLiveData<Boolean> deleteFlag = new MutableLiveData<>();

		public final void loadDeleteFlag(Activity activity) {
			final SharedPreferences sharedPreferences = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			// A missing key reads as false, so with nothing stored the delete click opens dialog
			// 33.
			deleteFlag.postValue(sharedPreferences.getBoolean("aCcDel", false));
		}

		public final void setDeleteFlag(FragmentActivity activity, boolean flag) {
			final SharedPreferences sharedPreferences = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			// apply writes in the background and postValue may be called from any thread, which
			// lets DeleteAccountCallback call this off the main thread.
			sharedPreferences.edit().putBoolean("aCcDel", flag).apply();
			deleteFlag.postValue(flag);
		}

		public final MutableLiveData<Boolean> getDeleteFlag() {
			return deleteFlag;
		}
	}

}
