// Stands in for yixia's VCamera (not served): where recordings go, the app's external (else internal) Movies
// files dir.
package com.yixia.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class VCamera {
    private static String sVideoCachePath;

    public static String getVideoCachePath() {
        if (sVideoCachePath == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                File dir = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                sVideoCachePath = (dir != null ? dir : new File(app.getFilesDir(), Environment.DIRECTORY_MOVIES)) + File.separator;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sVideoCachePath;
    }
}
