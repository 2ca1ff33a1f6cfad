/*
 * Rebuilds an animation list whenever observed data changes. Each value delivered to onChanged
 * must be an AnimItem, and it replaces the RecyclerView's adapter with a fresh AnimAdapter built
 * from that item, the stored activity and the stored click listener.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AnimItem;

public final class AnimListObserver implements Observer {
    public final AnimListActivity activity;
    public final RecyclerView recyclerView;
    public final AnimListActivity.AnimAdapter.ItemClickListener listener;
    
    public AnimListObserver(AnimListActivity activity, RecyclerView recyclerView, AnimListActivity.AnimAdapter.ItemClickListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }
    @Override
    public final void onChanged(Object o) {
        // Any other value type in the LiveData fails here with a ClassCastException.
        final AnimItem animItem = (AnimItem) o;
        this.recyclerView.setAdapter(new AnimListActivity.AnimAdapter(this.activity, animItem, this.listener));
    }
    
}
