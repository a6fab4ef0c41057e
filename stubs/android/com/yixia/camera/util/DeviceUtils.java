// Stands in for yixia's DeviceUtils (not served).
package com.yixia.camera.util;

import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
