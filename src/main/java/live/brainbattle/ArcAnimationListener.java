package live.brainbattle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.ChatService;

/**
 * Kind 0: a level image arrived, so the LevelAdapter redraws. Kind 1: the install referrer of
 * FirstTimeLoginActivity is stored as "referer" in prefs "rxs". Kind 2: the FCM token fetched by
 * MainActivity is registered.
 */
public final class ArcAnimationListener implements InstallReferrerHandler, OnCompleteListener<String> {

    public final int kind;
    public final Object owner;

    public ArcAnimationListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int resultCode, Object payload) {
        if (resultCode != 0) {
            return;
        }
        switch (kind) {
            case 0: {
                final LevelActivity.LevelAdapter adapter = (LevelActivity.LevelAdapter) owner;
                adapter.activity.runOnUiThread(adapter::notifyDataSetChanged);
            }
            break;
            case 1: {
                ((Context) owner).getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
                        .putString("referer", (String) payload).apply();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onComplete(@NonNull Task<String> task) {
        if (task.isSuccessful()) {
            ChatService.registerGcmId((Context) owner, task.getResult());
        }
    }
}
