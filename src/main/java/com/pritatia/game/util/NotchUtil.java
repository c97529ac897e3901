/*
 * Detects display notches for a fixed set of manufacturers and lets an activity draw into the
 * cutout. Every check requires isNotchEnabled, which passes only for four manufacturers on Android
 * 9 or later. hasNotch ORs the per-vendor probes, running each in its own try block so one probe
 * that throws does not skip the others.
 */
package com.pritatia.game.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchUtil {
    public static void initNotch(Activity act) {
        if (isNotchEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edges mode lets window content extend into the cutout along the short
                // screen edges.
                act.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    public static boolean isNotchEnabled() {
        // The manufacturer is compared in lowercase, so the letter case of the build value does
        // not matter.
        return ("xiaomi".equals(Build.MANUFACTURER.toLowerCase()) || "huawei".equals(Build.MANUFACTURER.toLowerCase()) ||
                "oppo".equals(Build.MANUFACTURER.toLowerCase()) || "vivo".equals(Build.MANUFACTURER.toLowerCase())) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasNotchInOppo(Context context) {
        if (!isNotchEnabled()) {
            return false;
        }
        // Oppo devices are detected through a system feature flag from the package manager.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // The vendor class is loaded by reflection; where it does not exist, the exception is
            // printed and ret stays false.
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    // Only the first method whose name matches, ignoring case, is invoked, as a
                    // static call with the given argument.
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(FtFeature, 0x00000020);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotchEnabled() && ret;
    }

    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A static method with no arguments is invoked, and its result is unboxed to boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotchEnabled() && ret;
    }

    public static boolean hasNotchInMi(Context context) {
        boolean result = false;
        // Only a property value of exactly "1" counts as a notch.
        if ("1".equals(PropertyUtils.get("ro.miui.notch", "0"))) {
            result = isNotchEnabled();
        }
        return result;
    }

    public static boolean hasNotch(Context context) {
        boolean ret = false;

        try {
            // The probes run in the order Oppo, Vivo, Huawei, Mi. Each probe is called even after
            // an earlier one returns true, because the call sits on the left of ||.
            ret = hasNotchInOppo(context) || ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ret = hasNotchInVivo(context) || ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ret = hasNotchInHuawei(context) || ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ret = hasNotchInMi(context) || ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
