/*
 * Delivers each new Cursor from an observed LiveData source to one of three fragment types,
 * casting the fragment to match kind.
 */
package com.velbetro.sayhi;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.listing.ChatsFragment;

public final class CursorObserver implements Observer {

	public final Fragment fragment;
	public final int kind;

	@Override
	public void onChanged(Object o) {
		// Kind 0 swaps the chat message adapter's cursor, 1 goes to the history fragment, and any
		// other value goes to the chats list.
		switch (kind) {
			case 0:
				((ChatActivity.ChatFragment) fragment).chatActivity.messageAdapter.swapCursor((Cursor) o);
				break;
			case 1:
				HistoryActivity.HistoryFragment.applyCursor((HistoryActivity.HistoryFragment) fragment, (Cursor) o);
					break;
			default: {
				ChatsFragment.applyCursor((ChatsFragment) fragment, (Cursor) o);
			}
				break;
			}
		}

		public CursorObserver(Fragment chatFragment, int kind_) {
			kind = kind_;
			fragment = chatFragment;
		}
	}
