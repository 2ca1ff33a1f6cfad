/*
 * Displays an animation picked by a template code passed in the launching intent. About 300 ms
 * after creation, a main-thread Handler reads Intent.EXTRA_TEMPLATE, makes the image view visible,
 * and passes the view and a plugin id built from the code to ShareTask.shareAsync. The activity
 * finishes when the code is missing or empty, or when the update callback reports a nonzero
 * result.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.call.ui.UpdateListener;
import app.billing.ShareTask;

import live.brainbattle.R;

public class AnimShowActivity extends Activity {
	
	private ShareTask animHelper;
	
	@Override
	protected final void onCreate(Bundle icicle){
	    super.onCreate(icicle);
	    setContentView(R.layout.zlayout_anim_show);
	    animHelper = new ShareTask(this);
	    // The intent is read after a 300 ms delay rather than directly in onCreate. The message's
	    // what value is not inspected.
	    handler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there.
	 */
	private final Handler handler = new Handler(){
	    @Override
	    public final void handleMessage(final Message msg){
	        final Intent intent = AnimShowActivity.this.getIntent();
	        try {

	        	String templateCode = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
	    		if(templateCode != null && templateCode.length() > 0){
	    			// Only the part before the first underscore names the plugin: "abc_1" gives
	    			// "com.renlevik.plugin.abc". A code without an underscore leaves the activity
	    			// open with nothing shown.
	    			int p = templateCode.indexOf('_');
	    			if(p>-1){ 
	    				final String pluginID = "com.renlevik.plugin."+templateCode.substring(0, p); 
	    					findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
	    					getAnimHelper(AnimShowActivity.this)
	    							.shareAsync(templateCode, findViewById(R.id.iv_anim_show), AnimShowActivity.this, pluginID, true, new UpdateListener(){
	    							@Override
	    							public void onUpdate(int res, Object arg) {
	    								// A result of 0 keeps the animation on screen. Any other
	    								// value closes the activity.
	    								if(res != 0){ 
	    									finish();
	    								}
	    							}
	    					});
	    				}
	        		}else{
	        			finish();
	        		}
	            } catch (Exception e) {
	                e.getMessage();
	                e.printStackTrace();
	            }
	        }
	    };

		static ShareTask getAnimHelper(AnimShowActivity animShowActivity) {
			return animShowActivity.animHelper;
		}
}
