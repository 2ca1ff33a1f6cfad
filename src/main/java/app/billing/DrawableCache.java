/*
 * Keeps decoded picture files as drawables keyed by file path, so each path is read from disk once
 * until recycleAll frees the bitmaps and empties the map.
 */
package app.billing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import b4.Logger;
import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 
 * Cache of drawables decoded from picture files
 *
 */
public final class DrawableCache{	

	private Resources resources;	
	HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
		
	public DrawableCache(Context c) {
		resources = c.getResources();

	}
		
	/**
	 * Recycles the bitmaps of cached drawables, so any drawable from this cache that is still
	 * displayed becomes unusable. An exception in the outer loop stops recycling the rest, but the
	 * map is still cleared.
	 */
	public void recycleAll() {
		try {
			for (Drawable d : drawableCache.values()) {
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				} else if (d instanceof LayerDrawable) {
					// Layers 0 and 1 are cast to BitmapDrawable; a failure skips only this
					// drawable.
					try{
						LayerDrawable ld = (LayerDrawable)d;
						((BitmapDrawable) (ld.getDrawable(0))).getBitmap().recycle();
						((BitmapDrawable) (ld.getDrawable(1))).getBitmap().recycle();
					}catch(Exception e){// ignore failures for this drawable
						
					}
				} else if (d instanceof RoundDrawable) {
					((RoundDrawable)d).release();
				} else if (d instanceof MyBackgroundDrawable) {
					Drawable dd = ((MyBackgroundDrawable)d).getDrawable(0);
					 ((BitmapDrawable)dd).getBitmap().recycle();
				} 
			}
		} catch (Exception e) {
			
		}
		
		drawableCache.clear();
	}
		
	/**
	 * 返回简单的Drawable。
	 */
	public Drawable loadDrawable(String picPath) {
		// A cached path returns the same drawable without touching the file.
		Object value = drawableCache.get(picPath);
		if (null != value) {
			return (Drawable) value;
		}
		Drawable drawable = null;
		InputStream is = null;
		File picFile = new File(picPath);
		try {
			is = new BufferedInputStream(new FileInputStream(picFile));
			final Bitmap bitmap = BitmapFactory.decodeStream(is);
			// An undecodable file returns null and is not cached, so the next call tries again.
			if (null == bitmap) {
				return null;
			}
			drawable = new BitmapDrawable(resources, bitmap);
			drawableCache.put(picPath, drawable);
			return drawable;
		} catch (Exception e) {
			Logger.logError("ChDrble", "ERROR in getDrawable()", e);
		} finally {
			// The stream is closed on every path, including a decode that returned null.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Logger.logError("ChDrble", "ERROR in getDrawable()", e);
				}
			}
		}
		return null;
	}
}
