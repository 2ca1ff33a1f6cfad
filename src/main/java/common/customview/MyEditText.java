package common.customview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * The chat input. It tells the keyboard it takes images (stickers, GIFs) and hands what the
 * keyboard commits to the KeyBoardInputCallbackListener, after getting read access to it.
 */
public class MyEditText extends AppCompatEditText {

    /**
     * Gets the content a keyboard commits.
     */
    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat info, int flags, Bundle opts);
    }

    private KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    public MyEditText(final Context context) {
        super(context);
    }

    public MyEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBoardInputCallbackListener(final KeyBoardInputCallbackListener listener) {
        keyBoardInputCallbackListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/png", "image/gif", "image/jpeg", "image/webp"});
        return InputConnectionCompat.createWrapper(ic, outAttrs, (info, flags, opts) -> {
            if (Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            if (keyBoardInputCallbackListener != null) {
                keyBoardInputCallbackListener.onCommitContent(info, flags, opts);
            }
            return true;
        });
    }
}
