/*
 * Declares two lookups keyed by a child and a group position: one returns an indicator string, the
 * other an integer scroll position.
 */
package com.weldarix.vshop.widget.quickscroll;

public interface Scrollable {

    String getIndicatorForPosition(int childposition, int groupposition);

    int getScrollPosition(int childposition, int groupposition);
}
