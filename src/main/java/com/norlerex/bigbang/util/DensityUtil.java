package com.norlerex.bigbang.util;

import android.content.Context;

import com.cyleto.maxtouch.utils.DisplayUtils;

/** The bigbang callers' argument order (value, context), delegating to DisplayUtils. */
public class DensityUtil {

    public static int dpToPx(float dp, Context context) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dip2px(float dp, Context context) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dipToPx(float dp, Context context) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dp2px(float dp, Context context) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
