package common.customview;

import android.content.Context;

/**
 * The smaller unread badge shown over an avatar in the chat list.
 */
public class NewMsgInAvatarDrawable extends NewMsgDrawable {

    private NewMsgInAvatarDrawable(final Context context, final int count) {
        super(context, count, 16);
    }

    public static NewMsgInAvatarDrawable obtain(final Context context, final int count) {
        return new NewMsgInAvatarDrawable(context, count);
    }
}
