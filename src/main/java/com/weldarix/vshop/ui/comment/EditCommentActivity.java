/*
 * Lets the user write a comment on one ordered item. It shows the item passed in the goods extra,
 * and the title-bar submit button posts the typed text, with the order id extra, to the item's
 * comments endpoint. A successful response toasts the server's reply and closes the screen; the
 * loading dialog is dismissed either way.
 */
package com.weldarix.vshop.ui.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;


/**
 * 评价商品
 * Description:修改评论相关界面
 */
public class EditCommentActivity extends BaseActivity implements View.OnClickListener, DataManager.ResponseListener {
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    //控件
    private ImageView imageView;
    private TextView title,price;
    private EditText comment;
    /**
     * Item received from CommentAdapter; supplies the image, title, price and the hashid used in
     * the post path.
     */
    private orderProModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_comment_edit, true);
        initviews();
        initListener();
        initdata();
    }

    private void initdata (){
         // Requires the goods extra to be present; the lines below dereference model directly.
         model=(orderProModel) getIntent().getSerializableExtra("goods");
        ImageLoadUtil.loadImage(imageView, model.getCover_img(), R.drawable.product_default, R.drawable.product_default, EditCommentActivity.this);
        title.setText(model.getTitle());
        price.setText(model.getPrice());
    }

    private void initListener() {
    	
    }

    private void initviews() {
        setTitleText("编辑评价" , getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
        setTitleRight("提交", this);
        imageView=(ImageView) findViewById(R.id.imageView);
        title=(TextView) findViewById(R.id.title);
        price=(TextView) findViewById(R.id.price);
        comment=(EditText) findViewById(R.id.comment);
    }



    public void onEvent(DefaultEvent defaultEvent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                finish();
                break;
            case R.id.title_right_menu:
            	requestdata();
                break;
           
        }
    }
    private void requestdata(){
    	// An empty field stops before any request or loading dialog; text made only of spaces
    	// still passes.
    	if(comment.getText().toString().isEmpty()){
    		MisiHelper.toast_custom("请填写评价", R.drawable.emotion_wrong);
    		return ;
    	}
        mDataManager = new DataManager(this, this, getTAG());
        mDataRepeater = new DataRepeater(String.format("/goods/%1$s/comments", model.getHashid()));
        // Body built from the order id forwarded by CommentAdapter and the typed text.
        mDataRepeater.setBody(StringUtil.add_goods_comment(getIntent().getStringExtra("orderid"), comment.getText().toString()));
        mDataRepeater.setMethod("post");
        mDataRepeater.setRequestTag("/goods/%1$s/comments");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }
	@Override
	public void requestDone(DataRepeater rpt) {
        if (rpt.getIsResponseSuccess()) {
        	// The raw response body is shown as the toast text.
        	MisiHelper.toast(rpt.getResponseValue());
        	finish();
    	}
        // Runs on failure too, so the dialog opened in requestdata closes; a failed post keeps the
        // screen open for another try.
        DialogUtil.dialogloadingmiss();
	}
}
