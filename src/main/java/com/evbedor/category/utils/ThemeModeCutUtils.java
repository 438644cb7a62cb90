/*
 * Stores one integer theme code in shared preferences and derives two things from it: a day or
 * night choice and a font-size group. The switch methods read the stored code and pick a partner
 * code, either in the same group or in another one. They hand it to setThemeMode, which saves it
 * and can restart the activity so the change shows. The colour helpers read the same code and
 * choose between day and night resources by its parity. ThemeMode lists the six codes: the high
 * hex digit is the size group, an odd code is daytime and an even code is night.
 */
package com.evbedor.category.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThemeModeCutUtils {

    /**
     * 切换日夜间模式，字号分组（mode / 16）保持不变
     * @param activity
     * @param reCreate 为 true 时重启当前 Activity
     * @return 奇数模式返回 "夜间模式"，偶数模式返回 "日间模式"
     */
    public static String switchThemeMode(Activity activity, boolean reCreate) {
        int mode = loadThemeMode(activity);
        // Dividing by 16 takes the high hex digit: 0x1 and 0x2 give group 0, 0x11 gives 17/16 = 1,
        // and 0x21 gives 33/16 = 2.
        int group = mode / 16;
        int newMode = 0;
        switch (group) {
            case 0:
                // Only the daytime code is tested in each group, so any other value in that group,
                // including the night code, flips to daytime.
                if (mode == ThemeMode.THEME_DAYTIME.code) {
                    newMode = ThemeMode.THEME_NIGHT.code;
                } else {
                    newMode = ThemeMode.THEME_DAYTIME.code;
                }
                break;
            case 1:
                if (mode == ThemeMode.DIMENSION_SMALL_DAYTIME.code) {
                    newMode = ThemeMode.DIMENSION_SMALL_NIGHT.code;
                } else {
                    newMode = ThemeMode.DIMENSION_SMALL_DAYTIME.code;
                }
                break;
            case 2:
                if (mode == ThemeMode.DIMENSION_BIG_DAYTIME.code) {
                    newMode = ThemeMode.DIMENSION_BIG_NIGHT.code;
                } else {
                    newMode = ThemeMode.DIMENSION_BIG_DAYTIME.code;
                }
                break;
        }
        setThemeMode(activity, newMode,reCreate);

        // The parity of the new code picks the returned string: 0x1, 0x11 and 0x21 are odd, and
        // the night codes are even.
        if (newMode%2 != 0) {
            return "夜间模式";
        } else {
            return  "日间模式";
        }
    }

    /**
     * 切换字号大小：中 -> 大 -> 小 -> 中，日夜间保持不变
     * @param activity
     * @param reCreate 为 true 时重启当前 Activity
     * @return 切换后模式的下一个字号模式
     */
    public static ThemeMode switchFontSize(Activity activity, boolean reCreate) {
        int mode = loadThemeMode(activity);
        int group = mode / 16;
        int newMode = 0;
        // The size moves middle to big, big to small, and small back to middle, while the day or
        // night half is kept; e.g. THEME_NIGHT (0x2) becomes DIMENSION_BIG_NIGHT (0x22).
        switch (group) {
            case 0:
                if (mode == ThemeMode.THEME_DAYTIME.code) {
                    newMode = ThemeMode.DIMENSION_BIG_DAYTIME.code;
                } else {
                    newMode = ThemeMode.DIMENSION_BIG_NIGHT.code;
                }
                break;
            case 1:
                if (mode == ThemeMode.DIMENSION_SMALL_DAYTIME.code) {
                    newMode = ThemeMode.THEME_DAYTIME.code;
                } else {
                    newMode = ThemeMode.THEME_NIGHT.code;
                }
                break;
            case 2:
                if (mode == ThemeMode.DIMENSION_BIG_DAYTIME.code) {
                    newMode = ThemeMode.DIMENSION_SMALL_DAYTIME.code;
                } else {
                    newMode = ThemeMode.DIMENSION_SMALL_NIGHT.code;
                }
                break;
        }
        setThemeMode(activity, newMode,reCreate);
        // fromCode is an instance method, so any constant can serve as the receiver; it returns
        // null for a code that is not among the six.
        ThemeMode nowMode = ThemeMode.THEME_DAYTIME.fromCode(newMode);
        // The result is one step past the saved mode: from 0x1 the saved code is 0x21, and
        // getOpposite of big daytime returns DIMENSION_SMALL_DAYTIME.
        return nowMode.getOpposite();
    }

    public static void setThemeMode(Activity activity, int themeMode, boolean reCreate) {
        // Comparing with the stored code first means an unchanged mode neither rewrites the
        // preferences nor restarts the activity, even when reCreate is true.
        int oldThemeMode = loadThemeMode(activity);
        if (themeMode != oldThemeMode) {
            saveThemeMode(activity, themeMode);
        } else {
            return;
        }

        // The restart runs after saving, so the new activity instance reads the new code.
        if (reCreate) {
            restartActivity(activity);
        }
    }

    public static void applyCurrentTheme(Activity activity) {
        ThemeMode.THEME_DAYTIME.fromCode(loadThemeMode(activity));
    }

    public static View inflateWithTheme(Context ctx, ViewGroup parent, int layoutId) {
        ThemeMode.THEME_DAYTIME.fromCode(loadThemeMode(ctx));
        LayoutInflater inflater = LayoutInflater.from(ctx).cloneInContext(ctx);
        // The view is inflated without being attached; parent only supplies layout parameters, so
        // the caller must add the returned view itself.
        return inflater.inflate(layoutId, parent, false);
    }

    public static ThemeMode getCurrentThemeMode(Context context) {
        return ThemeMode.THEME_DAYTIME.fromCode(loadThemeMode(context));
    }

    /**
     *
     * @param context
     * @param colorStates state1, state2
     * @return state1 day mode, state2 night mode
     */
    public static ColorStateList getThemedColorStateList(Context context, int... colorStates) {
        ColorStateList tempColorStateList = null;
        // A single resource id is used whatever the mode is. With two ids, the parity of the
        // stored code decides, and an odd code takes the first. Any other count returns null.
        if (1 == colorStates.length) {
            tempColorStateList = context.getResources().getColorStateList(colorStates[0]);
        } else if (2 == colorStates.length) {
            int curThemeMode = loadThemeMode(context);
            if (curThemeMode%2 != 0) {
                // day mode
                tempColorStateList = context.getResources().getColorStateList(colorStates[0]);
            } else {
                // night mode
                tempColorStateList = context.getResources().getColorStateList(colorStates[1]);
            }
        }
        return tempColorStateList;
    }

    /**
     *
     * @param context
     * @param colorStates state1, state2
     * @return state1 day mode, state2 night mode
     */
    public static int getThemedColor(Context context, int... colorStates) {
        // -1 is what a call with zero, or three or more, ids gets back; as an ARGB value it is
        // opaque white.
        int tempColor = -1;
        if (1 == colorStates.length) {
            tempColor = context.getResources().getColor(colorStates[0]);
        } else if (2 == colorStates.length) {
            int curThemeMode = loadThemeMode(context);
            if (curThemeMode%2 != 0) {
                // day mode
                tempColor = context.getResources().getColor(colorStates[0]);
            } else {
                // night mode
                tempColor = context.getResources().getColor(colorStates[1]);
            }
        }
        return tempColor;
    }

    public static int selectThemedColor(Context context, int... colors) {
        int tempColor = -1;
        // A single argument is resolved as a colour resource id. With two arguments the chosen
        // value is returned as given, unresolved, so two-argument calls expect ready colour ints.
        if (1 == colors.length) {
            tempColor = context.getResources().getColor(colors[0]);
        } else if (2 == colors.length) {
            int curThemeMode = loadThemeMode(context);
            if (curThemeMode%2 != 0) {
                // day mode
                tempColor = colors[0];
            } else {
                // night mode
                tempColor = colors[1];
            }
        }
        return tempColor;
    }

    private static void saveThemeMode(Context context, int mode) {
        SharedPreferences pref = getThemePrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("KK_AD_THEME_MODE", mode);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadThemeMode right after already sees the new code.
        editor.apply();
    }

    private static int loadThemeMode(Context context) {
        SharedPreferences pref = getThemePrefs(context);
        // When nothing has been saved, the code defaults to 0x1, middle size in daytime.
        return pref.getInt("KK_AD_THEME_MODE", ThemeMode.THEME_DAYTIME.code);
    }

    private static SharedPreferences getThemePrefs(Context context) {
        return context.getSharedPreferences("KeKeADThemeMode", Context.MODE_APPEND);
    }

    private static void restartActivity(Activity activity) {
        // Reusing the current intent relaunches the same activity with its original extras.
        Intent intent = activity.getIntent();
        // Zero transition resources on both sides of finish, together with
        // FLAG_ACTIVITY_NO_ANIMATION, suppress the close and open animations, so the restart looks
        // like a redraw in place.
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    public enum ThemeMode {
        /**
         * 风格 - 中 - 日间
         * 风格 - 中 - 夜间
         * 风格 - 小 - 日间
         * 风格 - 小 - 夜间
         * 风格 - 大 - 日间
         * 风格 - 大 - 夜间
         */
        THEME_DAYTIME(0x1 , "中"),
        THEME_NIGHT(0x2, "中"),
        DIMENSION_SMALL_DAYTIME(0x11, "小"),
        DIMENSION_SMALL_NIGHT(0x12, "小"),
        DIMENSION_BIG_DAYTIME(0x21, "大"),
        DIMENSION_BIG_NIGHT(0x22, "大");

        /**
         * In the hex code, the high digit is the size group (0 middle, 1 small, 2 big) and the low
         * digit is 1 for day and 2 for night; the switch methods and the parity checks rely on
         * this layout.
         */
        public final int code;
        /**
         * Holds the size name; toString returns it and getOpposite compares against it.
         */
        public final String label;

        ThemeMode(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public ThemeMode fromCode(int code) {
            for (ThemeMode type : ThemeMode.values()) {
                if (code == type.code) {
                    return type;
                }
            }
            // Reached for any code not in the table, including 0.
            return null;
        }

        public ThemeMode getOpposite() {
            // Odd codes stay daytime and even codes stay night, and the label picks the next size
            // in the cycle middle, big, small; e.g. DIMENSION_SMALL_NIGHT (0x12, even, label 小)
            // gives THEME_NIGHT.
            if (this.code % 2 != 0) {

                if ("中".equals(label)) {
                    return ThemeMode.DIMENSION_BIG_DAYTIME;
                } else if ("小".equals(label)) {
                    return ThemeMode.THEME_DAYTIME;
                } else {
                    return ThemeMode.DIMENSION_SMALL_DAYTIME;
                }
            } else {
                if ("中".equals(label)) {
                    return ThemeMode.DIMENSION_BIG_NIGHT;
                } else if ("小".equals(label)) {
                    return ThemeMode.THEME_NIGHT;
                } else {
                    return ThemeMode.DIMENSION_SMALL_NIGHT;
                }
            }
        }
    }

    public static boolean isDayTheme() {
        // Reads the key "theme" through SPUtil rather than the KK_AD_THEME_MODE preference used
        // above, passing 1 as the second argument; only a stored 0 counts as day.
        int theme = SPUtil.get("theme", 1);
        return theme==0;
    }
}
