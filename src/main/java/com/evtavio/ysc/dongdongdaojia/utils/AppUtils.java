/*
 * Holds unrelated static helpers for screen size, app version parsing, login-token state,
 * splash-image setup, connectivity, installed-package lookup and permission checks. The only
 * shared state is DEFAULT_ACCESS_TOKEN. clearUserMemberInfo writes it as the stored token to mark
 * a logout, and IsValidAccessToken treats it as "no token", so both must agree on the same
 * sentinel.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AppUtils {
    /**
     * Public and not final, so any reassignment changes both what logout stores and what
     * IsValidAccessToken rejects.
     */
    public static String DEFAULT_ACCESS_TOKEN = "";

    /*
     * Get screen width and height
     */
    public static Point getScreenWidth(Activity activity)
    {
        // Returns a Point whose x is the width and y is the height in pixels of the default
        // display, not just the width.
        DisplayMetrics metric = new DisplayMetrics ();
        activity.getWindowManager ().getDefaultDisplay ().getMetrics (metric);
        return new Point (metric.widthPixels, metric.heightPixels);
    }

    public static String GetVersion(Context ctx) {
        // "Unknown" is returned only when the package lookup throws; the exception is swallowed.
        String version = "Unknown";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    //转化版本为 float
    public static float ConvertVerToFloat(String v) {
        // Removes the first '.' found at index 2 or later, so only the first separator stays a
        // decimal point. For "1.2.3", the dot at index 3 is dropped, giving "1.23" and 1.23f. For
        // "1.2", no dot is found from index 2 on, and it parses as 1.2f.
        String nstr = v;
        int rep = v.indexOf('.', 2);
        if (rep > 0) {
            nstr = v.substring(0, rep) + v.substring(rep + 1);
        }
        // If the string is still not a valid float, parseFloat throws NumberFormatException to the
        // caller.
        return Float.parseFloat(nstr);
    }

    public static boolean IsValidAccessToken() {
        String token = Preferences.getAccessToken();

        // True only when the token is non-empty and differs from the sentinel, ignoring case.
        return (!token.equalsIgnoreCase(DEFAULT_ACCESS_TOKEN) && token.length() > 0);
    }

    /**
     * Preferences are cleared before the event is posted, so subscribers that read the token or
     * member info see the logged-out state.
     */
    public static void clearUserMemberInfo() {
        Preferences.setAccessToken(DEFAULT_ACCESS_TOKEN);
        Preferences.setMemberinfo(null);
        EventBus.getDefault().post(new LoginStatusChangedEvent(false));
    }

    public static final String WELCOME_FILENAME = "/splash.png";

    /**
     * Copies the bundled raw splash resource into the app's private files directory the first time
     * it is called. Later calls see that the file exists and skip the copy.
     */
    public static void initSplashImage(Context context) {
        String welcomePath = context.getFilesDir().getPath();
        String outFileName = welcomePath + WELCOME_FILENAME;
        File file = new File(outFileName);

        if (!file.exists()) {
            OutputStream outStream = null;
            InputStream in = null;
            try{
                in = context.getResources().openRawResource(R.raw.splash);
                outStream = new FileOutputStream(outFileName);

                byte[] buffer = new byte[2048];
                int length;

                /*copy the file content to output directory **/
                while ((length = in .read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            } finally {
                try{
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                } catch (IOException ex){
                    //ignore
                }

                try{
                    in.close();
                } catch (IOException ex){
                    //ignore
                }
            }
        }
    }

    public static boolean isConnected(Context context){
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();

        // False both when there is no active network and when the active one is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and compares names exactly (case-sensitive), returning on
        // the first match.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pkName = packageInfos.get(i).packageName;
                if (pkName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        int result = ActivityCompat.checkSelfPermission(context, permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
}
