/*
 * Handles a gif tap in the search fragment. It hides the search field's keyboard, records the item
 * in history and publishes its url to the activity-scoped SearchQueryViewModel. It then hands the
 * item, the value 2 and the given LiveData to a DispatchRunnable on the chat executor.
 */
package com.velbetro.sayhi.viewhelper;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LiveData;

import com.velbetro.sayhi.ChatService;

import app.renlarel.DispatchRunnable;

import app.billing.AppUtil;

public final class GifSendListener implements TenorGifHelper.OnGifClickListener {
    public final TenorGifHelper.GifSearchFragment owner;
    public final EditText edit;
    public final TenorGifHelper.GifViewModel helper;
    public final LiveData callback;
    
    public GifSendListener(TenorGifHelper.GifSearchFragment owner, EditText edit, TenorGifHelper.GifViewModel helper, LiveData callback) {
        this.owner=owner;
        this.edit=edit;
        this.helper=helper;
        this.callback=callback;
    }
    

  @Override
    public final void onGifClick(TenorGifHelper.GifItem dt) {
      AppUtil.hideKeyboard(owner.getContext(), edit);
      helper.setHistory(dt, true);
      final FragmentActivity activity = owner.getActivity();
      // This is the same activity-scoped model the history screen writes to, so both screens drive
      // one query value.
      final TenorGifHelper.SearchQueryViewModel model = new ViewModelProvider(activity).get(TenorGifHelper.SearchQueryViewModel.class);
      model.query.setValue(dt.url);
      // The dispatch runs on the executor, off the calling thread, after the query value has been
      // set.
      ChatService.EXECUTOR.execute(new DispatchRunnable(dt, 2, callback));
    }    
}
