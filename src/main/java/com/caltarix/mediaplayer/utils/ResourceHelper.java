/*
 * Reads a color attribute from the app's manifest theme by creating a package context for the app
 * itself, applying that theme to it and resolving the attribute.
 */
package com.caltarix.mediaplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ResourceHelper {

    public static int getThemeColor(Context context, int id, int defaultColor) {
        int returnColor = 0;
        String pack = context.getPackageName();

        try {
            Context packageContext = context.createPackageContext(pack, 0);
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pack, 0);
            packageContext.setTheme(appInfo.theme);
            Resources.Theme theme = packageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] { id });
            // defaultColor is used only when the theme lacks the attribute; if the package lookup
            // throws, the method returns 0 instead.
            returnColor = ta.getColor(0, defaultColor);
            ta.recycle();
            return returnColor;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return returnColor;
        }
    }

}
