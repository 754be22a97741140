package com.fenvidex.learn.cryptic.crosswords;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.facebook.FacebookSdk;

public class LearnApplication extends android.support.multidex.MultiDexApplication {

    public static float density;
    public static int densityDpi;

    private static final String TAG = "LearnApplication";
    private static boolean isSmallScreen = false;
    public static boolean isLargeScreen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // PromoManager asks FacebookSdk for the application context; the app id comes from the
        // manifest meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Truncates. Example: density 2.0 gives 70px. density stays 0 until detectScreenSize runs,
     * which gives 0 here.
     */
    public static int getTileSizePx() {
        // Tile size of 35dp converted to pixels
        return (int) (density * 35.0f);
    }

    /**
     * Runs detectScreenSize and answers whether the toolbars take getToolbarHeight(): true on a
     * small screen.
     */
    public static boolean hasCustomToolbarHeight(Activity activity) {
        return detectScreenSize(activity);
    }

    /**
     * Toolbar height for small screens: 40dp converted to pixels.
     */
    public static int getToolbarHeight() {
        return (int) (density * 40.0f);
    }

    /**
     * Returns true for a small screen and sets isLargeScreen as a side effect. It also sets
     * density and densityDpi.
     */
    public static boolean detectScreenSize(Activity context) {
        if ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screen detected
        } else if ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Normal screen detected
        } else if ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Small screen detected
        }

        // Read density
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;

        // Work out the screen diagonal in inches
        Display display = context.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        density = metrics.density;
        float dpiX = metrics.xdpi;
        float dpiY = metrics.ydpi;
        // Pixels divided by dots per inch give inches. Example: 1080px at 420dpi is about
        // 2.57in, and 1920px at 420dpi is about 4.57in.
        float widthInches = width / dpiX;
        float heightInches = height / dpiY;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        // Example: 2.57in by 4.57in gives a 5.24in diagonal, which is neither small (under 4.5)
        // nor large (over 6.8).
        isSmallScreen = (diagonalInches < 4.50) ? true : false;
        isLargeScreen = (diagonalInches > 6.8f) ? true : false;

        return isSmallScreen;
    }

}
