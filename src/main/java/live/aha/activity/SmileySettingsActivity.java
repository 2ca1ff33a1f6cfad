/*
 * Lets the user reorder and remove a list of plugin package names, each shown with a cached or
 * fetched icon and its installed app label. The list arrives as a JSON array string in the intent
 * extra under KEY and is loaded reversed into SmileyAdapter. On back or up it is reversed again
 * and returned under the same key with RESULT_OK. SwipeCallback routes drags and swipes to
 * onItemMove and onItemDismiss, and the menu switches the adapter between remove-button and
 * drag-handle modes.
 */
package live.aha.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;

import common.customview.MyBackgroundDrawable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

import live.brainbattle.R;

import org.json.JSONArray;

import app.billing.AppUtil;
import app.billing.ActivityNavigator;
import app.chat.BitmapCache;
import app.chat.PluginIconFetcher;
import app.call.ui.SplitterDecoration;
import sort.SortModes;
import theme.ThemeHelper;

public class SmileySettingsActivity extends SwipeActionBarActivity {
	/**
	 * Intent extra key used both to receive the array from the caller and to return the edited
	 * array.
	 */
	private final static String KEY = "live.10.dt";
	
	private SmileyAdapter adapter;
	
	@Override
	public final void onBackPressed() {
		// Saving must come before super.onBackPressed so the result intent is set before the
		// activity finishes.
		saveSmileys();
		super.onBackPressed();
	}
	
	/**
	 * getSmileys returns the adapter's own list, so this reverse also reorders the adapter's data;
	 * it undoes the reverse made when loading, e.g. extra ["a","b","c"] is shown c, b, a and
	 * written back as ["a","b","c"]. Only the result is set here; callers finish afterwards.
	 */
	private void saveSmileys() {
		final ArrayList<String> list = adapter.getSmileys();
		JSONArray jarr = new JSONArray();
		Collections.reverse(list);
		for (int i = 0; i<list.size();i++) {
			jarr.put(list.get(i));
		}
		Intent i = new Intent();
		i.putExtra(KEY, jarr.toString());
		setResult(Activity.RESULT_OK, i);
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflate2(this, R.layout.smiley_settings);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
	        ab.setDisplayHomeAsUpEnabled(true);
		}
		final RecyclerView rcv = findViewById(R.id.smiley_list);
		rcv.j(new SplitterDecoration(this));
		rcv.F0();
		rcv.H0(new LinearLayoutManager(RecyclerView.VERTICAL));
		try {
			final Intent i = getIntent();
			final String dt = i.getStringExtra(KEY);
			// A missing or empty extra yields an empty list; malformed JSON is caught below and no
			// adapter is attached.
			JSONArray jarr = (dt==null || dt.length() == 0) ? new JSONArray() : new JSONArray(dt);
			adapter = new SmileyAdapter(this, rcv, jarr);
			rcv.E0(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

	}
	
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.smiley_settings, menu);
    	return true;
    }

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Sort toggles the adapter mode and relabels the item: it reads OK while drag handles are
		// shown and Sort otherwise.
		if (id == R.id.smiley_sort) {
			adapter.toggleSort();
			item.setTitle(adapter.getSortTitle());
			return true;
		} else if(id==android.R.id.home) {
			saveSmileys();
			ActivityNavigator.finishWithTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Translates touch-helper callbacks into adapter changes; the listener passed in must be a
	 * SmileyAdapter, since g and i cast it to one.
	 */
	public static final class SwipeCallback extends l_2.d_2 {

		private final SmileyActionListener listener;

        public SwipeCallback(final SmileyActionListener listener) {
			this.listener = listener;
		}

		@Override
		public final boolean g(RecyclerView.z source, RecyclerView.z target) {
			if (source.getItemViewType() != target.getItemViewType()) {
				return false;
			}
			((SmileyAdapter) listener).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public final void i(final RecyclerView.z viewHolder) {
			((SmileyAdapter) listener).onItemDismiss(viewHolder.getAdapterPosition());
		}

		@Override
		public final void e() {
			// no implementation
		}

		@Override
		public final void d() {
			// no implementation
		}

		// Packed movement flags: grids drag in all directions without swipe,
		// lists drag vertically and swipe horizontally
		@Override
		public final int b(RecyclerView rcv) {
			if(rcv.Z() instanceof GridLayoutManager) {
				return 983055;
			}
			return 208947;
		}

		@Override
		public final void h(RecyclerView.z viewHolder, int actionState) {
			// We only want the active item
			if (actionState != 0) {
				if (viewHolder instanceof TouchStateListener) {
					((TouchStateListener) viewHolder).onItemClear();
				}
			}
		}

		@Override
		public final void f(Canvas c, RecyclerView recyclerView, RecyclerView.z viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			 // 1: swiping, fade the item out as it moves away
			 if (actionState == 1) {
		            // Alpha falls linearly with distance: on a 400-pixel row, dX of -100 gives 1 -
		            // 100/400 = 0.75, and a full-width swipe reaches 0.
		            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
		            viewHolder.itemView.setAlpha(alpha);
		            viewHolder.itemView.setTranslationX(dX);
		        } else {
		            super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		        }
		}

		 @Override
		 public final void a(RecyclerView recyclerView, RecyclerView.z viewHolder) {
			 // Restores full alpha so the swipe fade from f does not stay on a reused view, then
			 // clears the background colour through onItemSelected.
			 super.a(recyclerView, viewHolder);
			 viewHolder.itemView.setAlpha(1.0f);
		     if (viewHolder instanceof TouchStateListener) {
		    	 ((TouchStateListener) viewHolder).onItemSelected();
		     }
		 }

	}


	 /**
	  * Has no methods; SwipeCallback takes it only to receive the adapter.
	  */
	 public interface SmileyActionListener {
	}
	 
	 public interface TouchStateListener {

		    void onItemSelected();

		    void onItemClear();
		}
	 
	 static final class SmileyViewHolder extends RecyclerView.z implements SmileySettingsActivity.TouchStateListener {

		    public final ImageView icon;
		    public final TextView label;
		    public final Button button;
		    public final ImageView handle;


		    public SmileyViewHolder(View itemView) {
		        super(itemView);
		        icon = itemView.findViewById(R.id.smiley_item_iv);
		        label = itemView.findViewById(R.id.smiley_item_text);
		        button = itemView.findViewById(R.id.smiley_item_btn);
		        handle = itemView.findViewById(R.id.smiley_item_handle);
		    }

		    @Override
			public final void onItemSelected() {
		        itemView.setBackgroundColor(0);
		    }

		    @Override
			public final void onItemClear() {
		        itemView.setBackgroundColor(Color.LTGRAY);
		    }
		}
	 
	 
	 
	 /**
	  * Owns the editable package-name list: binding fills each row's icon and label, the remove
	  * button and swipes delete entries, and handle drags swap neighbours through touchHelper.
	  * Every change is made in place on smileys, which getSmileys hands out for saving.
	  */
	 static final class SmileyAdapter extends RecyclerView.e_2<RecyclerView.z> implements SmileySettingsActivity.SmileyActionListener, View.OnClickListener {
		

		private final Activity activity;
		private final ArrayList<String> smileys;
		private final LayoutInflater inflater;
		private final l_2 touchHelper;
		
		// 2: remove buttons shown, 1: drag handles shown
		private int sortMode = 2;

		public SmileyAdapter(final Activity activity, final RecyclerView rcv, JSONArray jsonArray) {
			this.activity = activity;
			smileys = new ArrayList<>();
			final int len = jsonArray.length();
			try {
				// A failing getString stops the copy early but keeps the entries read so far;
				// those are then left unreversed, since the reverse is skipped.
				for (int i = 0; i < len; i++) {
					smileys.add(jsonArray.getString(i));
				}
				Collections.reverse(smileys);
			} catch (Exception ignore) {}
			inflater = LayoutInflater.from(activity);
			
			touchHelper = new l_2(new SmileySettingsActivity.SwipeCallback(this));
			touchHelper.k(rcv);
		}

		public final int getSortTitle() {
			if (SortModes.matches(sortMode, 2)) {
				return R.string.sort;
			}
			if (SortModes.matches(sortMode, 1)) {
				return android.R.string.ok;
			}
			return R.string.sort;
		}

		public final void onItemDismiss(int position) {
			smileys.remove(position);
			notifyItemRemoved(position);
		}

		public final void onItemMove(int fromPosition, int toPosition) {
			Collections.swap(smileys, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);

		}

		/**
		 * Flips between mode 2 and mode 1; notifyDataSetChanged rebinds every row so handle and
		 * button visibility follow the new mode.
		 */
		public final void toggleSort() {
			if(SortModes.matches(sortMode, 2)) {
				sortMode = 1;
			} else if(SortModes.matches(sortMode, 1)){
				sortMode = 2;
			}			
			notifyDataSetChanged();
			
		}

		@Override
		public final void onBindViewHolder(RecyclerView.z vh, int position) {
			 final SmileyViewHolder myViewHolder = (SmileyViewHolder) vh;

			 if(SortModes.matches(sortMode, 2)){
				 myViewHolder.handle.setVisibility(View.GONE);
                 myViewHolder.button.setVisibility(View.VISIBLE);
             }else if(SortModes.matches(sortMode, 1)){
				 myViewHolder.handle.setVisibility(View.VISIBLE);
                 myViewHolder.button.setVisibility(View.GONE);
             }
			 // Icons are looked up in BitmapCache by package name; on a miss the file name comes
			 // from the text after the last dot, e.g. "a.b.weather" gives "pluginroid_weather",
			 // and a name without a dot is used as is.
			 final String packageName = smileys.get(position);
			 final Bitmap bm = BitmapCache.instance.get(packageName);
			 if (bm == null) {
				 final int lastDot = packageName.lastIndexOf('.');
				 String filename = null;
				 if (lastDot != -1) {
					 filename = "pluginroid_".concat(packageName.substring(lastDot + 1));
				 } else {
					 filename = packageName;
				 }
				 FileInputStream fis = null;
				 try {
					 // The file is read from app-private storage; a decoded bitmap is cached under
					 // the package name so later binds skip the file.
					 fis = activity.openFileInput(filename);
					 final Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis));
					 if (bitmap != null) {
						 BitmapCache.put(packageName, bitmap);
						 myViewHolder.icon.setBackgroundDrawable(new MyBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap)));
					 }
				 } catch (FileNotFoundException fe) {
					 // With no local file the icon is cleared and, when online and the file name
					 // is not in ChatService.inProgressIds, a PluginIconFetcher is queued on
					 // ChatService.executor to obtain it.
					 myViewHolder.icon.setBackgroundDrawable(null);
					 if (filename != null && filename.length() != 0
							 && AppUtil.isNetworkConnected(activity)
							 && !ChatService.inProgressIds.contains(filename)) {
						 ChatService.executor.execute(new PluginIconFetcher(activity, myViewHolder.icon, filename, packageName));
					 }
				 } finally {
					 if (fis != null) {
						 try {
							 fis.close();
						 } catch (Exception ignore) {
						 }
					 }
				 }
			 } else {
				 myViewHolder.icon.setBackgroundDrawable(
						 new MyBackgroundDrawable(new BitmapDrawable(activity.getResources(), bm)));
			 }
			 try {
				 // The label is the installed app's PackageManager label; if the package is not
				 // installed the exception is printed and the label is left unchanged.
				 final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				 final CharSequence appName = activity.getPackageManager().getApplicationLabel(ai);
				 myViewHolder.label.setText(appName);
			 } catch (Exception ex) {
				 ex.printStackTrace();
			 }
		}

		@Override
		public final RecyclerView.z onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.smiley_settings_item, parent, false);
			view.setOnClickListener(this);

			final SmileyViewHolder vh = new SmileyViewHolder(view);
			// Any touch on the handle, including the first down event, starts a drag of this row
			// and consumes the event.
			vh.handle.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchHelper.startDrag(vh);
					return true;
				}
			});
			
			vh.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// NO_POSITION means the holder no longer maps to a list position, as during a
					// removal; removing then would use an invalid index.
					final int adapterPosition = vh.getAdapterPosition();
					if (adapterPosition == RecyclerView.NO_POSITION) {
						return;
					}
					onItemDismiss(adapterPosition);
				}
			});
			return vh;
		}

		@Override
		public final int getItemCount() {
			return smileys.size();
		}
		public final ArrayList<String> getSmileys() {
			return smileys;
		}

		@Override
		public final void onClick(View v) {
		}
	 }
}
