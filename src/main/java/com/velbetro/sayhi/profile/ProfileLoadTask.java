/*
 * Background job with two modes chosen by type. Type 0 reads target as a ProfileOthersNewActivity,
 * key as the number to look up its user, and payload as the UserProfile to show. Any other type
 * reads target as an image file, key as the cache key and payload as an UpdateListener, and
 * decodes the file into the icon cache.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import app.call.ui.UpdateListener;
import app.chat.UserProfile;

import java.io.File;
import java.io.FileInputStream;

public final class ProfileLoadTask implements Runnable {

	public final int type;

	public final Object target;

	public final String key;

	public final Object payload;

	@Override
	public void run() {
		switch (type) {
		case 0:
			ProfileOthersNewActivity activity = (ProfileOthersNewActivity) target;
			String key2 = key; Object payload2 = payload;
			
			try {
				// The user is looked up only while unset, but the profile is applied either way.
				// Errors are printed and dropped.
				if (activity.user == null) {
					activity.user = IMWrapper.getBuddyByHiNo(activity,key2);

				}
				activity.updateProfile((UserProfile) payload2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		break;
		default: 
		
        final File picFile = (File) target;
        final String hiNumber = key;
        final UpdateListener callback = (UpdateListener) payload;
        FileInputStream picStream = null;
        try {
            picStream = new FileInputStream(picFile);
            final Bitmap targetBitmap = BitmapFactory.decodeStream(picStream);
            // The listener hears onUpdate(0, null) only after a successful decode, so unreadable
            // files report nothing.
            if (targetBitmap != null) {
                ChatService.cacheIcon(hiNumber, targetBitmap);
                callback.onUpdate(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (picStream != null) {
                try {
                    picStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        break;
           
		}
	}

	/**
	 * The argument order is type, target, payload, key, which is not the order the fields are
	 * declared in.
	 */
	public ProfileLoadTask(int type,Object target, Object payload, String key) {
		this.type = type;
		this.target = target;
		this.key = key;
		this.payload = payload;
	}
}
