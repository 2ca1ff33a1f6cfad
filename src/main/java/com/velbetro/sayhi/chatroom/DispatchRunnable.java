/*
 * Carries a target and values to the UI thread and chooses the call by flag, so the meaning of
 * target and values depends on that flag.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {


    private final Object values;
    private final Object target;
    private final int flag;
    public DispatchRunnable(Object target,int flag, Object values) {
        this.flag=flag;
        this.target = target;
        this.values = values;
    }

    @Override
    public void run() {
        // Flag 0 treats target as a CrystalUpdateListener. Any other flag treats target as a
        // JSONObject and values as an Activity, so a mismatched pair throws ClassCastException.
        switch (flag){
            case 0-> ((CrystalUpdateListener)target).onUpdateInMainThread(values);
            default -> ShowExchangeActivity.onRedeemResult((JSONObject)target, (Activity)values);
        }

    }

}
