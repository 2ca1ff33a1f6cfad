/*
 * Lets the user look up another user by username and open that user's profile. onCreate shows the
 * user's own username from ChatService.smsText. If it is empty, onCreate reveals a button that
 * opens SetMyUsernameActivity under request code 1242. Submitting the search, or tapping the OK
 * menu action, goes through addBuddy. addBuddy normalizes and validates the name, then runs an
 * ActionTask on BuddyStore.executor. The task's callback either caches the found contact and opens
 * its profile, or shows an error and allows another try.
 */
package live.aha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;

import live.brainbattle.R;

import org.json.JSONObject;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.buddy.BuddyStore;
import app.api.request.ActionTask;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.request.ConnectionChecker;

public class AddBuddyActivity extends SwipeActionBarActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

	/**
	 * True while a lookup is in flight, so repeated submits start no second task. Only the two
	 * failure branches of the callback clear it, because success finishes the activity.
	 */
	protected boolean searchPending = false;
	protected SearchView searchView;
	TextView myUsernameView;
	
	@Override
	public final void onClick(final View v) {
		final int vid = v.getId();
		if (vid == R.id.bt_set_user_name) {
			Intent intent = new Intent(this, SetMyUsernameActivity.class);
			startActivityForResult(intent, 1242);
			ActivityNavigator.applyTransition(this);
		}
	}
	
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// On RESULT_OK the new username is read back from ChatService.smsText, not from the result
		// intent.
		if (requestCode == 1242) {
			if (resultCode == Activity.RESULT_OK) {
				findViewById(R.id.bt_set_user_name).setVisibility(View.GONE);
				myUsernameView.setText(ChatService.smsText);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_buddy);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.add_friend);
		myUsernameView = findViewById(R.id.tv_my_username);
		// An empty smsText means no username is set yet, so the set-username button is shown and
		// wired instead of filling the label.
		if (ChatService.smsText.length() > 0) {
			myUsernameView.setText(ChatService.smsText);
		} else {
			final View bt_set_user_name = findViewById(R.id.bt_set_user_name);
			bt_set_user_name.setVisibility(View.VISIBLE);
			bt_set_user_name.setOnClickListener(this);
		}
		searchView = findViewById(R.id.search_view);
		searchView.setOnQueryTextListener(this);
		final SearchView search = searchView;
		// The keyboard request is posted 200 ms later rather than run during onCreate. It asks for
		// the keyboard on whatever view inside the search view has focus then, and any failure is
		// only logged.
		search.postDelayed(new Runnable() {
			@Override
			public final void run() {
				try {
					View view = search.findFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_buddy, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		} else if (itemId == R.id.action_ok) {
			// Submits the current query exactly as the keyboard's search key does. Control then
			// still falls through to super, whose result is returned.
			addBuddy(searchView.getQuery().toString());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onQueryTextChange(final String newText) {
		// Returning true consumes each keystroke; nothing is searched until submit.
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(final String query) {
		addBuddy(query);
		return true;
	}

	protected final void addBuddy(final String str) {
		// Input is trimmed and lowercased before every check, so "  Bob " is handled as "bob",
		// both for the self-comparison and for the lookup.
		final String username = str.trim().toLowerCase();
		final int l = username.length();
		if (l == 0) {
			return;
		}
		if (username.equals(ChatService.smsText)) {
			AppUtil.showLongToast(this, R.string.this_is_yourself);
			return;
		}
		if (!AppUtil.isAlphanumeric(username)) {
			AppUtil.showLongToast(this, R.string.error_invalid);
			return;
		}
		// The pending check comes after validation, so empty, self or non-alphanumeric input is
		// rejected even while another request is running.
		if (searchPending) {
			return;
		}
		searchPending = true;
		final UpdateListener callback = new UpdateListener() {

			@Override
			public final void onUpdate(final int errorCode, final Object cookie) {
				try {
					// On code 0 the cookie is the found user's JSONObject. The contact is cached
					// in userCache and stored via refreshBuddy. The typed username goes into
					// iconCache under the same hiNo, and then the profile opens and this screen
					// closes.
					if (errorCode == 0) {
						Contact buddy = Contact.fromJson((JSONObject) cookie);
						ChatService.userCache.put(buddy.hiNo, buddy);
						BuddyStore.refreshBuddy(getContentResolver(), buddy);
						ChatService.iconCache.put(buddy.hiNo, username);
						ChatLauncher.openProfileAt(AddBuddyActivity.this, buddy, 4);
						AddBuddyActivity.this.finish();
					} else if (errorCode == 102) {
						AppUtil.showLongToast(AddBuddyActivity.this, R.string.error_no_user_found);
						searchPending = false;
					} else {
						BuddyStore.showErrorIfNeeded(AddBuddyActivity.this, errorCode);
						searchPending = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The task is queued only when checkPreconditions returns true; the same callback is
		// handed to that check.
		if (ConnectionChecker.checkPreconditions(this, callback)) {
			BuddyStore.executor.execute(new ActionTask(0, this, callback, username));
		}

	}

}
