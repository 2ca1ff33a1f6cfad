/*
 * Lets the user pick a buddy to start a game with. Each onStart collects ids from the recent-chats
 * provider and contacts from the phonebook provider. If the recent query yields any id, it shows a
 * progress dialog and asks IMWrapper to fetch those numbers through a BuddyListCallback; otherwise
 * it shows the phonebook contacts directly. showBuddyList and showBuddyListOrFinish are the static
 * entry points that install a result list. An error broadcast received while the activity is
 * started dismisses the waiting dialog and shows the error.
 */
package live.brainbattle;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battle.SelectBuddyClickListener;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.AvatarHelper;
import app.call.ui.SplitterDecoration;
import app.call.ui.UpdateListener;
import app.call.ui.VideoViewHolder;
import app.callback.BuddyListCallback;
import app.chat.Contact;
import app.renlarel.ChatListItemBinder;
import app.listing.ChatsFragment;
import app.provider.PhonebookPadNotes;
import app.provider.RecentPadNotes;
import theme.ThemeHelper;

import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.MyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectBuddyActivity extends SwipeActionBarActivity {

	public static final int defaultValue = 0;

	private BuddyAdapter buddyAdapter;
	private RecyclerView buddyList;
	/**
	 * Acts only on the live.10.emsg action: it closes the BuddyStore waiting dialog and shows the
	 * error carried in the intent. Any exception, including one from a null action, is logged and
	 * swallowed.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {@Override
	public final void onReceive(Context ctx, Intent intent) {try {
		final String action = intent.getAction();
		Log.i("SelBdyAct", "recvIt action:" + action);
		if(action.equals("live.10.emsg")) {
			BuddyStore.dismissWaitingDialog();
			ChatListItemBinder.showErrorFromIntent(SelectBuddyActivity.this, intent);
		}
	} catch (Exception e) {
		Log.e("SelBdyAct", "ERROR in onReceive", e);
			    e.printStackTrace();
			}}};

	private final IntentFilter messageFilter;

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.select_buddy_activity);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.start_game_buddy);
		findViewById(R.id.bt_share).setOnClickListener(new SelectBuddyClickListener(this));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds the filter once per instance; onStart registers the receiver with it on every start.
	 */
	public SelectBuddyActivity() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("live.10.emsg");
		messageFilter = filter;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so errors are only received while the
		// activity is started. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		ContextCompat.registerReceiver(this, messageReceiver, messageFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		final ArrayList<String> nonReadyBuddies=new ArrayList<>();
		final Cursor cursor= getContentResolver().query(
				RecentPadNotes.CONTENT_URI.buildUpon().build(),
				ChatsFragment.projection,null,null,null);
		// Walks every recent-chat row, reading column 0 as a long id.
		cursor.moveToFirst();
		String pid;
		while(!cursor.isAfterLast()){
			pid=String.valueOf(cursor.getLong(0));
			// Skips system sender ids, the id 10003 and any id whose text starts with '-'; for
			// example, -5 is dropped.
			if(!AppUtil.isSystemSenderId(pid)&&!pid.equals("10003")&&!pid.startsWith("-"))
				nonReadyBuddies.add(pid);
			cursor.moveToNext();
		}cursor.close();
		final ArrayList<Contact> buddies = new ArrayList<>();
		// Loads each phonebook id through BuddyStore.loadBuddy and drops rows it returns null for.
		// A failure part-way keeps the contacts loaded so far, and the finally block still closes
		// the cursor.
		Cursor c=null;try{ContentResolver cr = getContentResolver();
		    c= cr.query(
					PhonebookPadNotes.CONTENT_URI, BuddyStore.typeColumns, null, null, null);
if(c!=null){
   c.moveToFirst();
	while(!c.isAfterLast()){
	    String id=""+c.getLong(0);
		Contact bd = BuddyStore.loadBuddy(cr, id);
		if(null!=bd) {
			buddies.add(bd);
		}c.moveToNext();
	}
}		    }catch (Exception ignored) {
			ignored.printStackTrace();
		}finally {
			if(null!=c) {
				try {
					c.close();
				} catch (Exception ignoredClose) {
				}
			}
		}
		// The progress dialog shown here is dismissed by showBuddyList, showBuddyListOrFinish or
		// the error receiver. The phonebook contacts are handed to BuddyListCallback along with
		// the fetch.
		if(nonReadyBuddies.size()>0){
			BuddyStore.showCancelableProgress(this);
			IMWrapper.getInstance().fetchBuddyListByNos(this,nonReadyBuddies,
					new BuddyListCallback(this,buddies),false);
		}else if(buddies.size()>0){
            ArrayList<Contact> mResults = new ArrayList<>();
            for(Contact c1: buddies){
                if(!AppUtil.isSystemSenderId(c1.hiNo)){
                    mResults.add(c1);
                }
            }
            setupBuddyList(mResults);
        }
}
	@Override
	protected final void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		unregisterReceiver(messageReceiver);
	}
	/**
	 * Dismisses the dialog first, then finishes the activity when the list is null or empty and
	 * there is nothing to pick.
	 */
	public static void showBuddyListOrFinish(final SelectBuddyActivity a, final List<Contact> buddies) {try {
		BuddyStore.dismissWaitingDialog();
		if (null == buddies || 0 >= buddies.size()) {
		    a.finish();
		} else {
			a.setupBuddyList(buddies);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}}

	/**
	 * Installs the list even when it is empty, then dismisses the dialog. Exceptions are printed
	 * and swallowed.
	 */
	public static void showBuddyList(final SelectBuddyActivity a, final List<Contact> buddies) {try {
		a.setupBuddyList(buddies);
		BuddyStore.dismissWaitingDialog();
	} catch (Exception e) {
		e.printStackTrace();
	}}
	/**
	 * Replaces the adapter on every call; the decoration-count check stops repeated calls from
	 * stacking splitters. buddyList is kept so onClick can map a tapped row back to its position.
	 */
	private void setupBuddyList(List<Contact> buddies) {
		buddyAdapter = new BuddyAdapter(buddies);
		RecyclerView rv = findViewById(R.id.list);
		if (rv.getItemDecorationCount() == 0)
			rv.addItemDecoration(new SplitterDecoration(this));
		rv.setLayoutManager(new LinearLayoutManager(this));
		this.buddyList = rv;
		rv.setAdapter(buddyAdapter);
	}

	static BuddyAdapter getBuddyAdapter(SelectBuddyActivity a){
		return a.buddyAdapter;
	}

	static RecyclerView getBuddyList(SelectBuddyActivity a){
		return a.buddyList;
	}
	/**
	 * Binds each contact through ChatListItemBinder and acts as the click listener for every row
	 * it creates, opening a chat with the tapped contact.
	 */
	final class BuddyAdapter extends RecyclerView.Adapter
	implements View.OnClickListener{
		final SelectBuddyActivity owner;

		private final LayoutInflater inflater;
		private final List<Contact> buddies;
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v=inflater.inflate(R.layout.sub_select_child, parent, false);
			MyViewHolder holder = new MyViewHolder(v);
			// ChatListItemBinder builds the inner holder stored in vh, and onBindViewHolder casts
			// that holder to VideoViewHolder.
			holder.vh = ChatListItemBinder.createHolder((ViewGroup) v, true);
			v.setBackgroundResource(R.drawable.bkg_lv_selected);
			ThemeHelper.applyViewColor(v);
			v.setOnClickListener(this);
			return holder;
		}

		BuddyAdapter(List<Contact> buddies) {
			owner = SelectBuddyActivity.this;
			this.buddies = buddies;
			inflater = SelectBuddyActivity.this.getLayoutInflater();
		}
		/**
		 * Only an update with firstTime 0 redraws the list on the UI thread.
		 */
		private UpdateListener updateListener = new UpdateListener() {
			@Override
			public void onUpdate(int firstTime, Object obj) {
				if (firstTime == 0) {
					getHostActivity(BuddyAdapter.this).runOnUiThread(BuddyAdapter.this::notifyDataSetChanged);
				}
			}
		};
		private final SelectBuddyActivity hostActivity = SelectBuddyActivity.this;

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder vh = (MyViewHolder) holder;
            final VideoViewHolder holder1 = (VideoViewHolder) vh.vh;
            final Contact contact = buddies.get(position);
            // Binds in modeFirst with updateListener, so updates with firstTime 0 redraw the list.
            ChatListItemBinder.bindItem(hostActivity, contact, holder1, ChatListItemBinder.modeFirst, 0, updateListener);
        }

		@Override
		public final void onClick(View v) {
			SelectBuddyActivity owner=this.owner;
			BuddyAdapter adapter=getBuddyAdapter(owner);
			// The position comes from the activity's current list, so it indexes the adapter
			// installed last. NO_POSITION, returned for a row not bound to the adapter, is
			// ignored.
			int index= getBuddyList(owner).getChildAdapterPosition(v);
			if (index == RecyclerView.NO_POSITION) return;
			Contact contact = adapter.buddies.get(index);
            AvatarHelper.openChat(hostActivity, contact, 2);
		}

		@Override
		public final int getItemCount() {
			return buddies.size();
		}

		@Override
		public final int getItemViewType(int position) {
			return 0;
		}

		static SelectBuddyActivity getHostActivity(BuddyAdapter adapter) {
			return adapter.hostActivity;
		}
	}

}
