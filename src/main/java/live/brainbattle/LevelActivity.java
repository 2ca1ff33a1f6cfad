/*
 * Lists the player's levels vertically under a title that shows the current level label. Each
 * reached level gets its image and a row of filled and empty stars. One more row follows: a hidden
 * item for the next level, or a max item once sub index 19 is reached. Level images come from an
 * in-memory cache, then from a file named by the MD5 of the image address, and otherwise are
 * queued for fetching. Shortly after creation the list scrolls to its last row.
 */
package live.brainbattle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.CdnConfig;

import java.io.File;

public class LevelActivity extends SwipeActionBarActivity {

	/**
	 * Indexed by getLevelLimit after its argument is clamped to the range 0 to 19.
	 */
	final static int[] levelLimits = new int[] {
			
	};
	
    /**
     * Kept as a field so the delayed scroll runnable can reach the list.
     */
    private RecyclerView recyclerView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTransparentStatusBar(this);
        setContentView(R.layout.level_activity);
		final TextView tv = findViewById(android.R.id.text1);
		tv.setText(getString(R.string.level_n, BuddyStore.getLatestSubIndexLabel()));
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the vertical
        // LinearLayoutManager.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
        // Use a blank drawable of 5 dp height as the divider.
        itemDecoration.setDrawable(
                new SpacerDrawable(Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                5,
                                getResources().getDisplayMetrics()))));
        recyclerView.addItemDecoration(itemDecoration);
        final LevelAdapter adapter = new LevelAdapter();
        recyclerView.setAdapter(adapter);
        // The 200 ms delay lets the first layout pass happen before scrolling to the last row,
        // which is the hidden or max entry.
        recyclerView.postDelayed(new Runnable() {

			@Override
			public final void run() {
				recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			}
        	
        }, 200);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes through ActivityNavigator rather than default up
            // navigation.
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * An adapter class for the {@link RecyclerView} that displays the levels.
     *
     */
    final class LevelAdapter extends RecyclerView.Adapter {
    	/**
    	 * Passed to queueFetchOnce for level images that are found neither in memory nor on disk.
    	 */
    	private final ArcAnimationListener listener;
    	/**
    	 * Both activity and owner refer to the enclosing LevelActivity.
    	 */
    	final LevelActivity activity;
    	private final LevelActivity owner;
    	private final LayoutInflater inflater;
    	
        LevelAdapter() {
            this.listener = new ArcAnimationListener(0,this);
            this.owner = LevelActivity.this;
            this.activity = LevelActivity.this;
            this.inflater = LevelActivity.this.getLayoutInflater();
        }

        @Override
        public final int getItemViewType(int position) {
            // Every row but the last has type 0; the last has type 2 when the latest sub index is
            // 19 and type 1 otherwise. For example, sub index 5 gives 7 rows: rows 0 to 5 are type
            // 0 and row 6 is type 1.
            if(position == getItemCount()-1){
                if (BuddyStore.getLatestSubIndex() == 19) {
                    return 2;
                }
                return 1;
            }
            return super.getItemViewType(position);
        }

        /**
         * Called when the {@link RecyclerView} needs to show a level item.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        	final LevelViewHolder holder = (LevelViewHolder)viewHolder;
        	final int type = getItemViewType(i);
        	// Hidden rows (type 1) get no title, image or stars.
        	if(type!=1) {
	        	int subLevel = i + 1;
	        	// Position 19 is the last possible row and takes the max label instead of a
	        	// number.
	        	if (i == 19) {
	        		holder.title.setText(R.string.level_max);
	        	} else {
	        		holder.title.setText(activity.getString(R.string.level_n, String.valueOf(subLevel)));
	        	}
			    final int level = i+1;
			    
			    // load image
	            final String address = CdnConfig.s3BaseUrl + "" + level;
	            final String name = AppUtil.md5Hex(address);
	            Bitmap bmp = TrackingInstant.getBitmap(name);
	            if (bmp != null) {
	                holder.image.setImageBitmap(bmp);
	            } else {
	                final File dir = new File(CdnConfig.fallbackBaseUrl);
	                final File cacheFile = new File(dir, name);
	                // Decoding happens on the binding thread, and a null result from decodeFile
	                // simply clears the image.
	                if (cacheFile.exists() && cacheFile.isFile()) {
	                    // load from file
	                    bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
	                    // The decoded bitmap is handed to ChatService.cacheIcon under the same MD5
	                    // name.
	                    ChatService.cacheIcon(name, bmp);
	                    holder.image.setImageBitmap(bmp);

	                } else {
	                	// Not found in memory or on disk: queue a fetch, which the listener
	                	// handles.
	                	TrackingInstant.queueFetchOnce(
	                            owner, address, listener

	                    );
	                }
	            }
        	}

        	if (type == 0) {
        		
        		// Star totals for positions 0 to 18; position 19 and beyond take the latest
        		// position instead.
        		final int[] max = new int[] { 1, 2, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9, 9, 9, 10, 10, 10 };
    			final int maxLevel = i > 18 ? BuddyStore.getLatestPosition() : max[i];
    			final int latest = BuddyStore.getLatestSubIndex();
    		    // Rows before the latest sub index show all stars filled, the latest row shows the
    		    // latest position, and later rows show none. For example, with latest 4, row 2
    		    // gives 3 of 3 filled and row 4 gives latest position of 3.
    		    final int done = latest > i ? maxLevel : (latest == i ? BuddyStore.getLatestPosition() : 0);
    			holder.stars.setImageDrawable(createStarsDrawable(activity, done, maxLevel));
    		} else if (type == 2) {
    			// The max row shows the latest position as plain text instead of stars.
    			final TextView tv= (TextView) holder.itemView.findViewById(android.R.id.text1);
    			tv.setText(""+BuddyStore.getLatestPosition());
    		}
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            final View v;
            // The layout follows the view type from getItemViewType: 2 max, 1 hidden, anything
            // else the normal level row.
            switch (type) {
                case 2: {
                    v = inflater.inflate(R.layout.level_sub_item_max, parent, false);
                    break;
                }

                case 1: {
                    v = inflater.inflate(R.layout.level_sub_item_hidden, parent, false);
                    break;
                }
                default: {
                    v = inflater.inflate(R.layout.level_sub_item, parent, false);
                    break;
                }
            }
            return new LevelViewHolder(v);
        }

        @Override
        public final int getItemCount() {
            // One row for each reached sub level plus one for the next, capped at 20: sub index 0
            // gives 2 rows, while 18 and 19 both give 20.
            return Math.min(BuddyStore.getLatestSubIndex()+2, 20);
        }
    }

    /**
     * Cache of the children views for a level item.
     */
    final class LevelViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        ImageView stars;

        /**
         * Looks up the three child views once; findViewById returns null for any id that a row
         * layout lacks.
         */
        LevelViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.iv);
            stars = (ImageView) itemView.findViewById(R.id.iv_stars);
        }
    }

    /**
     * Clamps subIndex before indexing: a negative value uses index 0, and anything above 19 uses
     * 19.
     */
    public static int getLevelLimit(final int subIndex) {
    	int i = 0;
    	if (subIndex < 0) {
    		
    	} else if (subIndex > 19) {
    		i = 19;
    	} else {
    		i = subIndex;
    	}
    	return levelLimits[i];
    }
    

    /**
     * Invisible drawable whose only effect is its intrinsic height, which sets the gap between
     * list rows.
     */
    private static final class SpacerDrawable extends Drawable {
        private final int height;
        
        public SpacerDrawable(final int height) {
            this.height = height;
        }
        
        @Override
        public final void draw(@SuppressWarnings("unused") final Canvas canvas) {
            // Intentionally blank.
        }
        
        @Override
        public final void setAlpha(final int alpha) {
            // Intentionally blank.
        }
        
        @Override
        public final void setColorFilter(@SuppressWarnings("unused") final ColorFilter cf) {
            // Intentionally blank.
        }
        
        @Override
        public final int getIntrinsicHeight() {
            // In a vertical list, DividerItemDecoration takes the divider thickness from this
            // height, 5 dp here.
            return this.height;
        }
        
        @Override
        public final int getOpacity() {
            // Reports TRANSPARENT, which agrees with draw painting nothing.
            return PixelFormat.TRANSPARENT;
        }
    }
    
    /**
     * 
     * Creates a new Drawable with total stars linked together, based on the total, filled in stars with unfilled stars
     *
     * @param activity The activity used to pull the drawables from
     * @param totalFilled The total number of filled in stars
     * @param total The total number of stars
     * @return A new Drawable the supplied amount of stars
     */

    public static Drawable createStarsDrawable(final Activity activity, final int totalFilled, final int total) {
    	// A total of 1 returns one star, full when any is filled; a total of 0 returns null;
    	// larger totals build a LayerDrawable with the filled stars first.
    	if (total == 1) {
    		return totalFilled == 0 ? activity.getDrawable(R.drawable.star_empty) : activity.getDrawable(R.drawable.star_full);
    	}
    	
    	if (total == 0) return null;
    	
    	Drawable[] drawables = new Drawable[total];
    	
    	for (int x = 0; x < totalFilled; x++) {
    		drawables[x] = activity.getDrawable(R.drawable.star_full);
    	}
    	
    	for (int x = totalFilled; x < total; x++) {
    		drawables[x] = activity.getDrawable(R.drawable.star_empty);
    	}
    	
    	final LayerDrawable stars = new LayerDrawable(drawables);
    	
    	// Every star is laid out with the width of the first drawable.
    	int starWidth = drawables[0].getIntrinsicWidth();
    	
    	int totalWidth = starWidth * total;
    	
        int left;
        
    	// Each layer is inset so that star i covers the horizontal range from i*w to (i+1)*w. For
    	// example, with total 3 and w 10, layer 0 gets left 0 and right 20, layer 1 gets 10 and
    	// 10, and the last gets left 20 and right 0.
    	for (int i = 0; i < total; i++) {
            if (i < total - 1) {
            	left = i * starWidth;
                stars.setLayerInset(i, left, 0, totalWidth - left - starWidth, 0);
            } else {
            	left = Math.max(i, 1) * starWidth;
        		stars.setLayerInset(i, left, 0, 0, 0);
        	}
    	}
    	
    	return stars;
    }

}
