/*
 * Static helpers that read and write floating-button settings in the "pref_name_setting_data"
 * preferences: per-gesture actions as JSON, button size, alpha, mode, the boot-start flag and the
 * chosen icon theme. Gesture action types are numbered from 199 in the order of the
 * gesture_action_arr string array, and getActionItem falls back to a built-in default for modes
 * 300 to 305 when nothing is stored. getIconList merges two built-in icons, icons saved in
 * ClipDbManager and a customize entry. Writers use commit, which writes before returning.
 */
package com.cyleto.maxtouch.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.google.gson.Gson;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FloatSettings {

	/**
	 * Lazily created static cache; getIconResIds creates it with the single key 400, while
	 * initIconMap refills it keyed by drawable ids.
	 */
	private static Map<Integer, List<Integer>> gestureIconMap;
	public final static String picturesDir = MiscUtils.sdcardPath + "Pictures";
	public final static String dcimDir = MiscUtils.sdcardPath + "DCIM";
	public final static String hiTouchDir = MiscUtils.sdcardPath + "HiTouch";

	public static String skinBaseUrl = "http://cdn.skins.example/floaticon_skin/gif/";

	public static GestureAction getActionItem(Context context, int mode) {
		GestureAction gac = null;
		if (context != null) {
			if (context == null) {
				gac = null;
			} else {
				// The key comes from SettingsStore per mode; with nothing saved the empty string
				// is handed to parseFloatSettings.
				String mKey = SettingsStore.getGestureKey(mode);
				SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
				String result = mSp.getString(mKey, "");
				gac = SettingsStore.parseFloatSettings(result);
			}
			if (gac == null) {
				String name = null;
				int actionType;
				switch (mode) {
					// Built-in defaults, for example mode 303 gives the home-screen action 201,
					// which is index 2 in getActionItems; any other mode gets a null name and
					// action 0.
					case 300:
						name = context.getResources().getString(R.string.type_open_touch_app);
						actionType = 200;
						break;
					case 301:
						name = context.getResources().getString(R.string.type_lock_screen);
						actionType = 205;
						break;
					case 302:
						name = context.getResources().getString(R.string.type_hide_to_notification);
						actionType = 209;
						break;
					case 303:
						name = context.getResources().getString(R.string.type_home_screen);
						actionType = 201;
						break;
					case 304:
						name = context.getResources().getString(R.string.type_show_notifi);
						actionType = 203;
						break;
					case 305:
						name = context.getResources().getString(R.string.type_back_key);
						actionType = 202;
						break;
					default:
						name = null;
						actionType = 0;
				}
				gac = new GestureAction(name, actionType);
			}
		}
		// Null only when context is null.
		return gac;
	}

	public static List<Integer> getIconResIds(int mode) {
		List<Integer> list;
		// The first call creates the map with only key 400 and returns the two default icons
		// without consulting mode; later calls look mode up.
		if (gestureIconMap == null) {
			list = new ArrayList<Integer>();
			list.add(R.drawable.ic_logo_left);
			list.add(R.drawable.ic_logo_right);
			gestureIconMap = new HashMap<Integer, List<Integer>>();
			gestureIconMap.put(400, list);
		} else {
			list = gestureIconMap.get(mode);
		}
		// A mode with no entry gets a fresh list of the two default icons, not stored in the map.
		if (list == null) {
			list = new ArrayList<Integer>();
			list.add(R.drawable.ic_logo_left);
			list.add(R.drawable.ic_logo_right);
		}
		return list;
	}

	public static void setButtonSize(Context context, float size) {
		if (context != null) {
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putFloat("key_float_btn_size", size);
			editor.commit();
		}
	}

	public static void saveActionItem(Context context, int id, GestureAction ga) {
		if (context != null && ga != null) {
			if (context != null && ga != null) {
				// Nothing is saved if toJson2 returns null.
				String json = MiscUtils.toJson2(ga);
				if (json != null) {
					String mKey = SettingsStore.getGestureKey(id);
					SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSp.edit();
					editor.putString(mKey, json);
					editor.commit();
				}
			}
		}
	}

	public static void saveFloatIcon(Context context, ThemeStyle ts) {
		if (context != null) {
			Gson gson = new Gson();
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSp.edit();
			// Read back as JSON by getFloatIcon.
			editor.putString("key_float_icon_resource", gson.toJson(ts));
			editor.commit();
		}
	}

	public static boolean isBootStart(Context context) {
		// True both when context is null and when the key was never written.
		boolean isBootStart = true;
		if (context != null) {
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			isBootStart = mSp.getBoolean("key_boot_start", true);
		}
		return isBootStart;
	}

	public static int[] getModeIds() {
		// getSideModes returns the first two of these three modes.
		return new int[]{400, 401, 402};
	}

	/** The docked sides: left, right. */
	public static int[] getSideModes() {
		return new int[]{400, 401};
	}

	public static float getButtonSize(Context context) {
		return SettingsStore.getButtonSize(context);
	}

	/**
	 * Linear search over a freshly built list; returns null when no item has that action type.
	 */
	public static GestureAction findActionItem(Context context, int action) {
		GestureAction gac = null;
		List<GestureAction> list = getActionItems(context);
		for (int i = 0; i < list.size(); i++) {
			if (action == list.get(i).actionType) {
				gac = list.get(i);
				break;
			}
		}
		return gac;
	}

	public static ArrayList<ThemeStyle> getIconList() {
		ArrayList<ThemeStyle> list = new ArrayList<ThemeStyle>();
		ThemeStyle priResIcon1 = new ThemeStyle();
		priResIcon1.type = "-Static";
		priResIcon1.name = "Light Blue";
		priResIcon1.id = R.drawable.ic_logo;
		list.add(priResIcon1);
		ThemeStyle priResIcon2 = new ThemeStyle();
		priResIcon2.type = "-Static";
		priResIcon2.name = "Light Red";
		priResIcon2.id = R.drawable.ic_logo_3;
		list.add(priResIcon2);
		// Icons saved in the database come after the two built-in ones.
		List<ThemeStyle> localIcons = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
		if (localIcons != null && localIcons.size() != 0) {
			list.addAll(localIcons);
		}
		ThemeStyle ts = getFloatIcon(ArcherTouchApplication.getInstance());
		// The last entry always has type "-Customize": the saved custom icon if one is chosen,
		// otherwise a placeholder with no icon id.
		if ("-Customize".equals(ts.type)) {
			list.add(ts);
		} else {
			ThemeStyle ths = new ThemeStyle();
			ths.type = "-Customize";
			ths.name = "Customize";
			list.add(ths);
		}
		return list;
	}

	public static void setButtonAlpha(Context context, float alpha) {
		if (context != null) {
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putFloat("key_float_btn_alpha", alpha);
			editor.commit();
		}
	}

	public static List<GestureAction> getActionItems(Context cxt) {
		// One icon per array entry, so gesture_action_arr must have at most ten entries or the
		// loop indexes past icons.
		String[] strs = cxt.getResources().getStringArray(R.array.gesture_action_arr);
		int[] icons = new int[] {
				R.drawable.gesture_none,
				R.drawable.ic_logo,
				R.drawable.gesture_show,
				R.drawable.gesture_return,
				R.drawable.gesture_thecuttent,
				R.drawable.gesture_recent,
				R.drawable.gesture_lock,
				R.drawable.gesture_screenshot,
				R.drawable.gesture_video,
				R.drawable.gesture_clipboard
		};
		int len = strs.length;
		// Example: entry 0 gets action type 199 with gesture_none, entry 3 gets 202 with
		// gesture_return.
		int startIndex = 199;
		List<GestureAction> list = new ArrayList<GestureAction>(len);
		for (int i = 0; i < len; ++i) {
			GestureAction gac = new GestureAction(strs[i], startIndex + i, icons[i]);
			list.add(gac);
		}
		return list;
	}

	public static void setMode(Context context, int mode) {
		if (context != null) {
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putInt("key_float_mode", mode);
			editor.commit();
		}
	}

	public static String[] getSkinUrls() {
		String[] result = new String[4];
		result[0] = skinBaseUrl + "bear.gif";
		result[1] = skinBaseUrl + "light.gif";
		result[2] = skinBaseUrl + "dog.gif";
		result[3] = skinBaseUrl + "rabbit.gif";
		return result;
	}

	public static ThemeStyle getFloatIcon(Context context) {
		ThemeStyle ts = null;
		if (context != null) {
			SharedPreferences mSp = context.getSharedPreferences("pref_name_setting_data", Context.MODE_PRIVATE);
			String json = mSp.getString("key_float_icon_resource", "");
			Gson gson = new Gson();
			// Gson returns null for the empty default string, which leads to the Light Blue
			// fallback below.
			ts = gson.fromJson(json, ThemeStyle.class);
		}
		if (ts == null) {
			ts = new ThemeStyle();
			ts.type = "-Static";
			ts.name = "Light Blue";
			ts.id = R.drawable.ic_logo;
		}
		return ts;
	}

	public static void initIconMap() {
		// Replaces any existing map, including the key-400 entry created by getIconResIds.
		gestureIconMap = new HashMap<Integer, List<Integer>>();
		List<Integer> fiveStar = new ArrayList<Integer>();
		fiveStar.add(R.drawable.ic_logo_left);
		fiveStar.add(R.drawable.ic_logo_right);
		gestureIconMap.put(R.drawable.ic_logo, fiveStar);

		List<Integer> _3star = new ArrayList<Integer>();
		_3star.add(R.drawable.ic_logo_left_pink);
		_3star.add(R.drawable.ic_logo_right_pink);
		gestureIconMap.put(R.drawable.ic_logo_3, _3star);
	}

	public static int getMode(Context context) {
		return SettingsStore.getFloatMode(context);
	}

}
