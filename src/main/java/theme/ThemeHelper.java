/*
 * Holds the active theme in static state and applies it to views. inflateThemed loads the theme
 * once per process: it reads the chosen package name from preferences, calls ThemeData.load and
 * keeps the result in config. The apply and get methods then read config, and when it is null they
 * do nothing or return a fixed default. A zero theme color leaves the view unchanged. reset clears
 * the state and caches so the next inflateThemed reloads from preferences.
 */
package theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import logging.Logger;

import common.customview.SlidingTabLayout;

import app.call.ui.VideoViewHolder;

import java.util.HashMap;

import app.chat.BitmapCache;

import live.brainbattle.R;

import app.buddy.AppPrefs;

import app.billing.AppUtil;

public final class ThemeHelper
{
	/**
	 * Null means no theme is active, either because none was chosen or because loading failed.
	 */
	private static ThemeData config;
	/**
	 * Null until the first inflateThemed and an empty string afterwards when no theme is chosen;
	 * any non-null value stops later calls from reloading.
	 */
	private static String appPackage;
	private static final SparseArray<Drawable> drawableCache = new SparseArray<>();
	public static final HashMap<String, Drawable> drawableMap = new HashMap<>();
	public static final HashMap<String, Drawable> tintedDrawableMap = new HashMap<>();

	/**
	 * RippleDrawable exists only above SDK 20, so older versions go straight to the filter cases.
	 * Ripples get the color for all three listed states. State lists always use SRC, which
	 * replaces their pixels; other drawables use SRC when simple is true and SRC_ATOP otherwise,
	 * which keeps their transparent areas.
	 */
	@SuppressLint("NewApi")
	public static void applyColorFilter(Drawable drawable, int color, boolean simple) {
		int v = 3;
		try {
			v = Build.VERSION.SDK_INT;
		}
		catch (NumberFormatException ignored) {
		}
		if (v > 20) {
			if (drawable instanceof RippleDrawable) {
				int[][] states = {{16842919}, {16842910}, {-16842910}};
				((RippleDrawable) drawable).setColor(new ColorStateList(states, new int[]{color, color, color}));
			}
			else if (drawable instanceof StateListDrawable)
				drawable.setColorFilter(color, PorterDuff.Mode.SRC);
			else
				drawable.setColorFilter(color, simple ? PorterDuff.Mode.SRC : PorterDuff.Mode.SRC_ATOP);
		}
		else if (drawable instanceof StateListDrawable)
			drawable.setColorFilter(color, PorterDuff.Mode.SRC);
		else
			drawable.setColorFilter(color, simple ? PorterDuff.Mode.SRC : PorterDuff.Mode.SRC_ATOP);
	}

	public static void applyBackground(View container) {
		if (config == null || container == null)
			return;
		try {
			if (config.backgroundColor != 0)
				container.setBackgroundColor(config.backgroundColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a theme both icons lose any earlier filter, so a previous tint does not remain. With
	 * a theme the icons take the box color, or are cleared when it is 0.
	 */
	public static void applyIconsColor(ImageView fimg, ImageView uImg, EditText edt) {
		if (config == null) {
			fimg.getDrawable().clearColorFilter();
			uImg.getDrawable().clearColorFilter();
			return;
		}
		try {
			int borderColor = config.getEditBorderColor();
			if (borderColor != 0)
				edt.getBackground().setColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);
			int iconColor = config.getBoxColor();
			if (iconColor != 0) {
				fimg.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				uImg.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
			}
			else {
				fimg.getDrawable().clearColorFilter();
				uImg.getDrawable().clearColorFilter();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyEditTextColor(EditText editText) {
		if (config == null) return;
		try {
			int color = config.getEditBorderColor();
			if (color != 0)
				editText.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The theme's alpha field is used as the color. & binds tighter than |, so only the RGB is
	 * kept under a fixed alpha, e.g. 0x80123456 becomes 0xdd123456.
	 */
	@SuppressLint("NewApi")
	public static void applyButtonColor(Button button) {
		if (config == null)
			return;
		Drawable drawable = button.getBackground();
		int color = config.alpha;
		if (drawable instanceof StateListDrawable) {
			if (color != 0) {
				// The casts require GradientDrawable children: the current child gets alpha 0xdd,
				// then child 2 is selected and gets alpha 0xf7.
				StateListDrawable stateListDrawable = (StateListDrawable) drawable;
				((GradientDrawable) stateListDrawable.getCurrent()).setColor(0xdd000000 | color & 0xffffff);
				stateListDrawable.selectDrawable(2);
				((GradientDrawable) stateListDrawable.getCurrent()).setColor(0xf7000000 | color & 0xffffff);
			}
		}
		else if (color != 0) {
			int sdkVersion = 3;
			try {
				sdkVersion = Build.VERSION.SDK_INT;
			}
			catch (NumberFormatException ignored) {
			}
			if (sdkVersion > 20) {
				if (drawable instanceof RippleDrawable) {
					// Only the ripple's first layer is recolored, and it keeps the color's own
					// alpha.
					Drawable drawable1 = ((RippleDrawable) drawable).getDrawable(0);
					if (drawable1 instanceof GradientDrawable)
						((GradientDrawable) drawable1).setColor(color);
				}
				else
					button.setBackgroundColor(0xdd000000 | color & 0xffffff);
			}
			else
				button.setBackgroundColor(0xdd000000 | color & 0xffffff);
		}
	}

	public static void applySwipeColors(SwipeRefreshLayout slayout) {
		if (config == null) return;
		ThemeData themeInfo = config;
		themeInfo.getClass();
		try {
			// When both keys exist, "pbc" comes first in the color sequence.
			if (themeInfo.config.has("pbc")) {
				if (themeInfo.config.has("ppc"))
					slayout.setColorSchemeColors(themeInfo.config.getInt("pbc"), themeInfo.config.getInt("ppc"));
				else
					slayout.setColorSchemeColors(themeInfo.config.getInt("pbc"));
			}
			else if (themeInfo.config.has("ppc"))
				slayout.setColorSchemeColors(themeInfo.config.getInt("ppc"));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyViewColor(View view) {
		if (config == null)
			return;
		try {
			int color = config.selectionColor;
			if (color != 0) {
				// Order matters: Button and EditText both extend TextView, so Button is tested
				// first and the TextView branch excludes EditText.
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
				else if (view instanceof Button) {
					applyColorFilter(view.getBackground(), color, false);
				}
				else if (view instanceof TextView && !(view instanceof EditText)) {
					applyColorFilter(view.getBackground(), color, false);
				}
				else if (view instanceof EditText) {
					// Edit texts take the border color instead of the selection color, yet are
					// reached only when the selection color is nonzero.
					int border_color = config.getEditBorderColor();
					if (border_color != 0)
						view.getBackground().setColorFilter(border_color, PorterDuff.Mode.SRC_ATOP);
				}
				else {
					Drawable drawable = view.getBackground();
					if (drawable != null) {
						if (drawable instanceof StateListDrawable) {
							drawable.setColorFilter(color, PorterDuff.Mode.SRC);
						}
						else
							drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyListSelector(ListView listView) {
		if (config == null || listView == null)
			return;
		try {
			int color = config.selectionColor;
			if (color != 0) {
				Drawable selector = listView.getSelector();
				applyColorFilter(selector, color, true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyImageColor(ImageView imgView) {
		if (config == null) return;
		try {
			int color = config.selectionColor;
			if (color != 0) {
				Drawable selector = imgView.getBackground();
				if (selector != null)
					selector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tints the drawable with "sp" as a side effect. Returns "sph" converted from dp to pixels, or
	 * 1 when there is no theme, no key, or an error.
	 */
	public static int getSpinnerColor(Context context, Drawable drawable) {
		int param = 1;
		try {
			if (config == null) return param;
			if (config.config.has("sp"))
				drawable.setColorFilter(config.config.getInt("sp"), PorterDuff.Mode.SRC_ATOP);
			if (config.config.has("sph"))
				param = AppUtil.dpToPx(context, config.config.getInt("sph"));
		}
		catch (Exception ignored) {
		}
		return param;
	}

	/**
	 * 0 counts as unset, so opaque white is returned both without a theme and without an "mbc"
	 * key.
	 */
	public static int getBackgroundColor() {
		if (config == null) return 0xffffffff;
		if (config.backgroundColor == 0)
			return 0xffffffff;
		return config.backgroundColor;
	}

	public static int getCheckBoxColor() {
		if (config == null)
			return 0;
		try {
			return config.getBoxColor();
		}
		catch (Exception e) {
			Logger.error("ThemeInfo", e);
			return 0;
		}
	}

	/**
	 * Returns 1 without a theme, but 0 when a theme lacks "icd".
	 */
	public static int getIconDimension() {
		if (config == null)
			return 1;
		try {
			return config.iconSize;
		}
		catch (Exception e) {
			return 0;
		}
	}

	public static int getSelectionColor() {
		if (config == null) return 0;
		return config.selectionColor;
	}

	/**
	 * Falls back to 0xffee524d without a theme, without "mptbuc", or on a read error.
	 */
	public static int getTabUnselectedColor() {
		if (config == null) return 0xffee524d;
		ThemeData themeInfo = config;
		int state = 0xffee524d;
		try {
			if (themeInfo.config.has("mptbuc"))
				state = themeInfo.config.getInt("mptbuc");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static int getTabUnselectedTextColor() {
		if (config == null) return 0xffffffff;
		ThemeData themeInfo = config;
		int state = 0xffffffff;
		try {
			if (themeInfo.config.has("mptbut"))
				state = themeInfo.config.getInt("mptbut");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static void applyToItem(VideoViewHolder holder) {
		if (config == null)
			return;
		config.applyTo(holder);
	}

	/**
	 * The two keys are read in separate try blocks, so a bad "ghbc" value does not stop "ghtc"
	 * from applying.
	 */
	public static void applyHeaderColors(TextView textView) {
		if (config == null) return;
		ThemeData themeInfo = config;
		try {
			themeInfo.getClass();
			int backgroundColor = 0;
			try {
				if (themeInfo.config.has("ghbc"))
					backgroundColor = themeInfo.config.getInt("ghbc");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (backgroundColor != 0) {
				Drawable drawable = textView.getBackground();
				if (drawable != null)
					drawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
			}
			ThemeData themeInfo2 = config;
			themeInfo2.getClass();
			int textColor = 0;
			try {
				if (themeInfo2.config.has("ghtc"))
					textColor = themeInfo2.config.getInt("ghtc");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (textColor != 0)
				textView.setTextColor(textColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the layout contains R.id.toolbar. The toolbar becomes the action bar
	 * with the up arrow shown, and takes the theme's alpha field as its color when that is
	 * nonzero.
	 */
	private static void applyToolbar(AppCompatActivity activity, View view) {
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		if (toolbar == null)
			return;
		((AppCompatActivity) activity).setSupportActionBar(toolbar);
		((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (config != null && config.alpha != 0)
			toolbar.setBackgroundColor(config.alpha);
	}

	/**
	 * Loading happens only while appPackage is null, and inflation uses a null parent. Without a
	 * usable theme the view is shown, when isAuto is set, and returned at once.
	 */
	@SuppressLint("NewApi")
	public static View inflateThemed(AppCompatActivity activity, int layoutId, boolean isAuto) {
		View v;
		v = null;
		try {
			if (appPackage == null) {
				int useAppTheme = AppPrefs.DEFAULT_VALUE;
				String selPackageTheme = activity.getSharedPreferences("rxs", 0).getString("skpk8", null);
				appPackage = selPackageTheme == null ? "" : selPackageTheme;
				config = ThemeData.load(activity, appPackage);
			}
			v = activity.getLayoutInflater().inflate(layoutId, null);
			if (appPackage == null || appPackage.length() == 0 || config == null) {
				if (isAuto)
					activity.setContentView(v);
				applyToolbar(activity, v);
				return v;
			}
			int sdkVersion = 3;
			try {
				sdkVersion = Build.VERSION.SDK_INT;
			}
			catch (NumberFormatException ignored) {
			}
			// Only roots with fitsSystemWindows on SDK above 20 get the darkened color.
			if (sdkVersion > 20 && v.getFitsSystemWindows()) {
				if (config == null)
					v.setBackgroundResource(R.drawable.background_total);
				else if (config.alpha != 0) {
					// the theme color darkened by 15%
					int color = config.alpha & 0xffffff;
					// Each channel moves 15% of the way toward 0 with rounding: 0x646464 gives 100
					// + round(-15) = 85 per channel, so 0xff555555.
					int r = color >> 16;
					int g = color >> 8 & 0xff;
					int b = color & 0xff;
					float factor = 0.15f;
					v.setBackgroundColor((r + Math.round((0 - r) * factor)) * 65536 + (g + Math.round((0 - g) * factor)) * 256 + (b + Math.round((0 - b) * factor)) | 0xff000000);
				}
			}
		}
		catch (Exception e) {
			// On any failure the theme is dropped for this process, and the stored choice is set
			// to "" so the next launch also starts without it.
			appPackage = "";
			config = null;
			int useAppTheme = AppPrefs.DEFAULT_VALUE;
			SharedPreferences sp = activity.getSharedPreferences("rxs", 0);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("skpk8", "");
			ed.apply();
			Logger.error("ThemeInfo", e);
		}
		// A view inflated before the error is reused; otherwise the layout is inflated again
		// outside the try, where an error reaches the caller.
		if (v != null) {
			if (isAuto)
				activity.setContentView(v);
			applyToolbar(activity, v);
			return v;
		}
		v = activity.getLayoutInflater().inflate(layoutId, null);
		if (isAuto)
			activity.setContentView(v);
		applyToolbar(activity, v);
		return v;
	}

	/**
	 * Besides the three caches and the static theme state, this sets both SlidingTabLayout colors
	 * to 0 and drops the cached "chat_bkg" bitmap.
	 */
	public static void reset() {
		ThemeHelper.drawableMap.clear();
		ThemeHelper.tintedDrawableMap.clear();
		ThemeHelper.drawableCache.clear();
		config = null;
		appPackage = null;
		SlidingTabLayout.SELECTION_COLOR = 0;
		SlidingTabLayout.TEXT_COLOR = 0;
		BitmapCache.instance.remove("chat_bkg");
	}

	/**
	 * Looks up a "bkg_tab" drawable in the theme package; an id of 0 means it is absent. A missing
	 * package is ignored, and other errors go to the caller.
	 */
	public static void loadTabBackground(Context context) {
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(ThemeHelper.appPackage);
			int id = res.getIdentifier("bkg_tab", "drawable", ThemeHelper.appPackage);
			if (id != 0)
				res.getDrawable(id);
		}
		catch (PackageManager.NameNotFoundException ignored) {
		}
	}

	/**
	 * A resId of 0 gives null instead of a lookup.
	 */
	public static Drawable getDrawableOrNull(Context act, int resId) {
		if (resId == 0)
			return null;
		return act.getDrawable(resId);
	}

	/**
	 * Always sets the inflated view as the activity content.
	 */
	public static View inflate2(AppCompatActivity activity, int layoutId) {
		return inflateThemed(activity, layoutId, true);
	}
}
