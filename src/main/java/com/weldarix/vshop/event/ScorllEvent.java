package com.weldarix.vshop.event;

/**
 * 滚动自定义事件: the scroll position of NoAutoScrollView. HideOrShow is posted on its own.
 */
public class ScorllEvent {
    public enum HideOrShow {
        HIDE, SHOW
    }

    private int x;
    private int y;
    private int oldx;
    private int oldy;

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setOldx(int oldx) {
        this.oldx = oldx;
    }

    public void setOldy(int oldy) {
        this.oldy = oldy;
    }
}
