/*
 * Asks the adapter returned by the held listener's owner() to redraw all its rows. Any exception
 * is printed instead of escaping run().
 */
package com.velbetro.sayhi.chatroom;

public final class CashoutAdapterRefreshRunnable implements Runnable {
    private final CrystalCashoutActivity.CashoutAdapter.CashoutUpdateListener target;

    public CashoutAdapterRefreshRunnable(CrystalCashoutActivity.CashoutAdapter.CashoutUpdateListener holder) {
        target = holder;
    }

    @Override
    public void run() {
        try {
            target.owner().notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
