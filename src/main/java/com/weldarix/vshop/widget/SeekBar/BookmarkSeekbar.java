/*
 * Draws bookmark spans over a seek bar's track. addBookmark turns a time into pixels with the
 * factor from initpersec, trims or rejects marks that clash with existing marks of the same state,
 * stores the span in static lists shared by every instance, and posts a BookmarkEvent on EventBus.
 * onDraw turns each span into a rectangle, in the top half for state 1 and the bottom half
 * otherwise, before the normal seek bar drawing.
 */
package com.weldarix.vshop.widget.SeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.weldarix.vshop.R;
import com.weldarix.vshop.event.BookmarkEvent;
import com.weldarix.vshop.model.Bookmark;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BookmarkSeekbar extends SeekBar implements ProgressHintDelegate.SeekBarHintDelegateHolder {

    //打点的属性
    private int bookmarkColor;
    private Paint bookmarkPaint;
    private Paint bookmarkPaintGreen;
    private int bookmarkWidth;

    private float duration;
    private float positionPerSecond = 0;//所占位置每秒
    private int videoDuration;//视频总时间ms
    private ProgressHintDelegate hintDelegate;

    private Context mcontext;
    /**
     * Static, so every BookmarkSeekbar shares one list that outlives the views; setBookmarks swaps
     * the list itself.
     */
    private static ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
    /**
     * Parallel to bookmarks by index: addBookmark appends one placeholder Rect per stored mark,
     * and onDraw overwrites its edges on each draw.
     */
    private static ArrayList<Rect> bookmarksRect = new ArrayList<Rect>();//将Mark与rect绑定

    public static ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public static void setBookmarks(ArrayList<Bookmark> bookmarks) {
        BookmarkSeekbar.bookmarks = bookmarks;
    }

    public static ArrayList<Rect> getBookmarksRect() {
        return bookmarksRect;
    }

    public static void setBookmarksRect(ArrayList<Rect> bookmarksRect) {
        BookmarkSeekbar.bookmarksRect = bookmarksRect;
    }

    /**
     * These are scratch flags for one addBookmark call; because they are fields, the reset at the
     * end of that method keeps one call from affecting the next.
     */
    private Boolean flag_right = false;
    private Boolean change = true;

    /**
     * Reads no attributes, so bookmarkColor and bookmarkWidth keep their field default of zero.
     */
    public BookmarkSeekbar(Context context, int duration) {
        super(context);
        mcontext = context;
        videoDuration = duration;
        init(null, 0);
    }

    public BookmarkSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The width defaults to 2 and the color to 0, which is transparent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BookmarkSeekbar, 0, 0);
        bookmarkColor = a.getColor(R.styleable.BookmarkSeekbar_bookmarkColor, 0);
        bookmarkWidth = a.getInt(R.styleable.BookmarkSeekbar_bookmarkWidth, 2);
        a.recycle();
        mcontext = context;
        init(attrs, 0);

    }

    /**
     * Pixels per unit of videoDuration is the usable width (view width less both paddings and 6dp)
     * divided by the duration. For example, 1000px wide with 20px paddings and 6dp = 18px gives
     * 942 / 60000 = 0.0157. It runs only while the factor is still zero, so later size or duration
     * changes do not rescale.
     */
    public void initpersec() {
        if (positionPerSecond == 0 && videoDuration != 0) {
            positionPerSecond = (float) (getWidth() - getPaddingLeft() - getPaddingRight()- MisiHelper.dipToPx(mcontext,6)) / videoDuration;
            BookmarkEvent be = new BookmarkEvent();
            be.setBookmarks(bookmarks);
            be.setPositionPerSecond(positionPerSecond);
            EventBus.getDefault().post(be);
        }
    }

    private void init(AttributeSet attrs, int defStyle) {
        // In the layout editor preview the hint delegate is not created, which leaves hintDelegate
        // null.
        if (!isInEditMode()) {
            this.hintDelegate = new HorizontalProgressHintDelegate(this,
                    attrs, defStyle);
        }

        bookmarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bookmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bookmarkPaint.setColor(bookmarkColor);
        bookmarkPaint.setStrokeWidth(bookmarkWidth);

        bookmarkPaintGreen = new Paint(Paint.ANTI_ALIAS_FLAG);
        bookmarkPaintGreen.setStyle(Paint.Style.FILL_AND_STROKE);
        bookmarkPaintGreen.setColor(getResources().getColor(R.color.c11));
        bookmarkPaintGreen.setStrokeWidth(bookmarkWidth);

    }

    public void refreshmark() {
        invalidate();
    }

    public void addBookmark(int millisec, int state) {

        initpersec();
        Bookmark mark = new Bookmark(millisec, state);//初始化Bookmark的state和time
        int temp = 0;
        // With the factor above, paddingLeft 20 and 6dp = 18px, millisec 30000 gives 471 + 10 + 18
        // = 499.
        int rectleft = (int) ((this.positionPerSecond) * millisec) + getPaddingLeft() / 2+ MisiHelper.dipToPx(mcontext,6);
        int rectright = 0;
        mark.setRectleft(rectleft);
        // Each same-state mark is checked. An equal left edge rejects the new mark and shows a
        // toast. A left edge strictly inside an existing span cuts that span to end 6dp past the
        // new left edge, also rejecting the new mark. The equal case does not break, so a later
        // mark can still be trimmed.
        if(bookmarks.size()!=0){
            for (int i = 0; i < bookmarks.size(); i++) {
                if(bookmarks.get(i).mark_state == state) {
                    if(bookmarks.get(i).getRectleft()==rectleft){
                        change = false;
                        MisiHelper.toast_custom("长度不能小于1秒",R.drawable.emotion_sad);
                    } else if ((bookmarks.get(i).getRectleft()  < rectleft && rectleft < bookmarks.get(i).getRectright())){
                        bookmarks.get(i).setRectright(MisiHelper.dipToPx(mcontext, 6) + rectleft);
                        change = false;
                        break;
                    }
                }
            }
        }
        if (change) {
            if(bookmarks.size()!=0) {
                // The right edge stops 3dp before the nearest later same-state mark, and temp
                // keeps the smallest candidate. For example, with 3dp = 9px, later marks at 40000
                // and 50000 give 499 + 157 - 9 = 647 and 499 + 314 - 9 = 804, so 647 is kept.
                for (int i = 0; i < bookmarks.size(); i++) {
                    if (bookmarks.get(i).mark_state == state) {
                        if (millisec < bookmarks.get(i).getTime_milsec()) {
                            rectright = (int) (rectleft + positionPerSecond * (bookmarks.get(i).getTime_milsec() - millisec) - MisiHelper.dipToPx(mcontext, 3));
                            if (temp != 0 && rectright > temp)//取间隔最小的哪一个
                                rectright = temp;
                            temp = rectright;
                            flag_right = true;
                        }
                    }
                }
            }
            // With no later same-state mark, the span runs to the track end plus half the right
            // padding.
            if (!flag_right) {
                rectright = (int) (rectleft + positionPerSecond * (videoDuration - millisec) + getPaddingRight() / 2);
            }
            mark.setRectright(rectright);
            bookmarks.add(mark);
            bookmarksRect.add(new Rect(0, 0, 0, 0));
        }
        flag_right = false;
        change = true;
        //发送positionPerSecond、bookmarks坐标
        BookmarkEvent be = new BookmarkEvent();
        be.setBookmarks(bookmarks);
        be.setPositionPerSecond(positionPerSecond);
        EventBus.getDefault().post(be);
        invalidate();
    }


    /**
     * Only changes the duration; positionPerSecond is not recomputed once initpersec has set it.
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // State 1 spans fill from the top (top stays 0 from the placeholder) to 5px above the
        // middle. Other spans fill from 5px below the middle to the bottom. Each span is drawn
        // whole plus a 2dp bar at each edge, then the seek bar draws over them.
        if (bookmarksRect.size() != 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                Rect rect = bookmarksRect.get(i);
                if (bookmarks.get(i).mark_state == 1) {
                    rect.bottom = getHeight() / 2 - 5;
                    rect.left = bookmarks.get(i).getRectleft();
                    rect.right = bookmarks.get(i).getRectright();
                } else {
                    rect.top = getHeight() / 2 + 5;
                    rect.left = bookmarks.get(i).getRectleft();
                    rect.right = bookmarks.get(i).getRectright();
                    rect.bottom = getHeight();
                }
                if (bookmarks.get(i).mark_state == 1) {
                    Rect rectflag = new Rect(0, 0, 0, 0);
                    Rect rectflagR = new Rect(0, 0, 0, 0);
                    rectflag.left = rect.left ;
                    rectflag.right = rect.left + MisiHelper.dipToPx(mcontext, 2);
                    rectflag.bottom = rect.bottom;
                    rectflagR.left = rect.right - MisiHelper.dipToPx(mcontext, 2);
                    rectflagR.right = rect.right ;
                    rectflagR.bottom = rect.bottom;
                    canvas.drawRect(rectflag, bookmarkPaintGreen);
                    canvas.drawRect(rectflagR, bookmarkPaintGreen);
                    canvas.drawRect(rect, bookmarkPaintGreen);
                } else {
                    Rect rectflag = new Rect(0, 0, 0, 0);
                    Rect rectflagR = new Rect(0, 0, 0, 0);
                    rectflag.left = rect.left ;
                    rectflag.right = rect.left + MisiHelper.dipToPx(mcontext, 2);
                    rectflag.bottom = rect.bottom;
                    rectflag.top = rect.top;
                    rectflagR.left = rect.right - MisiHelper.dipToPx(mcontext, 2);
                    rectflagR.right = rect.right;
                    rectflagR.bottom = rect.bottom;
                    rectflagR.top = rect.top;
                    canvas.drawRect(rectflag, bookmarkPaint);
                    canvas.drawRect(rectflagR, bookmarkPaint);
                    canvas.drawRect(rect, bookmarkPaint);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // The caller's listener goes through hintDelegate, and whatever the delegate returns is
        // registered with the seek bar.
        super.setOnSeekBarChangeListener(hintDelegate.setOnSeekBarChangeListener(listener));
    }

    @Override
    public ProgressHintDelegate getHintDelegate() {
        return this.hintDelegate;
    }
}
