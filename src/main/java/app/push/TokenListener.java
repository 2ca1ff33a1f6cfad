/*
 * Passes the messaging token, once the task that fetches it succeeds, to ChatService.registerGcmId
 * together with the context given at construction.
 */
package app.push;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.velbetro.sayhi.ChatService;

/**
 * Registers the Firebase messaging token once it is available.
 */
public final class TokenListener implements OnSuccessListener<String> {

    private final Context context;

    public TokenListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String token) {
        ChatService.registerGcmId(context, token);
    }
}
