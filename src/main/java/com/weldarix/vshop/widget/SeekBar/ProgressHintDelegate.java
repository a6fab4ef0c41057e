/*
 * The constructor inflates the popup layout, wires the two buttons to EventBus, and hooks layout
 * and detach listeners onto the seek bar. showPopup measures the popup, asks the subclass for an
 * offset, and then either shows the popup or moves it. setOnSeekBarChangeListener only wraps a
 * listener and returns the wrapper; the caller must install that wrapper on the seek bar to get
 * the popup to follow progress changes.
 */
package com.weldarix.vshop.widget.SeekBar;

import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.weldarix.vshop.R;

import de.greenrobot.event.EventBus;

/**
 * The hint popup of a seek bar: two buttons that follow the thumb. The subtitle button posts
 * "addsub" while it reads 添加字幕 and "endsub" otherwise; the product button posts "addpro"
 * while it reads 添加商品 and "endpro" otherwise. While the popup is set always shown it
 * reappears with each progress change and layout; it closes when the seek bar leaves the window.
 */
public abstract class ProgressHintDelegate {

    /**
     * Lets a seek bar hand out its delegate, so outside code can reach showPopup, hidePopup and
     * the label setters.
     */
    public interface SeekBarHintDelegateHolder {
        ProgressHintDelegate getHintDelegate();
    }

    protected final SeekBar mSeekBar;
    protected final View mPopupView;
    private final PopupWindow mPopup;
    private final TextView mSubText;
    private final TextView mProText;
    /**
     * Starts true, so the popup appears at the first layout once the bar is attached and visible.
     */
    private boolean mPopupAlwaysShown = true;

    public ProgressHintDelegate(SeekBar seekBar, AttributeSet attrs, int defStyleAttr) {
        mSeekBar = seekBar;
        // Inflated without a parent because it becomes a PopupWindow's content, not part of the
        // seek bar's hierarchy.
        mPopupView = LayoutInflater.from(seekBar.getContext()).inflate(R.layout.wid_seekbar_hint, null);
        mSubText = (TextView) mPopupView.findViewById(R.id.wid_hint_sub);
        mProText = (TextView) mPopupView.findViewById(R.id.wid_hint_pro);
        mSubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event follows the button's current label, which changesubtext sets. Callers
                // switch between the two events by changing the text, and the text must match
                // exactly.
                EventBus.getDefault().post("添加字幕".equals(mSubText.getText().toString()) ? "addsub" : "endsub");
            }
        });
        mProText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the subtitle button, with the label set through changeprotext.
                EventBus.getDefault().post("添加商品".equals(mProText.getText().toString()) ? "addpro" : "endpro");
            }
        });
        // The size is WRAP_CONTENT both ways. showPopup measures the view on every call, so the
        // subclass can read the measured size when placing it.
        mPopup = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSeekBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps the popup placed after the bar moves or resizes, but only in always-shown
                // mode.
                if (mPopupAlwaysShown) {
                    showPopup();
                }
            }
        });
        mSeekBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dismissed on detach so the popup does not outlive the window its anchor belonged
                // to.
                hidePopup();
            }
        });
    }

    public OnSeekBarChangeListener setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        return new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
                // The popup is also moved when it is already open outside always-shown mode.
                // setPopupAlwaysShown(false) alone does not close an open popup; hidePopup does.
                if (mPopupAlwaysShown || mPopup.isShowing()) {
                    showPopup();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        };
    }

    public void setPopupAlwaysShown(boolean alwaysShown) {
        mPopupAlwaysShown = alwaysShown;
    }

    public void showPopup() {
        // Skipped when the bar has no window token or is not shown, because showing a PopupWindow
        // against an unattached anchor would fail.
        if (mSeekBar.getWindowToken() == null || !mSeekBar.isShown()) {
            return;
        }
        // Measured before getHintPopupPosition, which reads the popup's measured width and height.
        mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point position = getHintPopupPosition();
        if (mPopup.isShowing()) {
            // Passing -1 for width and height keeps the current size. update moves an open popup
            // without dismissing and reshowing it.
            mPopup.update(mSeekBar, position.x, position.y, -1, -1);
        } else {
            mPopup.showAsDropDown(mSeekBar, position.x, position.y);
        }
    }

    public void hidePopup() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void changesubtext(String text) {
        mSubText.setText(text);
    }

    public void changeprotext(String text) {
        mProText.setText(text);
    }

    /** The popup's offset from the seek bar's bottom left corner, as showAsDropDown takes it. */
    protected abstract Point getHintPopupPosition();
}
