package app.buddy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import live.brainbattle.R;

import app.billing.AppUtil;
import logging.Logger;

public final class MessageProtocol {
	
	public static String makeIconName(String userId) {
		return "moca-icon_"+userId+"_"+System.currentTimeMillis();
	}
	
	/**
	 * Prefers BuddyStore.getElapsedTime and falls back to the device clock when that is 0 or
	 * throws. The prefix is "hi-sp" plus the year minus 2000 and a two-digit month (month 3
	 * becomes "03"), followed by the hiNo and the millisecond time.
	 */
	public static String buildPhotoFileName(Activity activity) {
		long nowMs = 0;
		try {
			nowMs = BuddyStore.getElapsedTime();
			if (nowMs == 0) {
				nowMs = System.currentTimeMillis();
			}			
		} catch (Exception e) {
			nowMs = System.currentTimeMillis();
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nowMs);
		final int y = cal.get(Calendar.YEAR);
		final int m = cal.get(Calendar.MONTH)+1;
		StringBuilder sb = new StringBuilder();
		sb.append(y-2000);
		if (m<10) {
			sb.append("0");
		}
		sb.append(m);
		String folderName = "hi-sp"+sb.toString(); 
		return new StringBuilder(folderName)
		.append('_')
		.append(AppPrefs.getHiNo(activity))
		.append('_')
		.append(nowMs)
		.append("-jpg")
		.toString();
	}
	
	public static String makeSmallIconName(String uri) {
		return uri + "_s";
	}

	/**
	 * Reads the 4 bits starting at bit 41; for example, an id of 5L<<41 gives 5.
	 */
	public static int extractTypeBits(long uniqueId){
		return (int)((uniqueId >> 41) & 0x0f);
	}
	
	public static int getProtocolType(String entireText) {
		if (entireText.length() <= 3 || entireText.charAt(1)!=':') {
			return 0;
		}
		if (entireText.startsWith("g://")) {
			return 1;
		}
		if (entireText.startsWith("p://")) {
			return 3;
		}
		if (entireText.startsWith("s://")) {
			return 6;
		}
		if (entireText.startsWith("d://")) {
			return 0;
		}
		if (entireText.startsWith("W://STAMP")) {
			return 12;
		}
		if (entireText.startsWith("o://")) {
			return 13;
		}
		if (entireText.startsWith("c://")) {
			return 24;
		}
		if (entireText.startsWith("Q://")) {
			return 22;
		}
		if (entireText.startsWith("Z://")) {
			return 23;
		}
		if (entireText.startsWith("n://")) {
			return 25;
		}
		if (entireText.startsWith("a://")) {
			return 26;
		}
		if (entireText.startsWith("m://")) {
			return 27;
		}
		if (entireText.startsWith("G://") || entireText.startsWith("T://")) {
			return 28;
		}
		// Any other one-letter scheme followed by "//" gets type 11.
		if (entireText.charAt(2)=='/' && entireText.charAt(3)=='/') {
			return 11;
		}
		return 0;
	}
	
	public static int getTypeLabelRes(String str){
		if (str.startsWith("g://")) {
			return R.string.type_gift;
		}
		if (str.startsWith("p://")) {
			return R.string.type_pic;
		}
		if (str.startsWith("G://") || str.startsWith("T://")) {
			return R.string.gif;
		}
		if (str.startsWith("w://")) {
			return R.string.plugin_animation;
		}
		if (str.startsWith("W://STAMP")) {
			return R.string.plugin_animation;
		}
		
		if (str.startsWith("t://")) {
			return R.string.category_notification;
		}
		if (str.startsWith("c://")) {
			try {
				str = str.substring(4);
			} catch (Exception e) {
				
			}
			String[] BIGBUFF = str.split("/");
			if (BIGBUFF.length>1) {
				boolean isVideoCall = BIGBUFF[1].equals("0");
				return isVideoCall ? R.string.call_video:R.string.call_audio;
				
			}
		}
		return R.string.type_chat;
	}

	/**
	 * Walks rows from last to first and returns true at the first row whose column 2 value is 2 or
	 * less. This leaves the cursor on that row. A non-empty cursor that is already closed counts
	 * as pending.
	 */
	public static boolean hasPendingRows(final Cursor c) {
		if (c == null || c.getCount() == 0) {
			return false;
		}
		if (c.isClosed()) {
			return true;
		}
		int count = c.getCount();
		for(int i=count-1; i>-1; i--) {
			c.moveToPosition(i);
			if (c.getShort(2) > 2) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Splits at the first underscore; returns null if there is none.
	 */
	public static String[] splitBucketName(final String str) {
		// For example, "ab_cd_ef" gives {"ab", "cd_ef"}.
		final int i = str.indexOf("_");
		if (i !=-1) {
			return new String[]{str.substring(0, i),str.substring(i+1)};
		}
		Log.e("protocol", "ERRROR in parseBucketName");
		return null;
	}
	
	public static void showCallStatus(Context context, TextView textv, String text, boolean withIcon) {
		String callString = "";
		
		try {
			text=text.substring(4);//c://
		} catch (Exception e) {
		}
		// type / video flag / duration
		String[] words = text.split("/");
		int type;
		try { type = Integer.parseInt(words[0]); } catch (NumberFormatException e) { type = 0; }
		boolean isVideoCall = true;
		if (words.length >1) {
			isVideoCall = (words[1].equals("0"));
		}
		boolean statusFailure = false;
		switch (type) {
		case 1:
			callString = context.getString(R.string.call_calling);
			break;
		case 2:
			callString = context.getString(isVideoCall? R.string.call_video:R.string.call_audio);
			// A missing or non-numeric duration leaves just the label.
			try { callString += " " + AppUtil.formatDuration(Integer.parseInt(words[2])); } catch (RuntimeException e) { }
			break;
		case 3:
			callString = context.getString(R.string.call_calling);
			break;
		case 4:
			callString = context.getString(isVideoCall? R.string.call_video:R.string.call_audio);
			try { callString += " " + AppUtil.formatDuration(Integer.parseInt(words[2])); } catch (RuntimeException e) { }
			break;
		case 5:
			statusFailure = true;
			callString = context.getString(R.string.call_missed);
			break;
		case 6:
			statusFailure = true;
			callString = context.getString(R.string.call_missed);
			break;
		case 7:
			statusFailure = true;
			callString = context.getString(R.string.call_declined);
			break;
		case 8:
			statusFailure = true;
			callString = context.getString(R.string.call_canceled);
			break;
		}
		textv.setText(callString);
		if (withIcon) {
			textv.setCompoundDrawablesRelativeWithIntrinsicBounds((isVideoCall? R.drawable.img_video : R.drawable.icon_audio), 0, 0, 0);
			textv.setBackgroundResource(statusFailure?  R.drawable.chat_bubble_call_fail : R.drawable.chat_bubble_call_through);
		}
	}
	
	/**
	 * Drops the first five characters and returns the part before the first '~'.
	 * @param str : record.getMessage();
	 * @return the gift name, or the input if it cannot be parsed
	 */
	public static String parseGiftName(String str) {
		try {
			str = str.substring(5);
			// A '~' at position 0 does not split, so the whole remainder is returned; for example,
			// "abcdeRose~2" gives "Rose".
			int ix = str.indexOf(126);
			if (ix > 0) {
				return str.substring(0, ix);
			}
			return str;
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseGiftName!", e);
		}
		return str;
	}
	
	public static String[] splitTriplet(String text){
		
		try {
			text=text.substring(4);
		} catch (Exception e) {
			
		}
		String result[] = {"","",""};
		int i=0,j=0;
		try {
			j = text.indexOf("/");
			result[0] = text.substring(i,j);
			i=j+1;
			text=text.substring(i);
			j = text.indexOf("/");
			result[1] = text.substring(0,j);
			i=j+1;
			result[2] = text.substring(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * The tags stay in the text; the underline covers from "<u>" through the end of "</u>". If
	 * anything throws, the full input is returned unstyled.
	 */
	public static SpannableString parseSystemMessage(final String entireText) {
		try {
			final String text = entireText.substring(4);
			SpannableString spannable = new SpannableString(text);
			int i = text.indexOf("<u>");
			int j = text.indexOf("</u>");
			if (i>-1 && j > -1) {
				spannable.setSpan(
						new UnderlineSpan(),
						i, 
						j+4, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannable;
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in parseSystemMsg", e);
		}
		return new SpannableString(entireText); 
	}

	/**
	 * Writes a JPEG at quality 80 to the uri plus "_s", downsampled toward 96×96 by a sample size
	 * from AppUtil. Any failure is logged and leaves no return signal.
	 */
	public static void saveSmallPicture(final String uri) {
		try {
			final String smallName = MessageProtocol.makeSmallIconName(uri);

			final BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels. The file is then
			// opened again because this stream has been consumed.
			o.inJustDecodeBounds = true;

			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(new File(CdnConfig.fallbackBaseUrl + uri)));
			BitmapFactory.decodeStream(bis, null, o);
			bis.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE = 96;
			o.inJustDecodeBounds = false;
			o.inSampleSize = AppUtil.calculateInSampleSize(o,
					REQUIRED_SIZE, REQUIRED_SIZE);

			File smallFile = new File(CdnConfig.fallbackBaseUrl + smallName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(smallFile));
			final Bitmap newBmp;
			try {
				bis = new BufferedInputStream(new FileInputStream(new File(CdnConfig.fallbackBaseUrl
						+ uri)));
				newBmp = BitmapFactory.decodeStream(bis, null, o);
				newBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			} finally {
				try {
					bis.close();
				} catch (Exception e) {
				}
				bos.close();
			}
			try {
				newBmp.recycle();
			} catch (Exception e) {
			}
		} catch (Exception e) {
			Logger.logError("protocol", "ERROR in save small pic", e);
		}
	}
}
