package app.battle;

import app.call.ui.UpdateListener;

import lazy.LazyValue;

import score.ScoreSource;

public final class ResultForwarder implements UpdateListener {
    public final UpdateListener listener;
    public final LazyValue source;

    public ResultForwarder(UpdateListener callback, LazyValue result) {
        this.listener = callback;
        this.source = result;
    }

    @Override
    public final void onUpdate(int action, Object extra) {
        UpdateListener updateListener = this.listener;
        LazyValue lazyValue = this.source;
        // Only action 0 is passed on, carrying the value read from the lazy source at this moment.
        // Other actions are dropped.
        if (action == 0) {
            updateListener.onUpdate(0, ((ScoreSource) lazyValue.get()).getValue());
        }
    }
}
