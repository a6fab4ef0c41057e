// Stands in for yixia's UtilityAdapter (not served): the native filter engine is not here, so there is no
// filter parser to set up or free.
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {

    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }
}
