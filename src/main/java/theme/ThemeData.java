/*
 * Reads a theme description from the "config" asset of another installed package and parses it as
 * JSON. Its colors go to two places: fields of the returned ThemeData, and static defaults of
 * SlidingTabStrip, SlidingTabLayout and ArcMenuFlat. load must run first; the instance methods
 * then lazily parse per-item colors from the kept JSON into ItemColors and reuse them. A zero
 * color means "not set" throughout, so callers skip it.
 */
package theme;

import android.content.Context;

import logging.Logger;

import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;

import app.call.ui.VideoViewHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class ThemeData
{
	/**
	 * Built from config on first use by getBoxColor or applyTo, then reused.
	 */
	private ItemColors itemColors;
	public JSONObject config;
	public int backgroundColor;
	public int selectionColor;
	public int alpha;
	public int iconSize;

	/**
	 * A null or empty package restores the static widget defaults and returns null, meaning no
	 * theme. Otherwise the asset lines are joined without newlines before parsing. Any failure
	 * logs and returns null, but static fields assigned before the failure keep their new values.
	 */
	public static ThemeData load(Context ctx, String pack) {
		if (pack == null || pack.length() == 0) {
			SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
			SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = 0;
			SlidingTabStrip.DEFAULT_BKGROUND_COLOR = 0;
			ArcMenuFlat.menuHighlightColor = 0x00000000;
			SlidingTabLayout.TEXT_COLOR = 0xffffffff;
			SlidingTabLayout.SELECTION_COLOR = 0;
			return null;
		}

		try {
			ThemeData themeInfo = new ThemeData();
			InputStream is = ctx.getPackageManager().getResourcesForApplication(pack).getAssets().open("config");
			InputStreamReader isr = new InputStreamReader(is);
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			String s = sb.toString();
			try {
				is.close();
				isr.close();
			}
			catch (Exception ignored) {
			}
			JSONObject jObj = new JSONObject(s);
			themeInfo.config = jObj;

			if (jObj.has("mbc"))
				themeInfo.backgroundColor = jObj.getInt("mbc");

			if (jObj.has("mptsc"))
				SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = jObj.getInt("mptsc");

			if (jObj.has("mptbbc"))
				SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = jObj.getInt("mptbbc");

			if (jObj.has("mptbc"))
				SlidingTabStrip.DEFAULT_BKGROUND_COLOR = jObj.getInt("mptbc");

			// The mask keeps the RGB and lowers the alpha byte, e.g. 0xff336699 & 0x2fffffff gives
			// 0x2f336699.
			if (jObj.has("mmhc"))
				ArcMenuFlat.menuHighlightColor = jObj.getInt("mmhc") & 0x2fffffff;

			if (jObj.has("mpttc"))
				SlidingTabLayout.TEXT_COLOR = jObj.getInt("mpttc");

			// SELECTION_COLOR receives the raw value while selectionColor gets the masked one,
			// e.g. 0xff112233 becomes 0x5f112233.
			if (jObj.has("lsc")) {
				themeInfo.selectionColor = (SlidingTabLayout.SELECTION_COLOR = jObj.getInt("lsc")) & 0x5fffffff;
			}

			if (jObj.has("mac"))
				themeInfo.alpha = jObj.getInt("mac");
			else
				themeInfo.alpha = 0;

			// Reads ThemeHelper.appPackage rather than pack, so that field must already be set, as
			// inflateThemed does before calling load.
			ThemeHelper.loadTabBackground(ctx);

			if (jObj.has("as"))
				jObj.getInt("as");

			if (jObj.has("icd"))
				themeInfo.iconSize = jObj.getInt("icd");

			return themeInfo;
		}
		catch (Exception e) {
			Logger.error("ThemeData", e);
			return null;
		}
	}

	/**
	 * Returns 0 when there is no "cbic" key or parsing fails, including when config is null.
	 */
	public final int getBoxColor() {
		try {
			if (itemColors == null)
				itemColors = ItemColors.parse(config);
			return ItemColors.getBoxColor(itemColors);
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the "ebc" value, or 0 when it is absent or unreadable.
	 */
	public final int getEditBorderColor() {
		try {
			if (config.has("ebc"))
				return config.getInt("ebc");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Colors only the labels whose configured color is nonzero; the others keep their current
	 * color.
	 */
	public final void applyTo(VideoViewHolder itemInfo) {
		try {
			if (itemColors == null)
				itemColors = ItemColors.parse(config);
			if (itemColors.mainColor != 0)
				itemInfo.statusLabel.setTextColor(itemColors.mainColor);
			if (itemColors.secondaryColor != 0)
				itemInfo.nameLabel.setTextColor(itemColors.secondaryColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A zero in any field marks a key that was absent from the JSON.
	 */
	public static final class ItemColors
	{
		public int mainColor;
		public int secondaryColor;
		private int boxColor;

		{
			mainColor = 0;
			secondaryColor = 0;
			boxColor = 0;
		}

		static ItemColors parse(JSONObject jsonObj)
				throws Exception
		{
			ItemColors itemInfo = new ItemColors();

			if (jsonObj.has("sibcd"))
				jsonObj.getInt("sibcd");

			if (jsonObj.has("sibcn"))
				itemInfo.secondaryColor = jsonObj.getInt("sibcn");

			if (jsonObj.has("sibcm"))
				itemInfo.mainColor = jsonObj.getInt("sibcm");

			if (jsonObj.has("aic"))
				jsonObj.getInt("aic");

			if (jsonObj.has("cbic"))
				itemInfo.boxColor = jsonObj.getInt("cbic");

			return itemInfo;
		}

		static int getBoxColor(ItemColors itemInfo) {
			return itemInfo.boxColor;
		}
	}
}
