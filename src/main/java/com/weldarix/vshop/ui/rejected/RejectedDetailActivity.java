/*
 * Return detail screen with a StepsView of four stages, a list filled with 25 empty
 * RejectBetailModel rows, and a bottom bar that swaps to a note editor. Tapping add_note hides the
 * bar, shows the editor and opens the keyboard. dispatchTouchEvent does the reverse when a press
 * lands outside the focused EditText: it hides the keyboard and restores the bar 300 ms later.
 * isShouldHideInput makes that hit test from the EditText's position in the window and its size.
 */
package com.weldarix.vshop.ui.rejected;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.RejectBetailModel;
import com.weldarix.vshop.ui.widget.NoScrollListView;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.resizebug;

import java.util.ArrayList;
import java.util.List;

public class RejectedDetailActivity extends BaseActivity implements View.OnClickListener {

    private StepsView mStepsView;
    private NoScrollListView list;
    private RejectedDetailAdapter mAdapter;
    private TextView add_note;
    private RelativeLayout bottom_edit;
    private RelativeLayout bottom;
    private EditText edit_add_note;

    /**
     * Stage names in display order; index 1 is the second stage.
     */
    private final String[] labels = {"申请中", "已通过", "退货中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_rejected,true);
        // 解决软件盘挡住输入框
        resizebug.assistActivity(this);
        initviews();

        initListener();

        initdata();
    }

    private void initdata() {
        // set labels
        mStepsView.setLabels(labels);
        // Completed position 1 points at the second label, and drawView is called after all the
        // other settings in the chain.
        mStepsView.setCompletedPosition(1).setLabels(labels)
                .setBarColorIndicator(getResources().getColor(R.color.c3))
                .setProgressColorIndicator(getResources().getColor(R.color.c9))
                .setLabelColorIndicator(getResources().getColor(R.color.c9))
                .drawView();
        List<RejectBetailModel> details = new ArrayList<>();
        // 25 blank rows. RejectedDetailAdapter.convert binds nothing, so each row shows its layout
        // unchanged.
        for (int i = 0; i < 25; i++) {
            RejectBetailModel detail=new RejectBetailModel();
            details.add(detail);
        }
        mAdapter=new RejectedDetailAdapter(this,R.layout.item_rejected_detail,details);
        list.setAdapter(mAdapter);
    }

    private void initListener() {
     add_note.setOnClickListener(this);
    }

    private void initviews() {
        mStepsView = (StepsView) findViewById(R.id.stepsView);
        setTitleText("退货详情",getResources().getColor(R.color.white));
        list= (NoScrollListView) findViewById(R.id.list);
        bottom_edit= (RelativeLayout) findViewById(R.id.bottom_edit);
        add_note= (TextView) findViewById(R.id.add_note);
        edit_add_note= (EditText) findViewById(R.id.edit_add_note);
        bottom= (RelativeLayout) findViewById(R.id.bottom);
    }

    public void onEvent(DefaultEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
           case R.id.add_note:
               // INVISIBLE keeps the bar's space in the layout while the editor is shown.
               bottom.setVisibility(View.INVISIBLE);
               bottom_edit.setVisibility(View.VISIBLE);
               // Focus moves to the editor container before MisiHelper opens the keyboard for
               // edit_add_note.
               bottom_edit.setFocusable(true);
               bottom_edit.requestFocus();
               MisiHelper.displaySoftFromWindow(edit_add_note);
               break;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // Only the initial press is tested, and the event still goes to super afterwards, so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The bar comes back 300 ms later rather than at once, and GONE removes the
                // editor's space.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottom.setVisibility(View.VISIBLE);
                        bottom_edit.setVisibility(View.GONE);
                    }
                },300);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions skip the test: the window dispatches them, and onTouchEvent runs only
            // if nothing consumed them.
            ret = getWindow().superDispatchTouchEvent(ev)||onTouchEvent(ev);
        }
        return ret;
    }
    /**
     * Returns true only when v is an EditText and the press lies outside its bounds. For example,
     * an EditText at (0, 800) sized 1080 by 120 spans y 800 to 920, so a press at y 500 returns
     * true. The comparisons are strict, so a press exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }

}
