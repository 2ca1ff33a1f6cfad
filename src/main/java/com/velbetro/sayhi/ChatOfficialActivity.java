/*
 * Shows a one-to-one chat screen whose message list comes from a content provider query and is
 * refreshed by broadcasts. Ordinary contacts get an input row; official ones get a read-only view.
 * onCreate resolves the Contact from intent extras and adds ChatFragment, whose onCreateView
 * builds the views and whose onActivityCreated binds the adapter and a ViewModel-held cursor keyed
 * by the contact. The activity, its fragment and the static helpers share state through the
 * activity's private fields (conversation, adapter, inputField, historyButton), so the view must
 * exist before initAdapter runs. Outgoing text goes through sendText, which throttles and rejects
 * repeats before handing it to IMWrapper.
 */
package com.velbetro.sayhi;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.buddy.NotificationHelper;
import app.buddy.OfficialDialogListener;
import common.customview.RoundDrawable;
import app.dialog.MessageDetailsDialog;
import app.dialog.MessageItemDialog;
import app.dialog.NotEnoughPointsDialog;
import live.brainbattle.R;
import app.data.CursorLiveData;
import logging.Logger;
import app.chat.Contact;
import app.provider.AimPadNotes;
import app.recycler.ChatCursorAdapter;
import app.call.ui.SessionHolder;
import theme.ThemeHelper;
import app.call.AvatarHelper;
import app.call.MainScreen;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.ChatLauncher;
import app.billing.PermissionRequester;

/**
 * Acts as its own click, refresh and sensor listener and as the SessionHolder that exposes its
 * adapter; a broadcast receiver is registered only between onStart and onStop.
 */
public class ChatOfficialActivity extends SwipeActionBarActivity implements View.OnClickListener, SessionHolder, SwipeRefreshLayout.OnRefreshListener, SensorEventListener {

	/**
	 * Hosts the chat view in the activity's content container and reads and writes the enclosing
	 * activity's private fields directly.
	 */
	public static class ChatFragment extends Fragment {
		private ChatOfficialActivity activity;

		/**
		 * Runs after onCreateView, so recyclerView already exists when initAdapter attaches the
		 * adapter. The "10.txt" extra is handled only on a fresh start (savedInstanceState null),
		 * so recreation neither resends nor reinserts it.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			activity = (ChatOfficialActivity) getActivity();
			initAdapter(activity, activity.conversation);

			Intent intent = activity.intent;
			if (savedInstanceState == null && intent.hasExtra("10.txt")) {
				String txt = intent.getStringExtra("10.txt");
				// Protocol type 12 is sent immediately, once: a recreated screen skips it. Any other
				// text is inserted into the input field.
				if (MessageProtocol.getProtocolType(txt) == 12) {
					IMWrapper.getInstance();
					final String contactId = activity.conversation.hiNo;
					try {
						ChatService.getInstance(activity).sendStamp(contactId, txt, 0, false, true, null);
					} catch (Exception e) {
						Logger.error("IMWrap", "ERROR in sendAnim", e);
					}
				} else {
					final TextView tv = activity.inputField;
					SpannableStringBuilder text = AppUtil.buildSpannableText(activity, txt);

					// min and max order the bounds because the selection start may lie after its
					// end; when both are equal the text is simply inserted at the caret.
					int start = Math.min(tv.getSelectionStart(), tv.getSelectionEnd());
					int end = Math.max(tv.getSelectionStart(), tv.getSelectionEnd());
					tv.getEditableText().replace(start, end, text);
				}
			}
			Contact con = activity.conversation;
			// Query key: the hash of hiNo when hiNo is non-empty, otherwise startIndex, which is 0
			// unless the intent supplied it.
			long id = con.hiNo.length() > 0 ? con.hiNo.hashCode() : activity.startIndex;
			ChatViewModel.ChatViewModelFactory factory = new ChatViewModel.ChatViewModelFactory(getActivity().getApplication(), id);
			// The ViewModel lives in the fragment's own store, so the query survives recreation
			// and is cleared with the fragment; each cursor it delivers is swapped into the
			// adapter.
			ChatViewModel viewModel = new ViewModelProvider(getViewModelStore(), factory).get(ChatViewModel.class);
			viewModel.loader.observe(this, cursor -> activity.adapter.swapCursor(cursor));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return buildView((ChatOfficialActivity) getActivity());
		}

	}

	/**
	 * Keeps the message cursor query alive across recreation and closes the last cursor it
	 * delivered when cleared.
	 */
	public static final class ChatViewModel extends AndroidViewModel {

		protected final MessageCursorLoader loader;

		public ChatViewModel(Application application, long id) {
			super(application);
			loader = new MessageCursorLoader(application, id);
		}

		@Override
		protected void onCleared() {
			Cursor c = loader.getValue();
			if (c != null) {
				c.close();
			}
		}

		/**
		 * Needed because ChatViewModel has no no-argument constructor; it carries the application
		 * and query key through. create ignores modelClass and always builds a ChatViewModel.
		 */
		public static final class ChatViewModelFactory extends ViewModelProvider.NewInstanceFactory {
			private final Application application;
			private final long id;

			public ChatViewModelFactory(Application application, long id) {
				this.application = application;
				this.id = id;
			}

			@Override
			public <T extends ViewModel> T create(Class<T> modelClass) {
				return (T) new ChatViewModel(application, id);
			}

		}
	}

	public static final class MessageCursorLoader extends CursorLiveData.ContentQuery {
		private final long id;

		public MessageCursorLoader(Application app, long id) {
			super(app);
			this.id = id;
		}

		@Override
		public Uri getUri() {
			// Appends "title" and the key as path segments, so id 42 gives CONTENT_URI/title/42.
			return AimPadNotes.CONTENT_URI.buildUpon().appendPath("title").appendPath(String.valueOf(id)).build();
		}

		@Override
		public String[] getProjection() {
			return projection;
		}

	}

	/**
	 * False between onPause and onResume; while false, the key handlers return false without
	 * acting.
	 */
	boolean active = true;
	// UI
	private RecyclerView recyclerView;

	private Intent intent;
	private SwipeRefreshLayout refreshLayout;

	private ChatCursorAdapter adapter;
	private Contact conversation;
	private EditText inputField;
	private final IMWrapper chatManager = IMWrapper.getInstance();

	private View historyButton;

	/**
	 * Read from "live.10.dt3" only when the contact is looked up by hiNo. It is passed to the
	 * history screen and used as the query key when hiNo is empty.
	 */
	private int startIndex;

	public static final String[] projection = new String[] {
		"_id", "note", "myself", "created", "tm"
	};

	private SensorManager sensorManager;

	/**
	 * Saves the image from the result intent and sends it asynchronously only when a file name
	 * comes back; send errors are logged, not shown.
	 */
	public static void sendPic(ChatOfficialActivity actv, Intent data) {

		String fileName = AppUtil.saveImageFromIntent(actv, data);
		if (fileName != null) {
			try {
				ChatService.getInstance(actv).sendPictureAsync(fileName);
			} catch (Exception e) {
				Logger.error("IMWrap", "ERROR in sendPic", e);
			}
		}
	}

	/**
	 * which 0 opens the camera through the permission helper; any other value opens the picture
	 * picker.
	 */
	public static void openMediaPicker(ChatOfficialActivity actv, int which) {
		if (which == 0) {
			AvatarHelper.takePhoto(actv, actv.permissionHelper);
		} else {
			AvatarHelper.pickPicture(actv);
		}
	}

	/**
	 * The list stacks from the end so the newest rows sit at the bottom. Official contacts get the
	 * message-center avatar as logo and a hidden input row, so inputField stays null for them.
	 * Other contacts get the input field, send and media buttons and two help buttons, all routed
	 * to onClick.
	 */
	static View buildView(ChatOfficialActivity a) {
		View v = ThemeHelper.inflateThemed(a, R.layout.chat_official, false);

		a.historyButton = v.findViewById(R.id.bt_view_history);
		a.historyButton.setOnClickListener(a);
		// recyclerView
		RecyclerView recyclerView = v.findViewById(android.R.id.list);
		ThemeHelper.applyBackground(recyclerView);
		LinearLayoutManager layoutManager = MainScreen.createLayoutManager();
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);

		// SwipeRefreshLayout
		a.refreshLayout = v.findViewById(R.id.progressbar);
		a.refreshLayout.setOnRefreshListener(a);
		ThemeHelper.applySwipeColors(a.refreshLayout);

		recyclerView.addOnScrollListener(new OfficialScrollListener(a, layoutManager));

		a.recyclerView = recyclerView;

		if (a.conversation.isOfficial()) {
			// set avatar
			Bitmap avtB = BitmapFactory.decodeResource(a.getResources(), R.drawable.avatar_message_center_small);
			RoundDrawable avtRD = new RoundDrawable(a, avtB);
			a.getSupportActionBar().setLogo(avtRD);

			// hide input row
			final View inputRow = v.findViewById(android.R.id.primary);
			inputRow.setVisibility(View.GONE);

		} else {
			// input field
			final EditText inputField = v.findViewById(R.id.et);
			inputField.setOnKeyListener(new EnterKeyListener(a, inputField));
			a.inputField = inputField;

			ImageView sendButton = v.findViewById(R.id.bt_voice_or_send);
			sendButton.setOnClickListener(a);

			ImageView mediaButton = v.findViewById(android.R.id.secondaryProgress);
			mediaButton.setOnClickListener(a);

			ThemeHelper.applyImageColor(sendButton);
			ThemeHelper.applyImageColor(mediaButton);
			ThemeHelper.applyIconsColor(mediaButton, sendButton, inputField);

			Button hintBtn = v.findViewById(android.R.id.button1);
			hintBtn.setText(a.getString(R.string.report_issue));
			hintBtn.setOnClickListener(a);
			Button helpBtn = v.findViewById(android.R.id.button2);
			helpBtn.setText(a.getString(R.string.plugin_sayhihelp));
			helpBtn.setOnClickListener(a);
		}

		return v;
	}

	/**
	 * Creates the adapter on the already-built recyclerView and registers the contact as
	 * ChatService's current user.
	 */
	static void initAdapter(ChatOfficialActivity activity, Contact conversation) {
		// adapter
		activity.adapter = new ChatCursorAdapter(activity, conversation, activity.recyclerView);
		activity.recyclerView.setAdapter(activity.adapter);
		ChatService.setCurrentUser(activity, conversation);
	}

	@Override
	public final void onRefresh() {
		if (adapter.getItemCount() >= 300 && historyButton.getVisibility() != View.VISIBLE) {
			historyButton.setVisibility(View.VISIBLE);
			Animation ani = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			historyButton.startAnimation(ani);
		}
		refreshLayout.setRefreshing(false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 1231) {
				if (resultCode != RESULT_OK) {
					return;
				}
				(new Thread(new DispatchRunnable(this, 2, data))).start();
				return;
			} else if (requestCode == 1232) {
				if (resultCode == RESULT_OK) {
					final Bundle extras = data.getExtras();
					long id = extras.getLong("live.10.dt", -1);
					BuddyStore.deleteRecord(getContentResolver(), conversation.hiNo, id);
				}
				return;
			} else if (requestCode == 155) {
				if (resultCode == RESULT_OK) {
					Contact contact = IMWrapper.getBuddyByHiNo(this, conversation.hiNo);
					if (contact != null) {
						conversation = contact;
						updateConversation(contact);
					}
				}
				return;
			}
		} catch (Exception e) {
			Logger.error("ChatActivity", "ERROR in activityResult", e);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == android.R.id.title) {
			ChatLauncher.openProfile(this, conversation);
		} else if (id == R.id.bt_voice_or_send) {
			CharSequence msgB = inputField.getText().toString();
			if (msgB.length() > 0) {
				sendText(msgB.toString());
			}
			findViewById(android.R.id.progress).setVisibility(View.GONE);
			findViewById(android.R.id.primary).setVisibility(View.VISIBLE);
		} else if (id == android.R.id.button1) {
			findViewById(android.R.id.primary).setVisibility(View.GONE);
			findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
		} else if (id == android.R.id.button2) {
			AvatarHelper.openSafetyTips(this);
		} else if (id == android.R.id.secondaryProgress) {
			showDialog(1193);
		} else if (id == R.id.bt_view_history) {

			AvatarHelper.openHistory(this, conversation, startIndex);
		}
	}

	/* Lifecycle Methods */
	// ==========================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Two entry paths. With "live.10.dt", the contact is looked up by hiNo and the activity
		// finishes if none exists. Otherwise a Contact is built from extras, with gender
		// defaulting to 1 and update time to 0.
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if (intent.hasExtra("live.10.dt")) {
			conversation = IMWrapper.getBuddyByHiNo(this, intent.getStringExtra("live.10.dt"));
			if (intent.hasExtra("live.10.dt3")) {
				startIndex = intent.getIntExtra("live.10.dt3", 0);
			}
			if (conversation == null) {
				finish();
				return;
			}
		} else {
			String hino = intent.getStringExtra("live.10.dt2");
			// In this branch "live.10.dt3" holds the name, not the start index.
			String name = intent.getStringExtra("live.10.dt3");
			int gender = intent.getIntExtra("live.10.dt4", 1);
			long timestamp = intent.getLongExtra("live.10.dt5", 0);
			conversation = new Contact(gender, hino, name);
			conversation.setUpdateTime(timestamp);
			if (intent.hasExtra("live.10.dt6")) {
				conversation.setImage(intent.getStringExtra("live.10.dt6"));
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty, because after recreation the
		// FragmentManager restores it and a second add would duplicate it.
		Fragment frag = fm.findFragmentById(android.R.id.content);
		if (frag == null) {
			frag = new ChatFragment();

			FragmentTransaction t = fm.beginTransaction();
			t.add(android.R.id.content, frag);
			t.commit();
		}
		NotificationHelper.cancelNotification(this, this.conversation.hiNo);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		permissionHelper = new PermissionRequester(this);
	}

	/**
	 * Null until onCreate assigns it. Permission results go to the helper first and reach the
	 * framework only when the helper does not consume them.
	 */
	private PermissionRequester permissionHelper = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (permissionHelper == null || !permissionHelper.onPermissionsResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// adapter is null when the fragment never reached onActivityCreated, for example after
		// finish() in onCreate.
		if (adapter != null) {
			adapter.clearCache();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			/**
			 * Adjust audio volume appropriately.
			 */
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			/**
			 * Adjust audio volume appropriately.
			 */
			AudioManager audioM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
		try {
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected void onResume() {
		active = true;
		super.onResume();

		try {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		try {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				float distance = event.values[0];
			}
		} catch (Exception e) {
			Logger.warn("ChatActivity", e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
	/**
	 * Static, so every instance of this activity shares it and a repeated text is caught even
	 * after the screen is reopened.
	 */
	private static String lastMessage = "";

	/* Logical Methods */
	// ==========================
	private static long lastSendTime = 0;

	/**
	 * Trims the text and ignores blank input. Sends must be at least 900 ms apart: after a send at
	 * 1000 ms, one at 1800 ms is refused (800 < 900) and one at 1900 ms passes. lastSendTime is
	 * updated before the duplicate check, so a refused repeat still restarts the window. On
	 * success the text is remembered, sent, the field cleared and the keyboard hidden.
	 */
	private void sendText(final String msg) {
		final String txt = msg.trim();
		if (txt.length() <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastSendTime < 900L) {
			AppUtil.showLongToast(this, R.string.error_action_too_fast);
			return;
		}
		lastSendTime = now;

		if (txt.equals(lastMessage)) {
			// error: dup
			AppUtil.showLongToast(this, R.string.warning_no_duplicate_words);
		} else {
			lastMessage = txt;
			chatManager.sendTo(this, conversation.hiNo, lastMessage, true, null, null);
			inputField.setText("");
			AppUtil.hideKeyboard(this, inputField);

		}
	}

	// Receiver
	private final IntentFilter filter = new IntentFilter();
	{
		filter.addAction("live.10.emsg");
		filter.addAction("live.10.nmsg");
		filter.addAction("10.sdr");
		filter.addAction("bdy.up10");
	}

	/**
	 * Events for other contacts are ignored by comparing the sender or contact hiNo with
	 * conversation.hiNo.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A new message clears the notification and signals a row inserted at the end of
				// the list.
				if (action.equals("live.10.nmsg")) {
					// get data from intent

					chatManager.removeNotification();

					String hinoFrom = intent.getStringExtra("live.10.dt2");
					if (hinoFrom != null && hinoFrom.equals(conversation.hiNo)) {
						if (adapter != null) {
							adapter.notifyItemInserted(adapter.getItemCount());
						}
					}
				} else if (action.equals("10.sdr")) {
					// get data from intent
					String hinoFrom = intent.getStringExtra("live.10.dt2");
					if (hinoFrom != null && hinoFrom.equals(conversation.hiNo)) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else if (action.equals("live.10.emsg")) {
					// Codes 120, 192 and 122 map to a fixed dialog or toast; any other code shows
					// the "live.10.dt2" text, or "error" when that extra is absent.
					int code = intent.getIntExtra("live.10.dt", -1);
					if (code == 120) {
						(new NotEnoughPointsDialog(ChatOfficialActivity.this)).show();
					} else if (code == 192) {
						AppUtil.showLongToast(ChatOfficialActivity.this, R.string.error_action_too_fast);
					} else if (code == 122) {
						AppUtil.showLongToast(ChatOfficialActivity.this, R.string.error_daily_limit_reached);
					} else {
						String msg = intent.getStringExtra("live.10.dt2");
						if (msg != null) {
							AppUtil.showLongToast(ChatOfficialActivity.this, msg);
						} else {
							AppUtil.showLongToast(ChatOfficialActivity.this, "error");
						}
					}
				} else if (action.equals("bdy.up10")) {
					final Contact contact = intent.getParcelableExtra("live.10.dt");
					if (contact != null && contact.hiNo.equals(conversation.hiNo)) {
						updateConversation(contact);
					}
				}
			} catch (Exception e) {
				Log.e("ChatActivity", "ERROR in onReceive");
				e.printStackTrace();
			}
		}

	};

	/**
	 * Copies name and image into the current conversation object rather than replacing it, updates
	 * the title, and lets the adapter refresh the shown name.
	 */
	private void updateConversation(Contact contact) {
		// name
		final String name = contact.getName();
		conversation.setName(name);
		getSupportActionBar().setTitle(name);
		// iconUrl
		conversation.setImage(contact.image);
		if (adapter != null) {
			adapter.updateContactName(contact);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1189:
			return new MessageItemDialog(this, conversation, permissionHelper);

		case 1193:
			return new AlertDialog.Builder(this).setTitle(R.string.select_media).setItems(R.array.select_media, new OfficialDialogListener(this)).create();

		case 1194:
			return new MessageDetailsDialog(this);

		default:
			return null;
		}
	}

	/**
	 * Exposes the adapter as the SessionHolder session; it is null before the fragment binds it.
	 */
	@Override
	public ChatCursorAdapter getSession() {
		return adapter;
	}

	/**
	 * Package-level accessors give helper classes access to private state; sendTextFrom applies
	 * the same throttle and duplicate checks as the send button.
	 */
	static ChatCursorAdapter getChatAdapter(ChatOfficialActivity activity) {
		return activity.adapter;
	}

	static View getHistoryButton(ChatOfficialActivity activity) {
		return activity.historyButton;
	}

	static void sendTextFrom(ChatOfficialActivity activity, String msg) {
		activity.sendText(msg);
	}
}
