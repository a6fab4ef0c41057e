/*
 * Form that adds a shipping address or edits an existing one. If the launching Intent carries an
 * "address" extra, the fields are prefilled and the title button sends a PUT to that address's
 * path; otherwise it POSTs to "/users/addresses". The region comes from a CityPicker, whose
 * selection callback writes it into address_text. Both requests build their body from the same
 * fields through StringUtil.user_address_edit, with the default flag "1" or "0" taken from the
 * toggle. requestDone closes the screen once the server accepts.
 */
package com.weldarix.vshop.ui.my.Address;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.AddressModel;
import com.weldarix.vshop.ui.citypicker.CityPicker;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener,CityPicker.OnSelectingListener
        ,DataManager.ResponseListener{
    private CityPicker cityPicker;
    private TextView sheng;
    private TextView address_text;
    //输入框
    private EditText name_text,phone_text,address_detail_text,code_text;
    //开关
    private FlatToggleButton switchs;

    /**
     * Filled in initdata from the Intent. requestedit reads its id, and onClick only calls
     * requestedit when the same extra is present.
     */
    private AddressModel address;

    private DataManager mDataManager;
    private DataRepeater mDataRepeater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_address_edit, true);
        initviews();
        initListener();
        initdata();
    }
    private void initdata(){
      address=(AddressModel)getIntent().getSerializableExtra("address");
      if (address!=null){
          name_text.setText(address.getName());
          phone_text.setText(address.getPhone());
          address_detail_text.setText(address.getAddress());
          code_text.setText(address.getPostcode());
          // The prefill joins the parts with no separator, so "A", "B" and "C" show as "ABC". This
          // also makes the region text non-empty, which checkcanpost requires.
          address_text.setText(address.getProvince() + address.getCity() + address.getDistrict());
          // The saved region is also handed to the picker, whose getprovice, getcity and getcouny
          // values go into the request body.
          cityPicker.setDefault(address.getProvince(), address.getCity(), address.getDistrict());
          // When the flag is not 1 the toggle keeps its initial state from the layout.
          if (address.getIs_default()==1){
              switchs.setChecked(true);
          }
      }
    }

    /**
     * 添加地址
     */
    private void requestadd(){
      // Nothing is sent unless checkcanpost passes, and it shows its own toast on failure.
      if (checkcanpost()){
          mDataManager = new DataManager(this,this, getTAG());
          Map<String,String> params = new HashMap<String,String>();

          mDataRepeater = new DataRepeater( "/users/addresses");

          // The toggle maps to the string flag "1" or "0", matching the is_default==1 test used by
          // the list adapter.
          if (switchs.isChecked()){
              mDataRepeater.setBody(StringUtil.user_address_edit(name_text.getText().toString(),phone_text.getText().toString(),
                      cityPicker.getprovice(),cityPicker.getcity(),cityPicker.getcouny(),
                      address_detail_text.getText().toString(),code_text.getText().toString(),"1"));
          }else{
              mDataRepeater.setBody(StringUtil.user_address_edit(name_text.getText().toString(),phone_text.getText().toString(),
                      cityPicker.getprovice(),cityPicker.getcity(),cityPicker.getcouny(),
                      address_detail_text.getText().toString(),code_text.getText().toString(),"0"));
          }
          // Adding differs from editing only in path, method and tag; the body is built the same
          // way.
          mDataRepeater.setMethod("post");
          mDataRepeater.setRequestTag("/users/addresses");
          mDataRepeater.setIsAuth(false);
          mDataManager.sendRequest(mDataRepeater);

          DialogUtil.dialogloading(this);

      }
    }

    private void requestedit(){
        // Like adding, editing sends nothing unless all five fields are filled.
        if (!checkcanpost()){
            return;
        }
        mDataManager = new DataManager(this,this, getTAG());
        Map<String,String> params = new HashMap<String,String>();

        // The path carries the address id, so an id of 7 gives "/users/addresses/7". The tag below
        // stays the unformatted template.
        mDataRepeater = new DataRepeater( String.format(
                "/users/addresses/%1$s",address.getId()));

        if (switchs.isChecked()){
            mDataRepeater.setBody(StringUtil.user_address_edit(name_text.getText().toString(),phone_text.getText().toString(),
                    cityPicker.getprovice(),cityPicker.getcity(),cityPicker.getcouny(),
                    address_detail_text.getText().toString(),code_text.getText().toString(),"1"));

        }else{
            mDataRepeater.setBody(StringUtil.user_address_edit(name_text.getText().toString(),phone_text.getText().toString(),
                    cityPicker.getprovice(),cityPicker.getcity(),cityPicker.getcouny(),
                    address_detail_text.getText().toString(),code_text.getText().toString(),"0"));
        }
        mDataRepeater.setRequestTag("/users/addresses/%1$s");
        mDataRepeater.setMethod("PUT");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);

        DialogUtil.dialogloading(this);
    }

    /**
     * Fails if any of name, phone, detail, postcode or region text has length zero.
     * Whitespace-only input passes because isEmpty checks only length. The region text is filled
     * only by the prefill or by a picker selection.
     */
    private boolean checkcanpost(){
     if (name_text.getText().toString().isEmpty()||phone_text.getText().toString().isEmpty()||
             address_detail_text.getText().toString().isEmpty()||code_text.getText().toString().isEmpty()||address_text.getText().toString().isEmpty()){
         MisiHelper.toast_custom("资料不完整,请填写完整再提交",R.drawable.emotion_wrong);
         return false;
     }else{
         return true;
     }

    }

    private void initListener(){
        // Taps on sheng and address_text only hide the soft keyboard; the region itself is set
        // through the picker's callback.
        sheng.setOnClickListener(this);
        cityPicker.setOnSelectingListener(this);
        address_text.setOnClickListener(this);
    }

    private void initviews(){
        setTitleText("编辑收货地址", getResources().getColor(R.color.white));
        sheng=(TextView)findViewById(R.id.sheng);
        address_text=(TextView)findViewById(R.id.address_text);
        setTitleRight("完成",this);
        setTitleLeftMenu(R.drawable.back,this);
        cityPicker=(CityPicker)findViewById(R.id.citypicker);

        name_text=(EditText)findViewById(R.id.name_text);
        phone_text=(EditText)findViewById(R.id.phone_text);
        address_detail_text=(EditText)findViewById(R.id.address_detail_text);
        code_text=(EditText)findViewById(R.id.code_text);
        switchs=(FlatToggleButton)findViewById(R.id.switchs);
        // Applies the FlatUI GRASS theme to the default-address toggle.
        switchs.getAttributes().setTheme(FlatUI.GRASS,getResources());

    }

    public void onEvent(DefaultEvent defaultEvent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_cancel:
                finish();
                break;

            case R.id.title_right_menu:
                // Re-reads the extra to choose the mode, and this local shadows the field. The
                // result matches the field, because initdata read the same Intent.
                AddressModel address=(AddressModel)getIntent().getSerializableExtra("address");
                if (address!=null){
                    requestedit();
                }else{
                    requestadd();
                }
                break;

            case R.id.sheng:

                MisiHelper.hideSoftInputFromWindow(this);
                break;
            case R.id.address_text:
                MisiHelper.hideSoftInputFromWindow(this);
                break;
        }
    }

    @Override
    public void selected(boolean selected) {
        // Only a completed selection updates the region text; false leaves the previous text
        // unchanged.
        if (selected){
            address_text.setText(cityPicker.getCity_string());
        }

    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        // Closes on success only; a failure keeps the form and its input. AddressManagerActivity
        // fetches its list again in onResume.
        if (rpt.getIsResponseSuccess()) {
            finish();
        } else {
            MisiHelper.toast("网络错误");
        }
    }
}
