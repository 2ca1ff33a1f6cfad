/*
 * Runnable that redraws one adapter row by calling notifyItemChanged for the stored position. Any
 * exception is printed and swallowed, so it never escapes to the thread running it.
 */
package com.velbetro.sayhi.viewhelper;

public final class NotifyRunnable implements Runnable {
   public final AnimListActivity.AnimAdapter adapter;
   public final int position;

   public NotifyRunnable(AnimListActivity.AnimAdapter adapter, int position) {
       this.adapter = adapter;
       this.position = position;
   }

   @Override
   public final void run() {
       try {
           adapter.notifyItemChanged(position);
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
}
