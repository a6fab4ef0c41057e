package com.weldarix.vshop;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets Android's own TabHost code run (Robolectric's default TabHost shadow keeps no TabWidget), as on a device. */
@Implements(TabHost.class)
public class PlainTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }
}
