/*
 * Mutable record of one mark. The constructor fixes its start time and state, and setters fill in
 * its text, left and right bounds and end time later.
 */
package com.weldarix.vshop.model;

public class Bookmark {

    private  String content;
    private  int rectleft;
    private  int rectright;
    /**
     * Start time; no setter exists, so it keeps the constructor's value for the object's whole
     * life.
     */
    private  int time_milsec;
    private  int endtime;
    /**
     * Public field that can be written directly, unlike the other fields, which go through
     * accessors.
     */
    public  int mark_state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets only the time and state; content stays null, and both bounds and endtime stay 0 until
     * their setters run.
     */
    public Bookmark(int time_milsec, int mark_state) {

        this.mark_state = mark_state;

        this.time_milsec = time_milsec;
    }

    public void setRectleft(int left) {
        rectleft = left;
    }

    public void setRectright(int right) {
        rectright = right;
    }

    public int getRectleft() {
        return rectleft;
    }

    public int getRectright() {
        return rectright;
    }

    public int getTime_milsec() {
        return time_milsec;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }
}
