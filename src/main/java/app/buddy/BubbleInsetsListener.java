/*
 * Receives content inserted into a bubble chat view. Items carrying a URI are split off. The first
 * clip item's URI is passed to ImageLoader with a PreferenceClickHandler bound to the fragment.
 * Everything without a URI goes back to the framework.
 */
package app.buddy;

import android.content.ClipData;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import app.request.ImageLoader;

import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.PreferenceClickHandler;

/**
 * BubbleChatFragment-specific: loads the first item of received content as an image.
 */
public final class BubbleInsetsListener implements OnReceiveContentListener {
    public final BubbleChatActivity.BubbleChatFragment activity;

    public BubbleInsetsListener(BubbleChatActivity.BubbleChatFragment activity) {
        this.activity = activity;
    }

    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat insets) {
        BubbleChatActivity.BubbleChatFragment f = this.activity;
        // The items that carry a URI are handled here. The remainder is returned
        // for default handling.
        Pair<ContentInfoCompat, ContentInfoCompat> pair = insets.partition(item -> item.getUri() != null);
        ContentInfoCompat first = (ContentInfoCompat) pair.first;
        ContentInfoCompat result = (ContentInfoCompat) pair.second;
        if (first != null) {
            ClipData clip = first.getClip();
            // Only item 0 is loaded; any further URI items in the same clip are taken from the
            // framework but not used.
            if (clip.getItemCount() > 0) {
                Uri uri = clip.getItemAt(0).getUri();
                ImageLoader.loadImage(f.getActivity(), uri, new PreferenceClickHandler(f, 0));
            }
        }
        // partition gives null for an empty side, so when every item had a URI this returns null
        // and nothing is left for default handling.
        return result;
    }
}
