/*
 * Builds and caches the signed-in user's round avatar drawable. It first tries the bitmap
 * TrackingInstant holds for ChatService.iconLink, then a file named by the user's icon link under
 * CdnConfig.fallbackBaseUrl. If that file is missing, it asks IMWrapper to fetch the icon, guarded
 * by a static flag so the request is made only once. clearAvatar drops the cached drawable so the
 * next getAvatar rebuilds it.
 */
package app.buddy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import live.brainbattle.TrackingInstant;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

public final class AvatarCache extends AppPrefs {

	private static RoundDrawable avatarDrawable;
	
	private static boolean avatarFetchRequested;

	/**
	 * Returns null when there is no icon link, nothing could be decoded, or any step throws.
	 * Callers should retry later rather than expect a drawable.
	 */
	public static RoundDrawable getAvatar(Activity context) {
		if (avatarDrawable != null) {
			return avatarDrawable;
		}
		try {
			final String path = IMWrapper.getInstance().getMyIconLink();
			if (path != null && path.length() > 0) {
				final Bitmap bmp = TrackingInstant.getBitmap(ChatService.iconLink);
				if (bmp != null) {
					avatarDrawable = new RoundDrawable(context, bmp);
					return avatarDrawable;
				}
				final File file = new File(CdnConfig.fallbackBaseUrl, path);
				if (file.exists()) {
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(file));
					final Bitmap newBmp = BitmapFactory.decodeStream(bis);
					if (newBmp != null) {
						avatarDrawable = new RoundDrawable(context, newBmp);
						bis.close();
						return avatarDrawable;
					} else {
						bis.close();
					}
				} else {
					// The fetch also requires an active session. Without the flag, every call made
					// while the file is absent would issue another request.
					if (!avatarFetchRequested
							&& TrackingInstant.hasSession()) {
						IMWrapper.getInstance().fetchUserIconIfNeeded(
								context, getHiNo(context),
								path);
						avatarFetchRequested = true;
					}
				}
			}			
		} catch (Exception e) {
		}
		return null;
	}

	public static void clearAvatar() {
		avatarDrawable = null;
	}
}
