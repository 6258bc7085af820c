/*
 * Wraps a Context to answer device questions: orientation, app version name, network state,
 * physical screen size and whether a package is installed. The constructor looks up the window and
 * connectivity services and the default display once, and checks the Wi-Fi state permission. The
 * query methods then reuse those handles. Lookup failures turn into fallback values rather than
 * exceptions, except in getScreenSize.
 */
package com.brivirel.appmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

final class DeviceInfo {
	Context context;
	private final WindowManager windowManager;

	/**
	 * True when the host app holds ACCESS_WIFI_STATE; computed once at construction and never
	 * refreshed.
	 */
	final boolean hasWifiPermission;
	private final ConnectivityManager connectivityManager;
	
	private Display display;
	
    protected DeviceInfo(Context context) {
    	this.context = context;

    	windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        display = windowManager.getDefaultDisplay();
        
        hasWifiPermission = this.context.getPackageManager().checkPermission(
                android.Manifest.permission.ACCESS_WIFI_STATE, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

    }
	
    final int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Returns "0" when the package manager cannot find this app's own package.
     */
    final String getAppVersion()
    {
		String version = "0";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
    }
    
    /**
     * True while the active network is connected or still connecting; false when there is no
     * active network at all.
     */
    final boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
	@SuppressLint("NewApi")
	final String getScreenSize() {
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= 13 && Build.VERSION.SDK_INT < 17) {
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				size.x = (Integer) mGetRawW.invoke(display);
				size.y = (Integer) mGetRawH.invoke(display);
			}
			catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		else if(Build.VERSION.SDK_INT > 16) {
			display.getRealSize(size);
		}
		else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}		
		
		return size.x+"x"+size.y;
	}
	
	/**
	 * Asks for the package's application info; NameNotFoundException means not installed, and any
	 * other exception still propagates.
	 */
	final boolean isPackageInstalled(String packagename) {
		try {
			context.getPackageManager().getApplicationInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


}
