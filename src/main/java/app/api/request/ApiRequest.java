/*
 * Holds a context, a key list, a value list and a listener, and on run passes all four unchanged
 * to UpdateProfileRequest.submit. The submit therefore runs on whichever thread runs this task.
 */
package app.api.request;

import android.content.Context;

import java.util.ArrayList;

import app.call.ui.UpdateListener;

/**
 * Runs UpdateProfileRequest.submit off the calling thread.
 */
final class ApiRequest implements Runnable {
    final Context context;
    final ArrayList key;
    final ArrayList value;
    final UpdateListener listener;

    ApiRequest(final Context context, final ArrayList key, final ArrayList value, final UpdateListener listener) {
        this.context = context;
        this.key = key;
        this.value = value;
        this.listener = listener;
    }

    @Override
    public final void run() {
        UpdateProfileRequest.submit(context, key, value, listener);
    }
}
