// Stands in for yixia's FileUtils (not served).
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {

    public static boolean checkFile(File f) {
        return f != null && f.exists();
    }
}
