// Stands in for vitamio's LibsChecker (not served): playback hands on to Android's own player, so nothing is missing.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
