/*
 * Reads device state for callers. It reports whether the application context has a connected
 * network. It also gives the default display's size in pixels, either as full DisplayMetrics taken
 * from an activity's window or as a Point built from a given Display.
 */
package com.dorrero.FangMengTong.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dorrero.FangMengTong.FmtApplication;

public class DeviceUtil {
    public static boolean isOnline()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) FmtApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means none is available, so false is returned rather than
		// dereferencing it.
		if (activeNetInfo != null)
			return activeNetInfo.isConnected();
		else
			return false;
	}

	public static DisplayMetrics getWindowRect(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics); 
		return outMetrics;
	}

	public static Point getDisplaySize(Display display)
    {
        Point p = new Point();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        p.set(outMetrics.widthPixels, outMetrics.heightPixels);
        return p;
    }
}
