package tasks;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

/**
 * UI-thread work on the profile screen, chosen by kind: 2 resets its chat button, 4 reloads its
 * avatar.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final ProfileOthersNewActivity activity;

    public ActivityTask(final int kind, final ProfileOthersNewActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ProfileOthersNewActivity.resetChatButton(activity);
                break;
            case 4:
                ProfileOthersNewActivity.reloadAvatar(activity);
                break;
        }
    }
}
