package tasks;

import android.app.Activity;
import android.content.Context;

import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.request.BinaryFetcher;
import app.request.OfferListRequest;

import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

/**
 * Load work of several screens, chosen by kind; owner and data must have the types of their kind:
 * 2 loads the offer wall's list and hands the code and reply to the callback (Activity,
 * UpdateListener), 6 reloads the contact of a bubble chat (owner the fragment, data a Context),
 * 7 shows a fetched contact in a chat (ChatActivity, Contact), 8 shows a fetched profile
 * (ProfileOthersNewActivity, the profile result), 9 downloads a sign-in photo URL to avatar.jpg in
 * the app's external files, where the avatar import picks it up (Activity, String).
 */
public class LoadTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object data;

    public LoadTask(final Object owner, final int kind, final Object data) {
        this.owner = owner;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                OfferListRequest.loadOffers((UpdateListener) data);
                break;
            case 6:
                BubbleChatActivity.BubbleChatFragment.refreshContacts((BubbleChatActivity.BubbleChatFragment) owner, (Context) data);
                break;
            case 7:
                ChatActivity.applyChatInfo((ChatActivity) owner, (Contact) data);
                break;
            case 8:
                ProfileOthersNewActivity.handleProfileResult((ProfileOthersNewActivity) owner, data);
                break;
            case 9:
                try {
                    final Activity activity = (Activity) owner;
                    BinaryFetcher.downloadToFile(activity.getExternalFilesDir(null).getAbsolutePath(), "avatar.jpg", (String) data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
